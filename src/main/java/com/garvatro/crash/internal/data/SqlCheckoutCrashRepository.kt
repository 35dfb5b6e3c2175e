/*
 * Stores crash reports in a SQL table and hands batches to an exporter, running each public method
 * in the shared scope's context via withContext. sync deletes only the ids the exporter reports as
 * recorded, so unsent reports stay stored for a later attempt.
 */
package com.garvatro.crash.internal.data

import com.garvatro.crash.data.db.Checkout_crash_reportsQueries
import com.garvatro.crash.internal.CheckoutCrashLogger
import com.garvatro.crash.internal.CheckoutCrashRepository
import com.garvatro.crash.internal.data.db.toCrashReport
import com.garvatro.crash.internal.models.CrashReport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal class SqlCheckoutCrashRepository(
    private val scope: CoroutineScope,
    private val exporter: CheckoutCrashExporter,
    private val dao: Checkout_crash_reportsQueries,
    private val logger: CheckoutCrashLogger?
) : CheckoutCrashRepository {
    override suspend fun store(dto: CrashReport) = withContext(scope.coroutineContext) {
        logger?.log("SqlCheckoutCrashRepository Storing crash report: $dto")
        // Arguments are positional, so their order must match the insert query's parameter order.
        dao.insert(
            dto.id, dto.timestamp, dto.message, dto.stackTrace, dto.exceptionMessage, dto.exceptionClass
        )
    }

    override suspend fun sync(payload: List<CrashReport>) = withContext(scope.coroutineContext) {
        logger?.log("SqlCheckoutCrashRepository syncing...")
        // Example: if 5 reports are sent and 3 ids come back, those 3 rows are deleted and 3 is
        // returned.
        exporter.send(payload).also { deleteByIdList(it) }.size
    }

    override suspend fun list(): List<CrashReport> = withContext(scope.coroutineContext) {
        logger?.log("SqlCheckoutCrashRepository list")
        // The whole table is read in one query, with no batch limit here.
        dao.getAll().executeAsList().map {
            it.toCrashReport()
        }
    }

    override suspend fun delete(items: List<CrashReport>) = withContext(scope.coroutineContext) {
        logger?.log("SqlCheckoutCrashRepository deleting items")
        // Only ids are used, so other fields of the given reports are ignored.
        deleteByIdList(items.map { it.id })
    }

    private fun deleteByIdList(ids: List<String>) {
        dao.deleteByIds(ids)
    }
}
