package com.garvatro.crash.internal.runtime

import com.garvatro.crash.internal.CheckoutCrashLogger

/**
 * Default internal logger for the Checkout Crash Retriever.
 * Uses standard platform output for internal diagnostics.
 */
internal class DebugPrintLnCheckoutCrashLogger : CheckoutCrashLogger {
    /**
     * Prints to standard output, prefixed so these lines stand apart.
     */
    override fun log(message: String) {
        println("[CheckoutCrashLogger] $message")
    }
}
