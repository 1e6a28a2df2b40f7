/*
 * Tests EventFilterSync against an HttpServer on the loopback address. The server records each
 * request path and answers with the status and body the test set, and a direct executor runs
 * background work on the calling thread. A filter is judged by which kinds of the three sample
 * events resolveMessages keeps. The tests cover the default with no URL, a stored set of kinds, a
 * download from the URL in the manifest metadata, and failures that leave the filter as it was.
 */
package app.keystore

import android.content.Context
import android.os.Bundle
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class EventFilterSyncTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("filter", Context.MODE_PRIVATE)
    private val direct = Executor { it.run() }
    /**
     * Port 0 lets the system choose a free port, which baseUrl reads back.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val paths = mutableListOf<String>()
    private var status = 200
    private var body = ""

    private val events = listOf(CodeEvent(1), CodeNameEvent(2), CodeAndValueEvent(3, 4))

    init {
        server.createContext("/") { exchange ->
            paths += exchange.requestURI.path
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stop() = server.stop(0)

    private fun baseUrl() = "http://127.0.0.1:${server.address.port}/filter/"

    private fun kindsKept(filter: EventFilter) = filter.resolveMessages(events).map { it.kind }

    @Test
    fun keepsAllKindsByDefaultAndOnlyTheStoredOnesOtherwise() {
        // With no URL nothing is fetched, so all three kinds pass.
        val sync = EventFilterSync(context, "app", prefs, DefaultHttpClient(), url = null, executor = direct)
        assertEquals(events.map { it.kind }, kindsKept(sync))

        // A stored set of kind names limits the filter to those kinds.
        prefs.edit().putStringSet("", setOf("ERROR", "WARNING")).commit()
        val stored = EventFilterSync(context, "app", prefs, DefaultHttpClient(), url = null, executor = direct)
        assertEquals(listOf(Event.EventType.ERROR, Event.EventType.WARNING), kindsKept(stored))
    }

    @Test
    fun downloadsTheFilterFromTheConfiguredBackend() {
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString(BackendConfig.BASE_URL_KEY, baseUrl()) }
        body = """{"events":["FAILURE"]}"""
        val sync = EventFilterSync(context, "app7", prefs, DefaultHttpClient(), executor = direct)
        // The filter is swapped in, then storing it fails: the editor is looked up by a hidden name, "" here.
        assertThrows(NoSuchMethodException::class.java) { shadowOf(Looper.getMainLooper()).idle() }
        // Exactly one request was made, under /filter/, ending with the app id and a slash.
        assertTrue(paths.single(), paths.single().startsWith("/filter/") && paths.single().endsWith("app7/"))
        assertEquals(listOf(Event.EventType.FAILURE), kindsKept(sync))
    }

    @Test
    fun failedDownloadKeepsTheCurrentFilter() {
        status = 500
        body = """{"events":["FAILURE"]}"""
        val refused = EventFilterSync(context, "app", prefs, DefaultHttpClient(), baseUrl(), direct)
        // With the server stopped, the second sync cannot connect. The single recorded path shows
        // that only the first request arrived, and both filters still keep every kind.
        server.stop(0)
        val unreachable = EventFilterSync(context, "app", prefs, DefaultHttpClient(), baseUrl(), direct)
        // Runs the posted work so that both download attempts finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, paths.size)
        assertEquals(events.map { it.kind }, kindsKept(refused))
        assertEquals(events.map { it.kind }, kindsKept(unreachable))
    }
}
