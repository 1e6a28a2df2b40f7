package app.keystore

import android.os.SystemClock

/**
 * Holds entries and calls [onFlush] with the elapsed realtime on flush while there are any.
 *
 * @param entries entries to check on flush
 * @param onFlush callback to call on flush
 */
class BatchFlusher<T>(
    val entries: Map<String, T>,
    val onFlush: (Long) -> Unit
) : ExpiryListener<Void> {

    override fun flush(entries: Void?) {
        if (this.entries.isNotEmpty()) {
            onFlush(SystemClock.elapsedRealtime())
        }
    }
}
