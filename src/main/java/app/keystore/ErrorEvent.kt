/*
 * Records an API error as an ERROR metric that carries the stack trace and the error code name
 * under keys built by TextCodec, and counts the error once.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.util.Collections

class ErrorEvent(e: ApiException?) :
    MetricRecord(
        Event.EventType.ERROR,
        messageKey to (e?.let { stackTraceToString(it) } ?: ""), codeKey to (e?.errorCode?.name ?: "")
    ) {
    val errorCode = e?.errorCode
    val message = e?.message

    override fun metrics(): Map<String, Number> {
        // Each event adds a count of one under countKey.
        return Collections.singletonMap<String, Number>(countKey, 1)
    }

    companion object {
        private var codeKey: String = ""
        private var messageKey: String = ""
        private var countKey: String = ""

        init {
            codeKey = TextCodec.decodeRange(codeKey, 'n', '\u0000')
            messageKey = TextCodec.decodeRange(messageKey, 'e', '\u0002')
            countKey = TextCodec.decodeSafely(countKey, '\u00e3', 't', '\u0001')
            // These later calls set the key values that the constructor and metrics read;
            // companion initialization finishes before any ErrorEvent is built.
            codeKey = TextCodec.decodeSafely("", '\u00d5', ')', '\u0000')
            messageKey = TextCodec.decodeRange("", 'w', '\u0001')
            countKey = TextCodec.decodeRange("", ';', '\u0000')
        }
    }
}
