/*
 * Tests the crash client and its reporter on Robolectric by checking what reaches
 * RemoteLoggingService. It covers the Result returned by safe, chained interceptors, sending by
 * batch size and by interval, the choice of environment, rebuilding stack traces and keeping
 * unsent reports. Each client queues its work on one shared single-thread scope, so settle()
 * drains all queued work before a test asserts. received is a global list that is cleared before
 * each test, while stored reports stay in the app's database across clients within a test.
 */
package com.garvatro.crash

import android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE
import com.garvatro.crash.internal.data.CheckoutCrashExporter
import com.garvatro.crash.internal.data.SqlCheckoutCrashRepository
import com.garvatro.crash.internal.data.db.SqlDelightCheckoutCrashDatabaseManager
import com.garvatro.crash.internal.models.CrashReport
import com.garvatro.crash.internal.runtime.DebugPrintLnCheckoutCrashLogger
import com.garvatro.crash.internal.runtime.KotlinCheckoutCrashReporter
import com.garvatro.eventlogger.Environment
import com.garvatro.eventlogger.RemoteLoggingService
import com.garvatro.eventlogger.domain.model.MonitoringLevel
import java.io.IOException
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CheckoutCrashTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A single thread runs queued work in order, which is what lets settle() act as a barrier.
     */
    private val dispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    /**
     * SupervisorJob keeps one failed child from cancelling the rest of the scope's work.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val received = RemoteLoggingService.received

    @Before
    fun clearService() = received.clear()

    @After
    fun stop() {
        scope.cancel()
        // close shuts down the executor thread behind the dispatcher.
        dispatcher.close()
    }

    /**
     * The fifth argument is true exactly when an interval is given, and the interval is passed
     * sixth, so config(batch = 5, interval = 500) turns on sending every 500 ms.
     */
    private fun config(batch: Int, environment: String = "sandbox", interval: Long? = null) =
        CheckoutCrashConfig(environment, "shop", "2.1", batch, interval != null, interval)

    /**
     * Passing the test scope makes the client queue its work on the single-thread dispatcher that
     * settle() drains.
     */
    private fun client(config: CheckoutCrashConfig, interceptors: List<CheckoutCrashInterceptor> = emptyList()) =
        CheckoutCrashClientFactory.create(app, config, interceptors, scope)

    /** Returns once all the work queued so far on the one-thread scope has run. */
    private fun settle() = runBlocking(dispatcher) {}

    /**
     * Opens its own manager over the app's database, so it reads what is stored regardless of
     * which client wrote it.
     */
    private fun stored() = SqlDelightCheckoutCrashDatabaseManager(app).reportDao.getAll().executeAsList()

    /**
     * Delivered messages carry a class-name prefix, such as "java.lang.IllegalStateException:
     * declined", because the delivered throwable is rebuilt from the stored trace, whose first
     * line becomes its message.
     */
    private fun messages() = received.map { it.event.throwable?.message }

    @Test
    fun `safe returns the value, or the failure it reports`() {
        val client = client(config(batch = 1))
        assertEquals(Result.success(42), client.safe { 42 })
        // The Result holds the original exception, so its message has no prefix, unlike the
        // delivered one checked below.
        assertEquals("declined", client.safe { error("declined") }.exceptionOrNull()?.message)
        settle()
        assertEquals(listOf("java.lang.IllegalStateException: declined"), messages())
    }

    @Test
    fun `safe with arguments hands them to the block and reports a throw in either`() {
        val client = client(config(batch = 1))
        assertEquals(Result.success(14), client.safe({ 7 }) { it * 2 })
        assertTrue(client.safe({ error("no arguments") }) { 1 }.isFailure)
        assertTrue(client.safe({ 7 }) { error("block got $it") }.isFailure)
        settle()
        // Each failing call gives one report, in call order; the second message shows the block
        // received 7 from the arguments lambda.
        assertEquals(listOf("java.lang.IllegalStateException: no arguments", "java.lang.IllegalStateException: block got 7"), messages())
    }

    @Test
    fun `interceptors run in order and null drops the crash`() {
        // Each interceptor gets the previous one's output: "keep" becomes "first keep" and then
        // IOException "second first keep", while "drop" becomes "first drop", which the second
        // maps to null, so nothing is sent for it.
        val client = client(config(batch = 1), listOf(
            CheckoutCrashInterceptor { IllegalStateException("first ${it.message}") },
            CheckoutCrashInterceptor { if (it.message == "first drop") null else IOException("second ${it.message}") },
        ))
        client.safe { throw Exception("keep") }
        client.safe { throw Exception("drop") }
        settle()
        assertEquals(listOf("java.io.IOException: second first keep"), messages())
    }

    @Test
    fun `the next client sends what the last one stored, then counts its own batch from zero`() {
        client(config(batch = 2)).safe { error("left over") }
        settle()
        assertEquals(1, stored().size)
        // Creating a client sends the leftover report and empties the table, even though one
        // report is below the batch size of 2.
        val next = client(config(batch = 2))
        settle()
        assertEquals(listOf("java.lang.IllegalStateException: left over"), messages())
        assertEquals(0, stored().size)
        // The new client counts from zero, so these two make a full batch: 1 leftover plus 2 gives
        // 3 deliveries.
        next.safe { error("a") }
        next.safe { error("b") }
        settle()
        assertEquals(3, received.size)
    }

    @Test
    fun `a full batch is sent as crash events and deleted`() {
        val client = client(config(batch = 2))
        val first = client.safe { error("first") }.exceptionOrNull()!!
        settle()
        // One report is below the batch size of 2, so nothing is sent yet.
        assertTrue(received.isEmpty())
        client.safe { throw IOException("second") }
        settle()
        assertEquals(listOf("java.lang.IllegalStateException: first", "java.io.IOException: second"), messages())
        for (delivery in received) {
            assertEquals(Environment.SANDBOX, delivery.environment)
            assertEquals(listOf("sandbox", "shop", "2.1"), delivery.metadata.run { listOf(environment, productName, productVersion) })
            assertEquals(MonitoringLevel.ERROR, delivery.event.level)
            assertEquals("crash_detected", delivery.event.typeIdentifier)
            assertEquals(mapOf("environment" to "sandbox", "productName" to "shop", "productVersion" to "2.1"), delivery.event.properties)
        }
        // The delivered throwable is rebuilt from storage, yet its top frame matches the
        // original's class, method, file and line.
        val frame = received[0].event.throwable!!.stackTrace[0]
        assertEquals(first.stackTrace[0].run { listOf(className, methodName, fileName, lineNumber) },
            listOf(frame.className, frame.methodName, frame.fileName, frame.lineNumber))
        assertEquals(0, stored().size)
    }

    @Test
    fun `background sync sends a part batch after the interval`() {
        // A batch of 5 is never reached here, so only the 500 ms interval can send the report.
        client(config(batch = 5, interval = 500)).safe { error("later") }
        settle()
        assertTrue(received.isEmpty())
        // settle() drains only runnable work, not a pending delay, so the test polls for up to
        // five seconds.
        val end = System.currentTimeMillis() + 5000
        while (received.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(listOf("java.lang.IllegalStateException: later"), messages())
    }

    @Test
    fun `sandbox or a debuggable app goes to SANDBOX, anything else to PRODUCTION`() {
        // The original flags are kept so each case sets or clears only FLAG_DEBUGGABLE.
        val flags = app.applicationInfo.flags
        fun deliveredTo(environment: String, debuggable: Boolean): Environment {
            app.applicationInfo.flags = if (debuggable) flags or FLAG_DEBUGGABLE else flags and FLAG_DEBUGGABLE.inv()
            received.clear()
            // With a batch size of 1, each report is sent as soon as it is stored.
            client(config(batch = 1, environment = environment)).safe { error(environment) }
            settle()
            return received.single().environment
        }
        // Only "sandbox" or a debuggable app gives SANDBOX; "production" with the flag cleared
        // gives PRODUCTION.
        assertEquals(Environment.SANDBOX, deliveredTo("sandbox", debuggable = false))
        assertEquals(Environment.SANDBOX, deliveredTo("production", debuggable = true))
        assertEquals(Environment.PRODUCTION, deliveredTo("production", debuggable = false))
    }

    @Test
    fun `toThrowable rebuilds the stored class, message and frames`() {
        val trace = listOf(
            "java.lang.IllegalStateException: boom",
            "\tat a.B.line(B.kt:12)",
            "\tat a.B.nat(Native Method)",
            "\tat a.B.unknown(Unknown Source)",
            "\tat a.B.noLine(B.kt)",
            "\t... 3 more",
        ).joinToString("\n")
        // The first trace line becomes the message. "Native Method" gives no file and line -2,
        // "Unknown Source" gives no file and -1, a file without a line gives -1, and "... 3 more"
        // gives no frame.
        val rebuilt = CrashReport("id", 0, "m", trace, "boom", "java.lang.IllegalStateException").toThrowable()
        assertEquals("java.lang.IllegalStateException: boom", rebuilt.message)
        assertEquals(listOf(
            StackTraceElement("a.B", "line", "B.kt", 12),
            StackTraceElement("a.B", "nat", null, -2),
            StackTraceElement("a.B", "unknown", null, -1),
            StackTraceElement("a.B", "noLine", "B.kt", -1),
        ), rebuilt.stackTrace.toList())
        assertTrue(rebuilt.stackTrace[1].isNativeMethod)
        // A null exception message becomes "No exception message", and a trace with no frame lines
        // leaves the stack trace filled in where toThrowable creates the throwable.
        val bare = CrashReport("id", 0, "m", "java.lang.Error", null, "java.lang.Error").toThrowable()
        assertEquals("java.lang.Error: No exception message", bare.message)
        assertEquals("toThrowable", bare.stackTrace[0].methodName)
    }

    @Test
    fun `a partial or failed sync keeps the unsent reports and the session count`() {
        // At -1 the exporter throws "offline"; at 0 or more it accepts that many reports from the
        // front of the list.
        var accepted = -1
        val exporter = object : CheckoutCrashExporter {
            override suspend fun send(report: CrashReport) = send(listOf(report)).single()
            override suspend fun send(reportList: List<CrashReport>): List<String> {
                check(accepted >= 0) { "offline" }
                return reportList.take(accepted).map { it.id }
            }
        }
        val dao = SqlDelightCheckoutCrashDatabaseManager(app).reportDao
        val reporter = KotlinCheckoutCrashReporter(
            scope, SqlCheckoutCrashRepository(scope, exporter, dao, null), batchSize = 2, logger = DebugPrintLnCheckoutCrashLogger()
        )
        fun enqueue(message: String): List<String?> {
            reporter.enqueue(Exception(message))
            settle()
            return dao.getAll().executeAsList().map { it.exceptionMessage }
        }
        enqueue("a")
        // "b" fills the batch of 2, but the send throws, so both reports stay stored.
        assertEquals(listOf("a", "b"), enqueue("b"))
        accepted = 1
        // The failed send kept the count at 2, so "c" triggers a send of a, b and c, and only "a",
        // first in the list, is accepted and deleted.
        assertEquals(listOf("b", "c"), enqueue("c"))
        accepted = 5
        // The partial send also kept the count, so "d" triggers another send, which accepts every
        // remaining report.
        assertEquals(emptyList<String>(), enqueue("d"))
    }
}
