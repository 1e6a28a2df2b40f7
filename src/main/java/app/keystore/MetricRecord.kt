package app.keystore

/**
 * A generic metric.
 *
 * @param kind the kind of the metric
 * @param pairs key-value pairs of the metric
 */
open class MetricRecord(
    override val kind: Event.EventType,
    vararg pairs: Pair<String, *>
) : Event {

    private val attributes = pairs.toMap()

    override fun attributes(): Map<String, Any?> = attributes

    override fun metrics(): Map<String, Number> = emptyMap()
}
