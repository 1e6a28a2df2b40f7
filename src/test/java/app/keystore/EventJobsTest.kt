/*
 * Robolectric tests for the event helpers. One processor holds back the latest status event until
 * a later status or its timeout releases it, and folds errors into that held status. A closing
 * scope closes registered resources in reverse order and rethrows the first failure. The other
 * tests cover each event type's kind, attributes and metrics, background and task runners that
 * hand on a result or an error, a permission check, and small formatting and guard utilities.
 * Time-dependent cases move Robolectric's shadow clock by hand, so each result depends only on the
 * milliseconds advanced.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import android.Manifest
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.io.Closeable
import java.io.IOException
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EventJobsTest {

    /**
     * Passes the given events through resolveMessages and collects its output into a list, so a
     * call with no arguments only asks which held events have since been released.
     */
    private fun PendingEventProcessor.run(vararg events: Event) = resolveMessages(events.asList()).toList()

    @Test
    fun statusIsHeldBackUntilItTimesOut() {
        val processor = PendingEventProcessor(timeoutMillis = 1000)
        val status = StatusEvent(message = "opened")
        val value = ValueMetric(3)
        // The status is held back while the value metric passes straight through in the same call.
        assertEquals(listOf(value), processor.run(status, value))
        // At exactly 1000 ms the status is still held, and one more millisecond releases it, so
        // release needs the elapsed time to exceed the timeout; the next call returns nothing
        // because a released status is handed out once.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000))
        assertEquals(emptyList<Event>(), processor.run())
        ShadowSystemClock.advanceBy(Duration.ofMillis(1))
        assertSame(status, processor.run().single())
        assertEquals(emptyList<Event>(), processor.run())
    }

    @Test
    fun newStatusReleasesTheHeldOne() {
        val processor = PendingEventProcessor()
        val first = StatusEvent(message = "first")
        processor.run(first)
        // The clock never moves here, so the first status comes out only because a second status
        // arrived to take its place.
        assertSame(first, processor.run(StatusEvent(message = "second")).single())
    }

    @Test
    fun errorIsMergedIntoHeldStatusOrDropped() {
        val processor = PendingEventProcessor(timeoutMillis = 10)
        val error = ErrorEvent(ApiException(InternalErrorCode.ENDPOINT_ERROR, IOException("refused")))
        // An error arriving while no status is held produces no output at all.
        assertEquals(emptyList<Event>(), processor.run(error))

        processor.run(StatusEvent(message = "opened"))
        // With a status held, the error comes out at once as a status built from the error's code
        // and message; after 20 ms, past the 10 ms timeout, nothing more appears, so the held
        // status was used up.
        assertEquals(StatusEvent(InternalErrorCode.ENDPOINT_ERROR, error.message), processor.run(error).single())
        ShadowSystemClock.advanceBy(Duration.ofMillis(20))
        assertEquals(emptyList<Event>(), processor.run())
    }

    @Test
    fun scopeClosesInReverseOrderAndRethrowsTheFirstFailure() {
        val closed = mutableListOf<String>()
        fun closeable(name: String, fails: Boolean) = Closeable {
            closed += name
            if (fails) throw IOException(name)
        }
        // Trace: the scope closes c, b and then a, and it still closes the later ones after c
        // fails; the IOException that escapes is c's, the first failure met, not a's.
        val thrown = try {
            withCloseableScope {
                register(closeable("a", true))
                register(closeable("b", false))
                register(closeable("c", true))
            }
            null
        } catch (e: IOException) {
            e
        }
        assertEquals(listOf("c", "b", "a"), closed)
        assertEquals("c", thrown?.message)
        // Without registrations or failures the scope simply returns the block's value.
        assertTrue(withCloseableScope { 42 } == 42)
    }

    // Attribute and metric names are hidden strings, all "" here: of each event's pairs the last one stands.
    @Test
    fun eventsAndMetricsCarryTheirKindsAndValues() {
        val code = InternalErrorCode.ENDPOINT_ERROR
        // Each event type fixes its kind: the code event is ERROR, the code-name event FAILURE,
        // and the code-and-value event built without a code is WARNING.
        assertEquals(Event.EventType.ERROR, CodeEvent(3, code).kind)
        assertEquals(mapOf("" to code.name), CodeEvent(3, code).attributes())
        assertEquals(Event.EventType.FAILURE, CodeNameEvent(3).kind)
        assertEquals(mapOf("" to 7), CodeAndValueEvent(3, code, 7).attributes())
        assertEquals(Event.EventType.WARNING, CodeAndValueEvent(3, 7).kind)
        // An ErrorEvent takes its code from the ApiException, names that code in its attribute and
        // counts 1 in its metric; success and failure metrics count 1 and -1.
        val error = ErrorEvent(ApiException(code, "broken"))
        assertEquals(mapOf("" to code.name), error.attributes())
        assertEquals(mapOf("" to 1), error.metrics())
        assertEquals(code, error.errorCode)
        assertEquals(mapOf("" to 1), SuccessMetric().metrics())
        assertEquals(mapOf("" to -1), FailureMetric().metrics())
        assertEquals(Event.EventType.VALUE, ValueMetric(9).kind)
        assertEquals(mapOf("" to 9), ValueMetric(9).attributes())
        // The text starts with the throwable's class name and message, as its toString gives them.
        assertTrue(stackTraceToString(IOException("lost")).startsWith("java.io.IOException: lost"))
    }

    @Test
    fun backgroundWorkAndTasksHandOnTheirResultOrError() {
        // The latch lets the test wait up to five seconds for the block to run on whatever thread
        // runInBackground uses.
        val ran = CountDownLatch(1)
        runInBackground { ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))

        val results = mutableListOf<Any>()
        val failure = IOException("down")
        // Runnable::run executes each task on the calling thread; the value goes to the success
        // callback and the thrown exception to the error callback, and the main looper is idled
        // before checking, so callbacks posted there have run.
        createTask({ "answer" }, { results += it }, { results += it }).executeOnExecutor(Runnable::run)
        createTask<String>({ throw failure }, { results += it }, { results += it }).executeOnExecutor(Runnable::run)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("answer", failure), results)
    }

    @Test
    fun permissionIsReadAsGranted() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric starts with the permission denied, and granting it through the application
        // shadow changes the answer.
        assertFalse(PermissionUtil.hasPermission(app, Manifest.permission.BLUETOOTH_SCAN))
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
        assertTrue(PermissionUtil.hasPermission(app, Manifest.permission.BLUETOOTH_SCAN))
    }

    @Test
    fun utilitiesFormatJoinAndGuard() {
        // Eight lowercase hex digits, zero-padded on the left; -1 shows its two's-complement bits
        // as ffffffff.
        assertEquals("0000002a", toPaddedHex(42))
        assertEquals("ffffffff", toPaddedHex(-1))
        // Without a lambda each item is joined as its string form; with one, the lambda maps each
        // item first.
        assertEquals("1-2-3", joinWithTransform("-", listOf(1, 2, 3)))
        assertEquals("[a]", joinWithTransform(",", listOf("a")) { "[$it]" })
        // takeIf returns the value when the predicate holds, so the fallback never runs;
        // takeIfPair with a null second value runs its fallback, which throws here.
        assertEquals(2, takeIf(2, { it > 1 }) { throw IllegalStateException() })
        assertThrows(IllegalStateException::class.java) { takeIfPair(1, null as String?) { throw IllegalStateException() } }
        // With several arguments, contains is true when the receiver contains any one of them.
        assertTrue("b".contains("a", "b"))
        assertEquals(listOf("x"), "x".singletonIterable().toList())
        assertEquals("EventJobsTest", simpleName())
        assertEquals(5, ValueHolder(5).value)
        // Setting the value on a holder from of leaves the holder from the next of call empty.
        ValueHolder.of<Int>().value = 1
        assertNull(ValueHolder.of<String>().value)
    }
}
