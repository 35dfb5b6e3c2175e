package com.garvatro.crash.internal.runtime

import com.garvatro.crash.internal.CheckoutCrashLogger
import com.garvatro.crash.internal.CheckoutCrashReporter
import com.garvatro.crash.internal.CheckoutCrashRepository
import com.garvatro.crash.internal.models.CrashReport
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val DEFAULT_MESSAGE = "Checkout Android CDM - SDK Crash detected"

/**
 * Default [CheckoutCrashReporter] implementation.
 *
 * - On creation, pending reports are flushed once.
 * - [enqueue] converts exceptions to [CrashReport]s and persists them via [CheckoutCrashRepository].
 * - When the number of reports stored in this session reaches [batchSize], a sync is triggered.
 * - If periodic sending is enabled and an interval is given, a sync loop runs at that interval.
 * - All sync paths are serialized through a [Mutex].
 *
 * @param scope Coroutine scope used to launch the reporter's work.
 * @param repository The repository used for local storage and network sync.
 * @param batchSize Number of buffered reports that triggers an immediate sync. Defaults to 5.
 * @param logger Logger for debug/diagnostic output.
 * @param crashMessage Static message attached to every crash report.
 * @param isPeriodicSend Whether to start the periodic sync loop. Defaults to true.
 * @param syncTimeMil Interval of the periodic sync in milliseconds; no loop is started when null.
 */
internal class KotlinCheckoutCrashReporter(
    private val scope: CoroutineScope,
    private val repository: CheckoutCrashRepository,
    private val batchSize: Int = 5,
    private val logger: CheckoutCrashLogger,
    private val crashMessage: String = DEFAULT_MESSAGE,
    isPeriodicSend: Boolean = true,
    syncTimeMil: Long? = null,
) : CheckoutCrashReporter {

    private val syncMutex = Mutex()
    private val sessionReports = AtomicInteger(0)

    init {
        scope.launch {
            syncPending()
            // The loop runs in the same coroutine after the first flush, so it never overlaps it.
            if (isPeriodicSend && syncTimeMil != null) {
                startPeriodicSync(syncTimeMil)
            }
        }
    }

    override fun enqueue(exception: Exception) {
        scope.launch {
            try {
                repository.store(CrashReport.from(exception, crashMessage))
                val count = sessionReports.incrementAndGet()
                logger.log("sessionReports: $count")
                // Uses >= rather than == so that after a failed sync, which leaves the count
                // unchanged, each new report retries the sync.
                if (count >= batchSize) {
                    syncPending()
                }
            } catch (e: Exception) {
                logger.log("CheckoutCrashReporter: Failed to enqueue crash report: ${e.message}")
            }
        }
    }

    override suspend fun startPeriodicSync(intervalMillis: Long) {
        while (coroutineContext.isActive) {
            // Waits before syncing, so the first periodic sync comes one interval after the
            // startup flush.
            delay(intervalMillis)
            syncPending()
        }
    }

    private suspend fun syncPending() {
        // The lock keeps the startup flush, the periodic loop and batch triggers from reading and
        // sending the same pending list at the same time.
        syncMutex.withLock {
            logger.log("CheckoutCrashReporter: lock acquired, flushing pending reports...")
            try {
                val pending = repository.list()
                if (pending.isNotEmpty()) {
                    val syncCount = repository.sync(pending)
                    // Subtracts only what the repository reports as sent. With a count of 5 and a
                    // sync returning 3, the count drops to 2, so three more reports trigger the
                    // next batch. It stops at zero, as reports of an earlier session may be sent too.
                    sessionReports.updateAndGet { maxOf(0, it - syncCount) }
                    logger.log("CheckoutCrashReporter: synced $syncCount crash reports.")
                    logger.log("CheckoutCrashReporter: sessionReports: ${sessionReports.get()}")
                } else {
                    // An empty store means nothing is outstanding, so the count restarts at zero.
                    sessionReports.set(0)
                }
            } catch (e: Exception) {
                logger.log("CheckoutCrashReporter: Failed to send crash reports: ${e.message}")
            }
        }
    }
}
