/*
 * Represents a failure event whose attributes stay empty, since no pairs reach the base
 * constructor, and whose metrics come from the override below.
 */
package app.keystore

/**
 * A metric recorded when a failure occurs.
 */
class FailureMetric : MetricRecord(Event.EventType.FAILURE) {

    /**
     * Always one entry: the shared key built at class load, mapped to -1.
     */
    override fun metrics(): Map<String, Number> = mapOf(failureKey to -1)

    companion object {
        @JvmField
        val failureKey: String = getFailureKey()

        /**
         * Returns the failure key.
         */
        private fun getFailureKey(): String {
            var key = ""
            key = TextCodec.decodeSafely(key, '\\', '\u00b8', '\u0001')
            key = TextCodec.decodeSafely("", '\u0012', '\u00da', '\u0000')
            return key
        }
    }
}
