/*
 * Decides which events pass by checking each event's kind name against a set of allowed names. The
 * set starts from SharedPreferences, or from every Event.EventType name when nothing is stored.
 * Constructing an instance at once starts a background request to a URL built from the backend
 * base URL and the app id. On a successful response, Gson parses the body into a new
 * ValidEventFilter, which replaces the in-memory filter and whose event set is written back to
 * preferences. Until then filter() uses the stored or default set, and a null URL skips the
 * request entirely.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Build
import com.assaabloy.mobilekeys.api.internal.statistics.ValidEventFilter
import com.google.gson.Gson
import decoding.ReflectionNames
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.lang.reflect.InvocationTargetException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.util.HashSet
import java.util.concurrent.Executor

/**
 * Maintains a internal filter based on contents downloaded from the backend.
 */
class EventFilterSync(
    context: Context, appId: String,
    private val preferences: SharedPreferences,
    private val client: HttpClient,
    private val url: String? = buildUrl(
        BackendConfig.getBaseUrl(context), appId
    ),
    private val executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR
) : EventFilter {

    /**
     * Supplies the default preferences and HTTP client, so url and executor take their default
     * values.
     */
    constructor(context: Context, appId: String) : this(
        context, appId,
        DeviceInfo.openPreferences(context),
        DefaultHttpClient()
    )

    companion object {

        private val EVENTS_KEY = StringDecoder.decode("", '\u00c5', '\u0003')
        private val ACTION_KEY = StringDecoder.decode("", '\u00b2', '\u0004')

        private val LOG: Logger = LoggerFactory.getLogger(EventFilterSync::class.java)

        // Joins a prefix, manufacturer/model/release, a separator, the app id and a trailing
        // slash; for example, maker X, model Y and release 13 give prefix + "X/Y/13" + separator +
        // appId + "/".
        private fun buildUserAgent(appId: String): String {
            return StringBuilder(StringDecoder.decodeKeyed("", '\u00f9', '\u00b4', '\u0000'))
                .append(Build.MANUFACTURER)
                .append('/').append(Build.MODEL)
                .append('/').append(Build.VERSION.RELEASE)
                .append(StringDecoder.decode("", '\u0092', '\u0001'))
                .append(appId)
                .append('/')
                .toString()
        }

        // Keeps the base URL's protocol, host and port, appends the user agent to its path and
        // drops any query or fragment.
        private fun buildUrl(baseUrl: String, appId: String): String? {
            val userAgent = buildUserAgent(appId)
            try {
                val base = URL(baseUrl)
                return URI(
                    base.protocol,
                    null,
                    base.host,
                    base.port,
                    base.path + userAgent,
                    null,
                    null
                ).toURL().toExternalForm()
            } catch (e: MalformedURLException) {
                // An invalid base URL leaves the sync without a URL.
            } catch (e: URISyntaxException) {
                // An invalid base URL leaves the sync without a URL.
            }
            // A null URL makes startSync do nothing, so the stored or default filter stays in
            // force.
            return null
        }
    }

    /**
     * The !! relies on getStringSet returning the supplied default set when the key is absent.
     */
    private var filter = ValidEventFilter(
        preferences.getStringSet(
            StringDecoder.decode("", '\u00f9', '\u0001'),
            defaultEventNames()
        )!!
    )

    /**
     * Runs after filter is initialised, because Kotlin runs initialisers in declaration order; the
     * callback can therefore only replace an existing filter.
     */
    init {
        startSync()
    }

    private fun defaultEventNames(): MutableSet<String> {
        val names = HashSet<String>()
        for (type in Event.EventType.values()) {
            names.add(type.eventName())
        }
        return names
    }

    private fun startSync() {
        url?.let {
            val task = createTask(client.request(it, HttpClient.Method.DEFAULT),
                  // Failures keep the current filter.
                  errorCallback = { },
                  successCallback = {
                      if (it.isSuccessful) {
                          // Only a successful response is parsed, so error statuses leave the
                          // current filter unchanged.
                          filter = Gson().fromJson<ValidEventFilter>(it.body(), ValidEventFilter::class.java)
                          val editMethod = SharedPreferences::class.java
                              .getMethod(ReflectionNames.decode("", '\u00bb', '\u0004'))
                          // Unwrapping InvocationTargetException makes callers see the original
                          // exception rather than the reflection wrapper.
                          val editor = try {
                              editMethod.invoke(preferences)
                          } catch (e: InvocationTargetException) {
                              throw e.cause!!
                          }
                          (editor as SharedPreferences.Editor)
                              .putStringSet(StringDecoder.decodeKeyed("", '#', '\u00d1', '\u0002'), filter.getEvents())
                              .apply()
                      }
                  })
            // Nothing waits on the task, so filter() can be called before the download finishes.
            executeTask(task)
        }
    }

    private fun executeTask(task: AsyncTask<Void, Void, *>) {
        // The task runs on the injected executor, which defaults to AsyncTask's thread pool.
        task.executeOnExecutor(executor)
    }

    /**
     * Returning null drops the event, and an allowed event is returned as the same instance.
     */
    override fun filter(event: Event): Event? {
        return if (filter.getEvents().contains(event.kind.eventName())) {
            event
        } else {
            null
        }
    }
}
