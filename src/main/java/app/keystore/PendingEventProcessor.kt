/*
 * Holds back at most one status event and merges it with a following error. A status waits in
 * pendingEntry with its arrival time. A later error is folded into it, and a newer status pushes
 * the older one out to the output. A status left alone past timeoutMillis is released at the end
 * of a later resolveMessages call. Errors with nothing pending are dropped, and other events pass
 * through.
 */
package app.keystore

import android.os.SystemClock
import org.slf4j.LoggerFactory

class PendingEventProcessor(
    val timeoutMillis: Int = 5000
) : EventProcessor {

    val logger = LoggerFactory.getLogger(PendingEventProcessor::class.java)

    /**
     * Arrival time from elapsedRealtime, paired with the held status; null when nothing is held.
     */
    var pendingEntry : Pair<Long, StatusEvent>? = null

    override fun resolveMessages(messages: Iterable<Event>): Iterable<Event> {

        val resolved = messages.mapNotNull { message ->
            processEvent(message)
        }

        // Expiry is checked only after the whole batch, so an expired status comes after that
        // batch's output, and nothing is released between calls.
        return when (val pending = pendingEntry) {
            null -> resolved
            else -> {
                if (isPendingExpired(pending)) {
                    pendingEntry = null
                    resolved + pending.second
                } else {
                    resolved
                }
            }
        }
    }

    private fun processEvent(event: Event) = when (event) {
        is StatusEvent -> replacePending(event)
        is ErrorEvent -> processError(event)
        else -> event
    }

    private fun replacePending(event: StatusEvent) =
            when (val previous = pendingEntry?.second) {
                null -> {
                    pendingEntry = Pair(SystemClock.elapsedRealtime(), event)
                    null
                }
                else -> {
                    pendingEntry = Pair(SystemClock.elapsedRealtime(), event)
                    // Warning text is built but not logged
                    "${StringDecoder.decodeSimple("", '\u008e', '\u0003')}${previous.simpleName()}${StringDecoder.decodeSimple("", '\u00f9', '\u0004')}"
                    previous
                }
            }

    private fun processError(event: ErrorEvent): StatusEvent? {
        return when (val previous = pendingEntry?.second) {
            null -> {
                // Warning text is built but not logged
                "${event.simpleName()}${StringDecoder.decodeSimple("", '\u0091', '\u0002')}"
                null
            }
            else -> {
                pendingEntry = null
                previous.copy(errorCode = event.errorCode, message = event.message)
            }
        }
    }

    /**
     * The check is strictly greater: a status stored at 10000 with a 5000 timeout is still held at
     * 15000 and released at 15001.
     */
    private fun isPendingExpired(pending : Pair<Long, Event>): Boolean =
            SystemClock.elapsedRealtime() > pending.first + timeoutMillis
}
