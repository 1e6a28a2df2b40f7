package app.keystore

/**
 * Reported when stored data could not be encrypted or decrypted.
 */
class StorageStateEvent(val type: Type) : MetricRecord(Event.EventType.ERROR, "type" to type.name) {

    enum class Type {
        ENCRYPTION_FAILED,
        DECRYPTION_FAILED
    }
}
