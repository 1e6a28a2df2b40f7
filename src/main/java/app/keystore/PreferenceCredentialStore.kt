/*
 * Checks an encrypted credential held in SharedPreferences and rewrites it zero-padded to a fixed
 * length. getState reads two preference values and checks that a third is absent. It decrypts the
 * stored block with a freshly built StorageCipher, and if the plaintext is shorter than maxLength
 * it re-encrypts the padded bytes. It then commits the new IV and ciphertext. Preference access
 * goes through reflective calls, and invokeUnwrapped makes the called method's own exceptions
 * reach the caller unchanged.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import reflection.ReflectionNames
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PreferenceCredentialStore(
    private val context: Context
) : CredentialStore {
    private val logger: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * Resolved once at construction by reflectively calling a Context method with a name string
     * and mode 0.
     */
    private val preferences: SharedPreferences = Context::class.java.getMethod(
        ReflectionNames.decodeContextMethodName("", 'Ñ', 'B', '\u0000'),
        String::class.java,
        Integer.TYPE
    ).invokeUnwrapped(context, TextCodec.decodeRange("", '8', '\u0002'), 0) as SharedPreferences

    /**
     * Pads a stored credential shorter than [maxLength] bytes to that length and stores it
     * re-encrypted.
     */
    override fun getState(): CredentialStore.ItemState {
        // True only when the first key has a value and the second key is absent; any other
        // combination leads to SKIPPED.
        val hasEncryptedCredential = if ((SharedPreferences::class.java.getMethod(
                ReflectionNames.decodeMethodName("", '\u00ee', '\u0005'),
                String::class.java,
                String::class.java
            ).invokeUnwrapped(preferences, TextCodec.decodeSafely("", '?', 'ù', '\u0000'), null) as String?) != null
        ) {
            (SharedPreferences::class.java.getMethod(
                ReflectionNames.decodeMethodName("", '\u00a8', '\u0004'),
                String::class.java,
                String::class.java
            ).invokeUnwrapped(preferences, TextCodec.decodeSafely("", '\u0013', '¼', '\u0000'), null) as String?) == null
        } else {
            false
        }
        if (hasEncryptedCredential) {
            val cryptoEngine = createCryptoEngine()
            // Both stored strings are passed with Kind.DEFAULT, and the call can yield a null read
            // if a key is missing.
            val storedCredential = cryptoEngine.decrypt(
                EncryptedBlock(
                    SharedPreferences::class.java.getMethod(
                        ReflectionNames.decodeMethodName("", '\u0088', '\u0004'),
                        String::class.java,
                        String::class.java
                    ).invokeUnwrapped(preferences, TextCodec.decodeRange("", '\u009e', '\u0005'), null) as String?,
                    EncryptedBlock.Kind.DEFAULT,
                    SharedPreferences::class.java.getMethod(
                        ReflectionNames.decodeMethodName("", '\u0005', '\u0003'),
                        String::class.java,
                        String::class.java
                    ).invokeUnwrapped(preferences, TextCodec.decodeRange("", 'R', '\u0005'), null) as String?,
                    EncryptedBlock.Kind.DEFAULT,
                    null
                )
            )
            // copyOf pads with zero bytes, so a 16-byte credential becomes 32767 bytes with the
            // last 32751 set to zero.
            if (storedCredential.size < maxLength) {
                val resizedCredential = storedCredential.copyOf(maxLength)
                val encryptedCredential = cryptoEngine.encrypt(resizedCredential, null)
                val editor = SharedPreferences::class.java.getMethod(
                    ReflectionNames.decodeMethodName("", '=', '\u0001')
                ).invokeUnwrapped(preferences) as SharedPreferences.Editor
                editor.putString(TextCodec.decodeRange("", 'Â', '\u0005'), encryptedCredential.getIv(EncryptedBlock.Kind.DEFAULT))
                editor.putString(TextCodec.decodeRange("", '\\', '\u0004'), encryptedCredential.getCiphertext(EncryptedBlock.Kind.DEFAULT))
                // commit writes synchronously and reports success, which selects STORED or FAILED.
                return if (editor.commit()) {
                    CredentialStore.ItemState.STORED
                } else {
                    CredentialStore.ItemState.FAILED
                }
            }
        }
        // Reached when the key check fails or the decrypted credential is already at least
        // maxLength bytes.
        return CredentialStore.ItemState.SKIPPED
    }

    /**
     * Builds a new SecureVault over a DeviceSeedKeyStore on every call, so no cipher state is kept
     * between calls.
     */
    fun createCryptoEngine(): StorageCipher {
        return SecureVault(DeviceSeedKeyStore(context))
    }

    companion object {
        @JvmField
        val encodedText: String = TextCodec.decodeSafely("", 'P', 'ö', '\u0001')
        @JvmField
        val encodedLabel: String = TextCodec.decodeSafely("", '®', '%', '\u0002')
        @JvmField
        val encodedTag: String = TextCodec.decodeSafely("", '\u0086', '\u007f', '\u0001')
        /**
         * Equals Short.MAX_VALUE, the padded length getState writes.
         */
        val maxLength: Int = 32767
    }
}

/** Invokes the method reflectively and rethrows what the invoked method itself threw. */
private fun Method.invokeUnwrapped(receiver: Any, vararg args: Any?): Any? {
    try {
        return invoke(receiver, *args)
    } catch (e: InvocationTargetException) {
        // Unwraps the reflection wrapper so callers see the invoked method's own exception type.
        throw e.cause!!
    }
}
