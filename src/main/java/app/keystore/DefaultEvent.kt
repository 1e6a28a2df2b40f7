package app.keystore

/**
 * Reported when stored data cannot be decrypted because its key is no longer valid.
 */
class DefaultEvent : MetricRecord(Event.EventType.ERROR)
