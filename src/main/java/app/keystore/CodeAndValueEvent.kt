/*
 * Builds a warning-level metric record from two integers and an error code name, each stored under
 * a key decoded once in the companion initializer. Both constructors hand MobileKeysRecord the
 * same three keys.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

class CodeAndValueEvent : MetricRecord {

    companion object {
        private var firstValueKey = ""
        private var codeNameKey = ""
        private var secondValueKey = ""

        /**
         * Each key is decoded twice, and the second call overwrites the first, so only the last
         * three calls set the key strings.
         */
        init {
            firstValueKey = StringDecoder.decode(firstValueKey, '\u00c3', '\u00a0', '\u0000')
            codeNameKey = StringDecoder.decode(codeNameKey, '\u00c0', '[', '\u0003')
            secondValueKey = StringDecoder.decodeSimple(secondValueKey, '\u00a9', '\u0005')
            firstValueKey = StringDecoder.decode("", '\u00e9', '\u008c', '\u0002')
            codeNameKey = StringDecoder.decode("", 't', '\u00a2', '\u0001')
            secondValueKey = StringDecoder.decode("", 'a', '\u00b8', '\u0002')
        }
    }

    constructor(value: Int, code: InternalErrorCode, secondValue : Int) : super(Event.EventType.WARNING,
        firstValueKey to value,
        codeNameKey to code.name,
        secondValueKey to secondValue)
    /**
     * With no error code, the integer 0 goes under the code-name key in place of a name.
     */
    constructor(value: Int, secondValue : Int) : super(Event.EventType.WARNING,
        firstValueKey to value,
        codeNameKey to 0,
        secondValueKey to secondValue)
}
