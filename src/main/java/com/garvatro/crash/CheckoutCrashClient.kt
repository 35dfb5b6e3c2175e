/*
 * Contract for running a block, optionally with lazily built arguments, returning a Result.
 */
package com.garvatro.crash

interface CheckoutCrashClient {
    fun <T> safe(block: () -> T): Result<T>
    fun <T, A> safe(arguments: () -> A, block: (A) -> T): Result<T>
}
