package app.keystore

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

/**
 * A reader talking to this device. Its session posts [getOpenedEvent] when it opens, [onStatusWord] for each
 * answer and [getClosedEvent] when it closes, on [getEventBus].
 */
interface ReaderConnection {
    fun getEventBus(): ConnectionConfig
    fun getLogger(): Logger
    fun getDescription(): String
    fun getOpenedEvent(): Any
    fun getClosedEvent(): Any
    fun onStatusWord(status: StatusWord): Any?
    fun sendCommand(command: ReaderCommand)
}
