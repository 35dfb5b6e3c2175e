package com.garvatro.crash.internal

/**
 * Internal logger for using incase of local debugging.
 *
 * This will be hidden from the users of the sdk while being accessible for debugging the SDK itself.
 */
internal interface CheckoutCrashLogger {
    /**
     * Callers hold this as nullable, so passing null switches logging off.
     */
    fun log(message: String)
}
