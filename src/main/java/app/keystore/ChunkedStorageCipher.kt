/*
 * Wraps a list of byte chunks into one encrypted block and back, leaving the actual decrypt and
 * encrypt to the StorageCipher implementation. encryptChunks Base64-encodes each chunk, joins the
 * strings with a delimiter built by TextCodec and encrypts their UTF-8 bytes under the given
 * alias. readChunks decrypts, splits the text and Base64-decodes each piece. Each failure path
 * reports an event through the MobileKeys callbacks before throwing an ApiException.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import org.bouncycastle.util.encoders.Base64
import org.bouncycastle.util.encoders.DecoderException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException

abstract class ChunkedStorageCipher : StorageCipher {
    private val logger: Logger = LoggerFactory.getLogger(ChunkedStorageCipher::class.java)

    open fun readChunks(encrypted: EncryptedBlock): Array<ByteArray> {
        return try {
            val decrypted = decrypt(encrypted)
            val decoded = String(decrypted, Charsets.UTF_8)
            // Malformed Base64 in any piece raises DecoderException, which is reported and wrapped
            // below.
            decodeChunks(splitChunks(decoded))
        } catch (e: UnsupportedEncodingException) {
            reportEvent(StorageStateEvent(StorageStateEvent.Type.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: DecoderException) {
            reportEvent(StorageStateEvent(StorageStateEvent.Type.DECRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: ApiException) {
            reportEvent(StorageStateEvent(StorageStateEvent.Type.DECRYPTION_FAILED))
            throw e
        }
    }

    @Throws(ApiException::class)
    open fun decryptBytes(encrypted: EncryptedBlock): ByteArray {
        return try {
            decrypt(encrypted)
        } catch (e: ApiException) {
            // Only a key failure raises a DefaultEvent; any other ApiException passes through with
            // no event.
            if (e.cause is InvalidKeyException) {
                reportEvent(DefaultEvent())
            }
            throw e
        }
    }

    open fun encryptChunks(chunks: Array<ByteArray>, alias: String?): EncryptedBlock {
        return try {
            val encoded = encodeChunks(chunks)
            val joined = joinChunks(encoded)
            encrypt(joined.toByteArray(Charsets.UTF_8), alias)
        } catch (e: UnsupportedEncodingException) {
            reportEvent(StorageStateEvent(StorageStateEvent.Type.ENCRYPTION_FAILED))
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        } catch (e: ApiException) {
            reportEvent(StorageStateEvent(StorageStateEvent.Type.ENCRYPTION_FAILED))
            throw e
        }
    }

    /**
     * Does nothing unless the current MobileKeys instance is an InternalMobileKeys whose callbacks
     * are set.
     */
    private fun reportEvent(event: Event) {
        val mobileKeys = MobileKeysApi.getInstance().mobileKeys
        if (mobileKeys is InternalMobileKeys) {
            val callbacks = mobileKeys.callbacks
            callbacks?.onResult(event)
        }
    }

    private fun joinChunks(chunks: List<String>): String {
        return chunks.joinToString(TextCodec.decodeRange("", 'X', '\u0000'))
    }

    // Splits on the delimiter and drops trailing empty entries.
    private fun splitChunks(s: String): List<String> {
        val split = s.split(TextCodec.decodeSafely("", '\u00e3', ')', '\u0002'))
        // With delimiter D, "aDbDD" splits to [a, b, "", ""]; the last non-empty index is 1, so 1
        // + 1 = 2 entries are kept. Empty strings before the last non-empty entry stay in place.
        val lastIndex = split.indexOfLast { it.isNotEmpty() } + 1
        // Input with no non-empty entry, such as "", gives -1 + 1 = 0 and so an empty list.
        return if (lastIndex <= 0) emptyList() else split.subList(0, lastIndex)
    }

    private fun encodeChunks(chunks: Array<ByteArray>): List<String> {
        return chunks.map { chunk -> Base64.toBase64String(chunk) }
    }

    private fun decodeChunks(list: List<String>): Array<ByteArray> {
        return list.map { s -> Base64.decode(s) }.toTypedArray()
    }
}
