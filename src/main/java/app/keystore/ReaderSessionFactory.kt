/*
 * Builds a ReaderSession that forwards a reader's APDU commands to the secure element behind a
 * MobileKeys. The session reports its opening, status words and closing on the connection's event
 * bus.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult

object ReaderSessionFactory {
    /**
     * Opens the secure element of [mobileKeys] and answers the reader's commands with it, posting the
     * connection's events on its event bus.
     */
    @JvmStatic
    fun createSession(mobileKeys: MobileKeys, connection: ReaderConnection): ReaderSession {
        // The MobileKeys must also implement ReaderPolicyProvider, or this cast throws
        // ClassCastException.
        val secureElement = (mobileKeys as ReaderPolicyProvider).getReaderPolicy().secureElement
        secureElement.open()
        connection.getEventBus().post(connection.getOpenedEvent())
        return object : ReaderSession {
            override fun process(command: ApduCommand): ApduResult {
                // A SELECT command first has its data passed to select, and then the command
                // itself is sent.
                if (command.isSelectAid) secureElement.select(command.data, false)
                val result = secureElement.send(command)
                // Only a non-null event from onStatusWord is posted.
                connection.onStatusWord(result.status())?.let { connection.getEventBus().post(it) }
                return result
            }

            override fun close() {
                secureElement.close()
                connection.getEventBus().post(connection.getClosedEvent())
            }
        }
    }
}
