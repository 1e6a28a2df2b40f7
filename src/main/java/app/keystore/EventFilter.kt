package app.keystore

/**
 * An [EventProcessor] that keeps each event [filter] hands back and drops those it turns to null.
 */
interface EventFilter : EventProcessor {
    fun filter(event: Event): Event?

    override fun resolveMessages(messages: Iterable<Event>): Iterable<Event> = messages.mapNotNull(::filter)
}
