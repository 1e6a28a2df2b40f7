package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.io.Closeable
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventJobsTest {

    private fun PendingEventProcessor.run(vararg events: Event) = resolveMessages(events.asList()).toList()

    @Test
    fun statusIsHeldBackUntilItTimesOut() {
        val processor = PendingEventProcessor(timeoutMillis = 1000)
        val status = StatusEvent(message = "opened")
        val value = ValueMetric(3)
        assertEquals(listOf(value), processor.run(status, value))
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
        assertSame(first, processor.run(StatusEvent(message = "second")).single())
    }

    @Test
    fun errorIsMergedIntoHeldStatusOrDropped() {
        val processor = PendingEventProcessor(timeoutMillis = 10)
        val error = ErrorEvent(ApiException(InternalErrorCode.ENDPOINT_ERROR, IOException("refused")))
        assertEquals(emptyList<Event>(), processor.run(error))

        processor.run(StatusEvent(message = "opened"))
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
        assertTrue(withCloseableScope { 42 } == 42)
    }
}
