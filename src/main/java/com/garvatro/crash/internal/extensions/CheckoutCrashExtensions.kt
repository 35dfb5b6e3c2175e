package com.garvatro.crash.internal.extensions

/**
 * Call the body, or, if it throws, crash using [crashHandler]
 * Also runs specified [onError] if throws.
 *
 * Example use:
 *
 * fun doOperation() = safeSdkCall(crashHandler = ::recordException) { callRiskySdkOperation() }
 */
internal inline fun <T> safeSdkCall(
    crashHandler: (exception: Exception) -> Unit,
    noinline onError: ((exception: Exception) -> Unit)? = null,
    block: () -> T
): T? {
    // Only Exception is caught, so Errors propagate. crashHandler runs before onError, and a null
    // result cannot tell a failure from a block that returned null.
    return try {
        block()
    } catch (e: Exception) {
        crashHandler(e)
        onError?.invoke(e)
        null
    }
}

/**
 * Call the body, or, if it throws, crash using [crashHandler].
 * Also runs a log statement [onError] if throws.
 *
 * Example use:
 *
 * fun doOperation(myValue: String?) = safeSdkCall(crashHandler = ::recordException, myValue) {
 * // Will crash if myValue is null
 * callRiskySdkOperation(myValue!!)
 * }
 */
internal inline fun <T, A> safeSdkCall(
    crashHandler: (exception: Exception) -> Unit,
    arguments: () -> A,
    noinline onError: ((exception: Exception, arguments: A) -> Unit)? = null,
    block: (arguments: A) -> T
): T? {
    // Arguments are built inside the guard, so a failure here still reaches crashHandler and block
    // never runs.
    val args = try {
        arguments()
    } catch (e: Exception) {
        // do not call onError as we don't have valid args. Only report exception
        crashHandler(e)
        return null
    }
    return try {
        block(args)
    } catch (e: Exception) {
        crashHandler(e)
        onError?.invoke(e, args)
        null
    }
}
