package com.garvatro.crash

/**
 * The interceptor can transform it, modify its message, or completely discard it.
 */
fun interface CheckoutCrashInterceptor {
    /**
     * Intercepts a crash.
     *
     * @param exception The [Exception] that was thrown.
     * @return An [Exception] to report, or `null` to discard the crash.
     */
    fun intercept(exception: Exception): Exception?
}
