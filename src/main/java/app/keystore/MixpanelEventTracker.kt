/*
 * Sends app analytics events to Mixpanel through the ChannelCallbacks hooks. On construction it
 * registers device and build super properties. Each reported event then passes through the
 * configured processors and is tracked with uptime hours and the session id added. A change in the
 * stored protocol version triggers an extra ValueMetric event through the same path.
 */
package app.keystore

import android.content.Context
import android.content.pm.ApplicationInfo
import com.assaabloy.mobilekeys.api.EventParameters
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.concurrent.TimeUnit

class MixpanelEventTracker(
    context: Context,
    private val clientInfo: DeviceInfoProvider,
    private val sessionInfo: SessionInfo,
    private val apiToken: String,
    private val eventParameters: EventParameters,
    private val eventProcessors: List<EventProcessor>
) : ChannelCallbacks {

    /**
     * Keyed by the same device string that onStarted registers, so a different manufacturer, model
     * or OS gets a separate stored version.
     */
    private val versionStore = KeyVersionStore(
        buildDeviceKey(clientInfo),
        DeviceInfo.openPreferences(context)
    )
    private val mixpanel = createMixpanel(context)

    private fun createMixpanel(context: Context): MixpanelAPI {
        return MixpanelAPI.getInstance(
            context,
            StringCipher.decode("", '\u00b3', '\u0000')
        )
    }

    private val isDebuggable = hasFlag(context.applicationInfo.flags, ApplicationInfo.FLAG_DEBUGGABLE)

    private val logger: Logger = LoggerFactory.getLogger(MixpanelEventTracker::class.java)

    /**
     * Runs after every property above is initialised, so isDebuggable and the Mixpanel instance
     * are ready for the first registration.
     */
    init {
        this.onStarted()
    }

    fun hasFlag(value: Int, flag: Int): Boolean {
        // Infix and binds tighter than !=, so this reads (value and flag) != 0.
        return value and flag != 0
    }

    override fun onStarted() {
        val data = mutableMapOf<String, Any?>(
            StringCipher.decodeKeyed("", '\u0001', '\u009f', '\u0001') to apiToken,
            StringCipher.decodeKeyed("", '\u00b5', ']', '\u0002') to clientInfo.osName,
            StringCipher.decode("", '\u00db', '\u0000') to buildDeviceKey(clientInfo),
            StringCipher.decode("", '\u00f7', '\u0001') to clientInfo.isSetupDone,
            StringCipher.decodeKeyed("", 'w', 'J', '\u0000') to isInternalBuild(),
            StringCipher.decodeKeyed("", '\b', 'd', '\u0000') to isDebuggable
        )

        // The let lambda yields Unit, so the elvis branch runs only when customEventValue() is
        // null, removing any value registered earlier.
        eventParameters.customEventValue()?.let {
            data[StringCipher.decode("", '\u00c2', '\u0002')] = it
        } ?: mixpanel.unregisterSuperProperty(StringCipher.decodeKeyed("", '\u0091', '\u00a7', '\u0002'))

        mixpanel.registerSuperPropertiesMap(data)
    }

    override fun onResult(event: Event) = processEvent(event) { processedEvent ->
        val attributes = processedEvent.attributes().toMutableMap()

        // Truncated to whole hours: 5,400,000 ms becomes 1.
        attributes[StringCipher.decodeKeyed("", '\u000f', '=', '\u0003')] =
            TimeUnit.MILLISECONDS.toHours(clientInfo.elapsedSinceStart)
        attributes[StringCipher.decode("", '=', '\u0001')] = sessionInfo.sessionId()

        mixpanel.trackMap(processedEvent.kind.eventName(), attributes)
    }

    override fun onFailure(failure: Event.EventType) {
        mixpanel.timeEvent(failure.eventName())
    }

    override fun onMessage(message: String) {
        mixpanel.registerSuperPropertiesMap(superPropertiesFor(message))
    }

    override fun onStatus(statusCode: String, protocolVersion: Int) {
        mixpanel.registerSuperPropertiesMap(superPropertiesFor(statusCode))
        // Only when updateStoredValue returns true is the version reported, and it goes through
        // onResult so the processors and standard attributes apply.
        if (versionStore.updateStoredValue(protocolVersion)) {
            onResult(ValueMetric(protocolVersion))
        }
    }

    // Runs the event through every processor in turn, then hands each resulting event to the handler.
    private fun processEvent(event: Event, handler: (Event) -> Unit) {
        var events: Iterable<Event> = event.singletonIterable()
        for (filter in eventProcessors) {
            // Each processor receives the previous one's output, so list order matters, and an
            // empty result from any processor means the handler never runs.
            events = filter.resolveMessages(events)
        }
        for (event in events) {
            handler(event)
        }
    }

    private fun superPropertiesFor(kind: String?): MutableMap<String, Any?> {
        val data: MutableMap<String, Any?> = LinkedHashMap()
        // A null kind leaves this key out, but the second entry is still registered.
        if (kind != null) {
            data[StringCipher.decode("", ';', '\u0004')] = kind
        }
        data[StringCipher.decode("", '\u0012', '\u0002')] = ""
        return data
    }

    /**
     * Fields A, B, 14, Android give "A|B|14|Android".
     */
    private fun buildDeviceKey(clientInfo: DeviceInfoProvider) =
        "${clientInfo.manufacturer}|${clientInfo.model}|${clientInfo.osVersion}|${clientInfo.osName}"

    companion object {
        private fun isInternalBuild(): Boolean = false
    }

}
