package app.keystore

/**
 * An analytics event: its kind, its attributes and the metrics it counts.
 */
interface Event {
    val kind: EventType

    fun attributes(): Map<String, Any?>

    fun metrics(): Map<String, Number>

    enum class EventType {
        SUCCESS, FAILURE, ERROR, WARNING, VALUE, STATUS;

        fun eventName(): String = name
    }
}
