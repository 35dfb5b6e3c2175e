/*
 * Runs the crash client under Robolectric: four guarded calls print the Result that safe returns,
 * then the code waits until two events reach RemoteLoggingService, or ten seconds pass, and prints
 * each delivery. Only two of the four calls report a failure, and with a batch size of 2 they are
 * sent together.
 */
package com.garvatro.crash.example

import com.garvatro.crash.CheckoutCrashClientFactory
import com.garvatro.crash.CheckoutCrashConfig
import com.garvatro.crash.CheckoutCrashInterceptor
import com.garvatro.eventlogger.RemoteLoggingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's example: an app on the Robolectric host guards a few calls and shows what reached the
 * event logger's stand-in service. Run it with: mvn -q test -Dtest=CheckoutCrashExample
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutCrashExample {
    @Test
    fun run() {
        // The interceptor maps UnsupportedOperationException to null, which drops it, and passes
        // every other throwable on unchanged.
        val client = CheckoutCrashClientFactory.create(
            RuntimeEnvironment.getApplication(),
            CheckoutCrashConfig("sandbox", "example-shop", "1.0.0", deliveryBatchSize = 2),
            listOf(CheckoutCrashInterceptor { if (it is UnsupportedOperationException) null else it })
        )
        println("returns a value: " + client.safe { 6 * 7 })
        println("throws in its block: " + client.safe { error("payment declined") })
        // The arguments lambda throws, because first() on an empty list throws
        // NoSuchElementException, so the result is a failure even though the block itself would
        // not throw.
        println("throws in its arguments: " + client.safe({ listOf<Int>().first() }) { it * 2 })
        println("dropped by the interceptor: " + client.safe { throw UnsupportedOperationException("not sent") })

        val end = System.currentTimeMillis() + 10_000
        // Reports reach the service asynchronously, so this polls every 50 ms until both arrive or
        // ten seconds pass.
        while (RemoteLoggingService.received.size < 2 && System.currentTimeMillis() < end) Thread.sleep(50)
        println("The logging service received ${RemoteLoggingService.received.size} events:")
        RemoteLoggingService.received.forEach {
            println("  ${it.environment} ${it.event.level} ${it.event.typeIdentifier}: ${it.event.throwable?.message} ${it.event.properties}")
        }
    }
}
