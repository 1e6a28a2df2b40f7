/*
 * Delivers each posted event to every receiver whose registered class the event is an instance of,
 * subclasses included; getInstance returns one shared bus whatever the context.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.EventReceiver
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Event bus of the reader connections: events are handed to every receiver registered for their class.
 */
class ConnectionConfig private constructor() {
    /**
     * Copy-on-write, so a post walks a snapshot and receivers added or removed meanwhile change
     * only later posts.
     */
    private val receivers = CopyOnWriteArrayList<Pair<EventReceiver, Class<*>>>()

    fun addReceiver(receiver: EventReceiver, eventClass: Class<*>) {
        receivers.add(receiver to eventClass)
    }

    fun removeReceiver(receiver: EventReceiver, eventClass: Class<*>) {
        receivers.remove(receiver to eventClass)
    }

    fun post(event: Any) {
        for ((receiver, eventClass) in receivers) {
            if (eventClass.isInstance(event)) receiver.onEvent(event)
        }
    }

    companion object {
        private val instance = ConnectionConfig()

        @JvmStatic
        fun getInstance(context: Context): ConnectionConfig = instance
    }
}
