/*
 * Builds the crash-reporting chain on demand: client() wraps a reporter, which wraps a SQL-backed
 * repository, which wraps an event-logger exporter, each configured from the config. Every
 * client() call builds a fresh chain, including a new database manager, but all pieces share the
 * one scope given at construction, by default a supervisor job on the IO dispatcher so one failed
 * child does not cancel the rest. The reporter, repository and exporter always get a logger; the
 * client gets one only in debug builds.
 */
package com.garvatro.crash.internal

import android.content.Context
import com.garvatro.crash.CheckoutCrashConfig
import com.garvatro.crash.CheckoutCrashClient
import com.garvatro.crash.CheckoutCrashInterceptor
import com.garvatro.crash.internal.data.CheckoutCrashExporter
import com.garvatro.crash.internal.data.SqlCheckoutCrashRepository
import com.garvatro.crash.internal.data.db.SqlDelightCheckoutCrashDatabaseManager
import com.garvatro.crash.internal.data.exporters.CKOEventLoggerCrashExporter
import com.garvatro.crash.internal.extensions.isDebugBuild
import com.garvatro.crash.internal.runtime.DebugPrintLnCheckoutCrashLogger
import com.garvatro.crash.internal.runtime.KotlinCheckoutCrashClient
import com.garvatro.crash.internal.runtime.KotlinCheckoutCrashReporter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Object that manages initialization and access to configuration items required for crash reporting.
 */
internal class CheckoutCrashGraph(
    private val context: Context,
    private val config: CheckoutCrashConfig,
    private val interceptors: List<CheckoutCrashInterceptor>,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) {
    /**
     * Returns a client for registering and clearing interceptors, and capturing exceptions.
     */
    fun client(): CheckoutCrashClient = KotlinCheckoutCrashClient(
        reporter(logger()),
        interceptors,
        if (context.isDebugBuild()) logger() else null
    )

    /**
     * Each call returns a new instance, so in debug builds client() creates two separate loggers.
     */
    private fun logger(): CheckoutCrashLogger = DebugPrintLnCheckoutCrashLogger()

    /**
     * Batch size, periodic-sync flag and sync interval come straight from the config, and this
     * same logger is passed down to the repository and exporter.
     */
    private fun reporter(logger: CheckoutCrashLogger): CheckoutCrashReporter = KotlinCheckoutCrashReporter(
        scope = scope,
        repository = repository(logger),
        batchSize = config.deliveryBatchSize,
        logger = logger,
        isPeriodicSend = config.isBackgroundSync,
        syncTimeMil = config.backgroundSyncInterval
    )

    /**
     * A new database manager is created per call and only its reportDao is kept.
     */
    private fun repository(logger: CheckoutCrashLogger): CheckoutCrashRepository = SqlCheckoutCrashRepository(
        scope,
        exporter = exporter(logger),
        dao = SqlDelightCheckoutCrashDatabaseManager(context).reportDao,
        logger = logger
    )

    /**
     * Environment, product name and product version from the config go to the exporter.
     */
    private fun exporter(logger: CheckoutCrashLogger): CheckoutCrashExporter = CKOEventLoggerCrashExporter(
        context,
        environment = config.environment,
        productName = config.productName,
        productVersion = config.productVersion,
        logger = logger
    )
}
