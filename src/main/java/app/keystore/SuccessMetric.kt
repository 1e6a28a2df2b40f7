package app.keystore

/**
 * A metric recorded when a success occurs.
 */
class SuccessMetric : MetricRecord(Event.EventType.SUCCESS) {

    override fun metrics(): Map<String, Number> = mapOf(successKey to 1)

    companion object {
        @JvmField
        val successKey: String = getSuccessKey()

        /**
         * Returns the success key.
         */
        private fun getSuccessKey(): String {
            var key = ""
            key = TextCodec.decodeSafely(key, '\u0004', '\u00bb', '\u0003')
            key = TextCodec.decode("", 's', '\u0001')
            return key
        }
    }
}
