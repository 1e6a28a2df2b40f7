/*
 * Migrates stored credentials from an older preferences layout into a new encrypted layout and
 * reports the result as an item state. getState opens the preferences and picks a cipher. It
 * decrypts the old blob, trying the stored alias first and then fallback aliases, and splits it
 * into zero-padded chunks. It then re-encrypts those chunks with an Adler-32 checksum and an
 * optional carried-over se value. The old entries are removed only after the new ones commit, and
 * SharedPreferences methods are called reflectively with their own exceptions unwrapped.
 */
package app.keystore

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import com.assaabloy.seos.access.internal.util.FluentOutputStream
import reflection.ReflectionNames
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Arrays
import java.util.zip.Adler32
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.DERApplicationSpecific
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Holds only the context; the preferences and the default cipher's key store are both built from
 * it on each call.
 */
class CredentialMigration constructor(
    private val context: Context
) : CredentialStore {

    private val logger: Logger = LoggerFactory.getLogger(CredentialMigration::class.java)

    @Throws(ApiException::class)
    override fun getState(): CredentialStore.ItemState {
        val prefs = openPreferences(context)
        // A missing count reads as 0, so an empty store returns NONE without building a cipher.
        val count = prefs.getInt(countKey, 0)
        return if (count > 0) {
            val cipher = loadEngine(prefs)
            // Null here means neither the stored alias nor any fallback alias decrypted the blob.
            val credentialEnc = readCredentials(prefs, cipher)
                ?: return CredentialStore.ItemState.INVALID
            val oldStuff = splitChunks(credentialEnc)

            if (oldStuff.size < 2) // the header chunk alone: no element was parsed
                CredentialStore.ItemState.INVALID
            else {
                // The old keys are cleared only after the new entries commit, so a failed write
                // leaves the old data for another attempt.
                val result = storeCredentials(oldStuff, prefs, cipher)
                if (result) {
                    val removal = clearPreferences(prefs)
                    // A failed removal reports INVALID even though the new entries were already
                    // committed.
                    if (removal) CredentialStore.ItemState.VALID
                    else CredentialStore.ItemState.INVALID
                } else
                    CredentialStore.ItemState.INVALID
            }
        } else
            CredentialStore.ItemState.NONE
    }

    private fun clearPreferences(prefs: SharedPreferences): Boolean {
        val editorMethod = SharedPreferences::class.java.getMethod(
            ReflectionNames.decode("", 'D', '\u0005')
        )

        val editor = invokeUnwrapped(editorMethod, prefs) as SharedPreferences.Editor

        // Only the iv, ciphertext and count entries are removed; the alias entry stays.
        editor.remove(ivKey)
        editor.remove(ciphertextKey)
        editor.remove(countKey)

        return editor.commit()
    }

    private fun storeCredentials(
        oldStuff: Array<ByteArray>, prefs: SharedPreferences, cipher: ChunkedStorageCipher
    ): Boolean {
        // The checksum covers the whole padded chunks, zero padding included, so it depends on
        // chunkSize and maxLength as well as the data.
        val checksum = computeChecksum(oldStuff)
        // invokeGet passes null as the default, so a missing alias arrives here as null.
        val alias = invokeGet(
            prefs,
            EncodedStrings.decodeKeyed("", '\u00dd', 'Z', '\u0000'),
            ReflectionNames.decodeKeyed("", '\u0082', '\u00ec', '\u0002')
        )
        val seIv = invokeGet(
            prefs,
            EncodedStrings.decode("", '\u0016', '\u0004'),
            ReflectionNames.decodeKeyed("", '\u0093', 'X', '\u0000')
        )

        // the se is only carried over when one was stored
        val se = if (seIv != null) {
            val seCiphertext = invokeGet(
                prefs,
                EncodedStrings.decode("", '4', '\u0003'),
                ReflectionNames.decodeKeyed("", 'Y', '\u00d2', '\u0001')
            )
            cipher.decrypt(
                EncryptedBlock(seIv, EncryptedBlock.Kind.PRIMARY, seCiphertext, EncryptedBlock.Kind.PRIMARY, alias)
            )
        } else null
        // The new entries are encrypted under the alias the cipher maps the old one to, and that
        // mapped alias is what gets stored.
        val encryptAlias = cipher.lookupAlias(alias)
        // Only the SECONDARY iv and ciphertext of this result are written below.
        val encrypted = cipher.encryptChunks(oldStuff, encryptAlias)

        val editMethod = SharedPreferences::class.java.getMethod(
            ReflectionNames.decodeKeyed("", 'G', '\u0099', '\u0000')
        )
        val editor = invokeUnwrapped(editMethod, prefs) as SharedPreferences.Editor
        editor.putString(
            EncodedStrings.decode("", '\u0088', '\u0003'),
            encrypted.getIv(EncryptedBlock.Kind.SECONDARY)
        )
        editor.putString(
            EncodedStrings.decodeKeyed("", '\u00b7', '\u008a', '\u0002'),
            encrypted.getCiphertext(EncryptedBlock.Kind.SECONDARY)
        )
        editor.putString(EncodedStrings.decode("", 'B', '\u0000'), encryptAlias)
        editor.putLong(EncodedStrings.decode("", '\u0016', '\u0000'), checksum)
        // se is re-encrypted under the same mapped alias, but only its PRIMARY iv and ciphertext
        // are kept.
        if (se != null) {
            val encryptedSe = cipher.encrypt(se, encryptAlias)
            editor.putString(EncodedStrings.decodeKeyed("", ' ', '\u00ee', '\u0001'), encryptedSe.getIv(EncryptedBlock.Kind.PRIMARY))
            editor.putString(EncodedStrings.decode("", '\u001b', '\u0002'), encryptedSe.getCiphertext(EncryptedBlock.Kind.PRIMARY))
        }
        // commit writes synchronously and returns false if the write fails, which getState turns
        // into INVALID.
        return editor.commit()
    }

    private fun invokeGet(prefs: SharedPreferences, key: String, methodName: String): String? {
        // The getter is looked up with a (String, String) signature, the key and a default value.
        val getMethod = SharedPreferences::class.java.getMethod(methodName, String::class.java, String::class.java)

        return invokeUnwrapped(getMethod, prefs, key, null) as String?
    }

    // Invokes reflectively and rethrows the target's own exception.
    private fun invokeUnwrapped(method: Method, target: Any, vararg args: Any?): Any? =
        try {
            method.invoke(target, *args)
        } catch (e: InvocationTargetException) {
            // Unwrapping lets callers catch ApiException or the original runtime error, not the
            // reflection wrapper.
            throw e.cause!!
        }

    private fun computeChecksum(oldStuff: Array<ByteArray>): Long {
        val new = Adler32()
        new.reset()

        // Order matters: the header chunk is hashed first, then each element chunk in parse order.
        oldStuff.forEach {
            new.update(it, 0, it.size)
        }

        return new.value
    }

    // Header chunk first, then one chunk per application-specific (0x61) ASN.1 element.
    private fun splitChunks(credentialEnc: ByteArray): Array<ByteArray> {
        val oldStuff = ArrayList<ByteArray>()

        try {
            // The header is the first 134 bytes copied into a 512-byte zero-filled chunk;
            // copyOfRange pads with zeros if the blob is shorter.
            val kid = ByteArray(chunkSize)
            val kidValue = Arrays.copyOfRange(credentialEnc, 0, headerLength.toInt())
            for (i in kidValue.indices) {
                kid[i] = kidValue[i]
            }
            oldStuff.add(kid)

            // The byte at index 134 is skipped. For a 200-byte blob, the header is bytes 0–133 and
            // parsing covers bytes 135–199. A blob under 135 bytes throws here and ends up as an
            // empty array.
            val rest =
                Arrays.copyOfRange(credentialEnc, headerLength + 1, credentialEnc.size)
            val parser = ASN1InputStream(rest)
            // readObject returns null at the end of the stream, which ends the loop.
            var thing = parser.readObject()
            while (thing != null) {
                // Parsing stops at the first object that is not such an element; the chunks
                // gathered so far are kept.
                if (thing is DERApplicationSpecific &&
                    thing.encoded[0].toInt() == 97
                ) {
                    // Each element is re-encoded into a zero-filled 32767-byte chunk. One that
                    // encodes longer overflows the copy, which is caught and discards everything.
                    val secretCred = ByteArray(maxLength)
                    val writer = FluentOutputStream()

                    val contents = thing.contents
                    writer.write(97.toByte())
                    writer.writeLength(
                        contents.size,
                        2
                    )
                    writer.write(contents)

                    val writtenEnc = writer.toByteArray()
                    for (i in writtenEnc.indices) {
                        secretCred[i] = writtenEnc[i]
                    }

                    oldStuff.add(secretCred)
                    thing = parser.readObject()
                } else {
                    break
                }
            }
        } catch (e: Exception) {
            // a truncated or malformed element discards the chunks read so far, so nothing is migrated
            oldStuff.clear()
        }

        return oldStuff.toTypedArray()
    }

    private fun readCredentials(prefs: SharedPreferences, cipher: ChunkedStorageCipher): ByteArray? {
        val iv = invokeGet(prefs, ivKey, ReflectionNames.decode("", '\u0015', '\u0004'))
        val ciphertext = invokeGet(prefs, ciphertextKey, ReflectionNames.decode("", '\u00f2', '\u0002'))
        val alias = invokeGet(prefs, aliasKey, ReflectionNames.decode("", ' ', '\u0001'))

        var decryptResult = decryptWithKey(
            iv, cipher, ciphertext, alias
        )

        // Fallback aliases are tried in array order with the same iv and ciphertext, and the first
        // that decrypts wins.
        if (decryptResult == null) {
            for (fallbackAlias in fallbackAliases) {
                decryptResult = decryptWithKey(
                    iv,
                    cipher,
                    ciphertext,
                    fallbackAlias
                )

                if (decryptResult != null)
                    break
            }
        }

        return decryptResult
    }

    private fun decryptWithKey(
        iv: String?,
        cipher: ChunkedStorageCipher,
        ciphertext: String?,
        alias: String?
    ): ByteArray? {
        // Both a rejected block and a failed decrypt become null so the next alias can be tried;
        // other exception types still propagate.
        val block = try {
            EncryptedBlock(iv, EncryptedBlock.Kind.PRIMARY, ciphertext, EncryptedBlock.Kind.PRIMARY, alias)
        } catch (e: ApiException) {
            return null
        }

        return try {
            cipher.decrypt(block)
        } catch (e: ApiException) {
            null
        }
    }

    private fun loadEngine(prefs: SharedPreferences): ChunkedStorageCipher {
        // Build.VERSION_CODES.M is API level 23.
        val sdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        val storedKey = EncodedStrings.decode("", '\u0003', '\u0001')

        val containsKey =
            invokeGet(prefs, storedKey, ReflectionNames.decode("", '\u00bd', '\u0004')) != null

        // The preferences-backed cipher is used only on API 23 or later when its stored entry
        // exists; otherwise the device-seeded vault is used.
        return if (sdkSupported && containsKey)
            wrapPreferences(prefs)
        else createDefaultEngine()
    }

    private fun openPreferences(context: Context): SharedPreferences {
        val method = Context::class.java.getMethod(
            ReflectionNames.decodeKeyed("", '0', '\u00e2', '\u0000'), String::class.java,
            Int::class.java
        )
        // Mode 0 is Context.MODE_PRIVATE.
        return invokeUnwrapped(method, context, preferencesName, 0) as SharedPreferences
    }

    fun createDefaultEngine(): ChunkedStorageCipher =
        SecureVault(DeviceSeedKeyStore(context))

    fun wrapPreferences(prefs: SharedPreferences): ChunkedStorageCipher =
        PreferencesStore(prefs)

    companion object {
        // The names are decoded once, when the class is initialised, and are shared by every
        // instance.
        private var preferencesName = EncodedStrings.decode("", ':', '\u0002')
        private var countKey = EncodedStrings.decode("", '}', '\u0003')
        private var ciphertextKey = EncodedStrings.decodeKeyed("", '3', '\u00c6', '\u0002')
        private var ivKey = EncodedStrings.decodeKeyed("", 'K', ')', '\u0001')
        private var aliasKey = EncodedStrings.decodeKeyed("", '4', '\u00bc', '\u0000')
        private val fallbackAliases = arrayOf(
            EncodedStrings.decode("", 'n', '\u0004'),
            EncodedStrings.decodeKeyed("", '\u00f5', '\u00fd', '\u0001'),
            EncodedStrings.decodeKeyed("", '\u00f4', '\u00e1', '\u0002')
        )

        // These sizes fix the chunk layout, so the checksum depends on them and changing them
        // alters every migrated checksum.
        private const val chunkSize = 512
        private const val maxLength = 32767
        private const val headerLength: Short = 134
    }
}
