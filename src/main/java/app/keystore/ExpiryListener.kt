package app.keystore

/** Called by an [ExpiryScheduler] each time its interval has passed. */
interface ExpiryListener<T> {
    fun flush(entries: T?)
}
