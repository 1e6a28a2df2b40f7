package app.keystore

import com.assaabloy.mobilekeys.api.MigrationException
import com.assaabloy.mobilekeys.api.MobileKeysCallback
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Walks the credentials in [items] and reads each one's
 * [CredentialStore.ItemState]. Names of credentials in the
 * [CredentialStore.ItemState.MOVED] state are collected and reported to
 * [listener] as a [SuccessEvent]. A credential in the
 * [CredentialStore.ItemState.REMOVED] state, or one whose state lookup throws
 * an [ApiException], reports a [MigrationErrorEvent] and aborts with a
 * [MigrationException].
 */
class MigrationProcessor(
    private val items: List<CredentialStore>,
    private val listener: ChannelCallbacks? = null,
    private val callback: MobileKeysCallback? = null,
) : KeyEvent {
    private val logger: Logger = LoggerFactory.getLogger(MigrationProcessor::class.java)

    override fun process(): MigrationResult {
        val needsNewKey = mutableListOf<String>()

        for (c in items) {
            val who = c.simpleName()
            try {
                when (c.getState()) {
                    CredentialStore.ItemState.MIGRATED -> Unit
                    CredentialStore.ItemState.MOVED    -> needsNewKey += who
                    CredentialStore.ItemState.REMOVED -> reportFailure(needsNewKey, who, null)
                    else -> Unit
                }
            } catch (e: ApiException) {
                reportFailure(needsNewKey, who, e)
            }
        }

        if (needsNewKey.isNotEmpty()) {
            listener?.onResult(SuccessEvent(needsNewKey))
        }
        return if (callback != null) CallbackResult(callback) else BooleanResult(true)
    }

    private fun reportFailure(needsNewKey: List<String>, who: String, cause: ApiException? = null): Nothing {
        listener?.onResult(MigrationErrorEvent(needsNewKey, who))
        throw if (cause != null)
            MigrationException(cmccmm.b042604260426ЦЦ0426Ц("", '\u00e7', 'S', '\u0000') + who, cause)
        else
            MigrationException(cmccmm.b0426Ц0426ЦЦ0426Ц("", 'E', '\u0003') + who)
    }
}
