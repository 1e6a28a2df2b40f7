/*
 * Connects an event bus to a single typed listener. registerReceiver stores the listener and
 * subscribes this receiver for eventClass on the ConnectionConfig instance. onEvent passes each
 * event to the Dispatcher while a listener is set. unregisterReceiver clears the listener and
 * unsubscribes.
 */
package app.keystore

import android.content.Context
import com.assaabloy.mobilekeys.api.EventReceiver

open class EventRegistrar<ListenerType>(
    context: Context,
    private val eventClass: Class<*>,
    private val dispatcher: Dispatcher<ListenerType>
) : EventReceiver{

    private var listener : ListenerType? = null
    private val eventBus : ConnectionConfig =
            ConnectionConfig.getInstance(context.applicationContext)

    interface Dispatcher <ListenerType> {
        fun eventReceived(listener: ListenerType, event: Any)
    }

    override fun onEvent(event: Any) {
        // Events that arrive after unregisterReceiver, or before any registration, are dropped.
        listener?.let { dispatcher.eventReceived(it, event) }
    }

    open fun registerReceiver(listener: ListenerType) {
        this.listener = listener
        eventBus.addReceiver(this, eventClass)
    }

    open fun unregisterReceiver() {
        listener = null
        eventBus.removeReceiver(this, eventClass)
    }
}
