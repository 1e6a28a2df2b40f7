package app.keystore

/**
 * Encrypts data under a key alias and decrypts it again.
 */
interface StorageCipher {
    fun encrypt(data: ByteArray, alias: String?): EncryptedBlock

    fun decrypt(block: EncryptedBlock): ByteArray

    fun wipe()

    fun lookupAlias(hint: String?): String?

    fun isReady(): Boolean
}
