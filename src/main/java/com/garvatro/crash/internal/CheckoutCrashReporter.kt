package com.garvatro.crash.internal

/**
 * Used for dispatching created crash report objects with an appropriate exporter.
 */
internal interface CheckoutCrashReporter {
    /**
     * Enqueues crash report to be sent with an appropriate logger
     *
     * @param exception Represents the data captured from the caught exception
     */
    fun enqueue(exception: Exception)
    /**
     * The default interval is 15 × 60 × 1000 = 900,000 ms, fifteen minutes.
     */
    suspend fun startPeriodicSync(intervalMillis: Long = 15 * 60 * 1000)
}
