/*
 * Declares a GATT session with its logger, configuration, handles and name, plus sending APDU
 * commands. Status words map to null unless an implementation overrides handleStatusWord.
 */
package app.keystore

import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

interface GattSession {

    val logger: Logger

    val connectionConfig: ConnectionConfig

    val sessionHandle: Any

    val sessionContext: Any

    fun sendCommand(command: ApduCommand)

    fun handleStatusWord(statusWord: StatusWord): Any? {
        return null
    }

    val sessionName: String
}
