package com.garvatro.crash.internal.runtime

import com.garvatro.crash.CheckoutCrashClient
import com.garvatro.crash.CheckoutCrashInterceptor
import com.garvatro.crash.internal.CheckoutCrashLogger
import com.garvatro.crash.internal.CheckoutCrashReporter

/**
 * Default implementation of the [CheckoutCrashClient] interface.
 * Handles the orchestration of crash reporting and interception.
 *
 * @property reporter The object that intercepted crashes are enqueued to.
 * @property interceptors The collection of interceptors used to transform or filter crash events.
 * @property logger Optional internal logger for diagnostic output.
 */
internal class KotlinCheckoutCrashClient(
    private val reporter: CheckoutCrashReporter,
    private val interceptors: List<CheckoutCrashInterceptor>,
    private val logger: CheckoutCrashLogger?,
) : CheckoutCrashClient {
    /**
     * Only Exception is caught. An Error propagates without being reported.
     */
    override fun <T> safe(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: Exception) {
            report(e)
            Result.failure(e)
        }

    override fun <T, A> safe(
        arguments: () -> A,
        block: (A) -> T,
    ): Result<T> =
        try {
            // arguments() runs inside the try, so its failures are reported too.
            Result.success(block(arguments()))
        } catch (e: Exception) {
            report(e)
            Result.failure(e)
        }

    /**
     * Orchestrates reporting.
     *
     *  1. If logger is set, then logs the crash.
     *  2. Runs the exception through the interceptor pipeline.
     *  3. Forwards the final result to the reporter if not filtered.
     */
    private fun report(e: Exception) {
        // This logs before interception, so crashes that interceptors later drop still appear
        // here.
        logger?.log("Crash detected: ${e.message}")
        // Each interceptor gets the previous one's output. A null result drops the crash and skips
        // the rest. With no interceptors, the original exception is enqueued.
        val finalException = interceptors.fold<CheckoutCrashInterceptor, Exception?>(e) { acc, next ->
            acc?.let { next.intercept(it) }
        }
        finalException?.let { reporter.enqueue(it) }
    }
}
