/*
 * Builds a failure-level metric record from an integer and an error code name, using keys decoded
 * in the companion initializer.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class CodeNameEvent : MetricRecord {

    companion object {
        private var valueKey = ""
        private var codeNameKey = ""

        /**
         * The last two calls overwrite the first decodes and alone set the keys.
         */
        init {
            valueKey = StringDecoder.decodeSimple(valueKey, '+', '\u0003')
            codeNameKey = StringDecoder.decode(codeNameKey, 'P', '\u00e1', '\u0003')
            valueKey = StringDecoder.decodeSimple("", 't', '\u0005')
            codeNameKey = StringDecoder.decodeSimple("", '\u0012', '\u0002')
        }
    }

    constructor(value: Int, code: InternalErrorCode) : super(Event.EventType.FAILURE, valueKey to value, codeNameKey to code.name)
    /**
     * With no code, the integer 0 is stored under the code-name key.
     */
    constructor(value: Int) : super(Event.EventType.FAILURE, valueKey to value, codeNameKey to 0)
}
