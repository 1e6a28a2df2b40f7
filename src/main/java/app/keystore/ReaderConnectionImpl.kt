/*
 * Presents one reader address as a connection: the address serves as its description, open, close
 * and status-word events are built from it, commands run directly in the caller's call, and the
 * given config is returned as the event bus.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.LoggerFactory

class ReaderConnectionImpl(
    private val address: String,
    private val config: ConnectionConfig
) : ReaderConnection {
    private val logger = LoggerFactory.getLogger(ReaderConnectionImpl::class.java)

    override fun getLogger() = logger
    override fun getDescription() = address
    override fun getOpenedEvent(): NetworkConnectionEvent = NetworkConnectionEvent.connectionOpened(getDescription())
    override fun getClosedEvent(): NetworkConnectionEvent = NetworkConnectionEvent.connectionClosed(getDescription())
    override fun onStatusWord(status: StatusWord): NetworkConnectionEvent =
        NetworkConnectionEvent.connectionInfo(getDescription(), ReaderConnectionInfoType.fromStatusWord(status))

    /**
     * There is no queuing or result handling here, because the command's own execute() does the
     * work.
     */
    override fun sendCommand(command: ReaderCommand) {
        command.execute()
    }

    override fun getEventBus(): ConnectionConfig = config
}
