package app.keystore

/**
 * A step the tracker runs the events through before they are sent: it may drop, hold back or merge them.
 */
interface EventProcessor {
    fun resolveMessages(messages: Iterable<Event>): Iterable<Event>
}
