/*
 * Answers NFC host card emulation commands through a reader session, but only when personalized
 * keys exist and either the screen is on or the NFC parameters allow screen-off use. The reader
 * policy decides whether a session is already active or may start. Starting one creates the
 * session and, if the timeout is positive, schedules a delayed close on the handler. Deactivation
 * records the reason, cancels pending callbacks and closes the session; the recorded reason later
 * shapes the closed event.
 */
package app.keystore

import android.annotation.TargetApi
import android.nfc.cardemulation.HostApduService
import android.os.Build
import android.os.Bundle
import android.os.Handler
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.KITKAT)
open class NfcReaderService : HostApduService(), ReaderConnection {
    private val logger: Logger = LoggerFactory.getLogger(NfcReaderService::class.java)

    /**
     * Stays -1 until the first onDeactivated call, and getClosedEvent reads whatever value is
     * current.
     */
    private var deactivationReason: Int = -1
    private val handler = Handler()
    /**
     * Assigned only when the reader policy activates this service; the already-active branch
     * reuses the session from that earlier activation.
     */
    private lateinit var readerSession: ReaderSession

    override fun getEventBus(): ConnectionConfig {
        return ConnectionConfig.getInstance(this)
    }

    override fun getLogger(): Logger {
        return logger
    }

    open fun getMobileKeys(): MobileKeys {
        return MobileKeysApi.getInstance().mobileKeys
    }

    open fun getNfcParameters(): NfcParameters {
        return MobileKeysApi.getInstance().getReaderConnectionController().getNfcParameters()
    }

    /**
     * Whether NFC should be attempted while the screen is off.
     *
     * @return true if the NFC parameters allow it, otherwise false
     */
    private fun shouldAttemptNfcWithScreenOff(): Boolean {
        return getNfcParameters().attemptNfcWithScreenOff()
    }

    private fun getReaderPolicy(): ReaderPolicy {
        // The cast requires the MobileKeys instance to also implement ReaderPolicyProvider, or it
        // throws ClassCastException.
        return (getMobileKeys() as ReaderPolicyProvider).getReaderPolicy()
    }

    open fun isReadyToProcess(): Boolean {
        // For example, with personalized keys, the screen off and screen-off NFC disallowed, the
        // result is false and commands get no response.
        return hasPersonalizedKeys() && (DeviceCapabilities.isScreenOn(applicationContext) || shouldAttemptNfcWithScreenOff())
    }

    private fun hasPersonalizedKeys(): Boolean {
        // Any exception while reading endpoint info or listing keys counts as having no
        // personalized keys.
        try {
            val endpointInfo = getMobileKeys().endpointInfo
            return endpointInfo.isPersonalized && getMobileKeys().listMobileKeys().isNotEmpty()
        } catch (e: Exception) {
            return false
        }

    }

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray? {
        if (!isReadyToProcess()) {
            return null
        }
        // The policy is asked twice per command: first whether a session is running, then whether
        // one may start.
        if (getReaderPolicy().isActive(this)) {
            return readerSession.process(ApduCommand.parse(commandApdu)).toBytes()
        } else if (getReaderPolicy().activate(this)) {
            readerSession = createReaderSession()

            // Close the session once the configured timeout has elapsed
            val timeout = getNfcParameters().timeout()
            // A timeout of zero or less schedules no close, so the session lasts until
            // deactivation.
            if (timeout > 0) {
                handler.postDelayed({ closeSession() }, timeout)
            }
            return readerSession.process(ApduCommand.parse(commandApdu)).toBytes()
        } else {
            return null
        }
    }

    override fun onDeactivated(reason: Int) {
        deactivationReason = reason
        // The session ends here: its timeout must not close the next one
        handler.removeCallbacksAndMessages(null)
        closeSession()
    }

    private fun closeSession() {
        // The session is closed only when the policy agrees to deactivate, given a two-second
        // limit.
        if (getReaderPolicy().deactivate(this, CLOSE_TIMEOUT_MILLIS)) {
            readerSession.close()
        }
    }

    override fun getDescription(): String {
        return StringCipher.decryptShort("", '\u00ef', '\u0001')
    }

    override fun getOpenedEvent(): Any {
        return ResponseFactory.create()
    }

    override fun getClosedEvent(): Any {
        return ResponseFactory.forDeactivationReason(deactivationReason)
    }

    override fun onStatusWord(sw: StatusWord): Any? {
        val info = ReaderConnectionInfoType.fromStatusWord(sw)
        return ResponseFactory.forInfoType(info)
    }

    override fun sendCommand(command: ReaderCommand) {
        command.execute()
    }

    open fun createReaderSession(): ReaderSession {
        return ReaderSessionFactory.createSession(getMobileKeys(),
                this)
    }

    companion object {
        private val CLOSE_TIMEOUT_MILLIS: Long = 2000
    }
}
