package app.keystore

/** One stored credential whose state a migration reads, moving it on where it must. */
interface CredentialStore {
    fun getState(): ItemState

    enum class ItemState {
        NONE, READY, STORED, SKIPPED, VALID, INVALID, FAILED, MIGRATED, MOVED, REMOVED
    }
}
