/*
 * Builds an error-level metric record from an integer and an error code name, using keys decoded
 * in the companion initializer.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class CodeEvent : MetricRecord {

    companion object {
        private var intValueKey = ""
        private var codeNameKey = ""

        /**
         * The later assignments overwrite the first decodes, so only the last two calls set the
         * keys.
         */
        init {
            intValueKey = StringDecoder.decode(intValueKey, '|', '\u00e2', '\u0002')
            codeNameKey = StringDecoder.decodeSimple(codeNameKey, '\u00d2', '\u0001')
            intValueKey = StringDecoder.decode("", '\u00f3', '\u0085', '\u0001')
            codeNameKey = StringDecoder.decodeSimple("", '\u00b3', '\u0001')
        }
    }

    constructor(value: Int, code: InternalErrorCode) : super(Event.EventType.ERROR, intValueKey to value, codeNameKey to code.name)
    /**
     * With no code, the integer 0 is stored under the code-name key.
     */
    constructor(value: Int) : super(Event.EventType.ERROR, intValueKey to value, codeNameKey to 0)
}
