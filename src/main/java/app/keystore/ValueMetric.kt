package app.keystore

/**
 * A metric of a value.
 *
 * @param value the value to record
 */
class ValueMetric(value: Int) : MetricRecord(
    Event.EventType.VALUE,
    valueKey to value
) {

    companion object {
        @JvmField
        val valueKey: String = getValueKey()

        /**
         * Returns the value key.
         */
        private fun getValueKey(): String {
            var key = ""
            key = TextCodec.decode(key, 'h', '\u0004')
            key = TextCodec.decode("", '[', '\u0000')
            return key
        }
    }
}
