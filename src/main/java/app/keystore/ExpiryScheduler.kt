package app.keystore

/** Once scheduled, calls [listener] every [interval] ms on [handle]'s thread until cancelled. */
class ExpiryScheduler<T>(
    private val handle: ConnectionHandle,
    private val listener: ExpiryListener<T>,
    private val interval: Long
) {
    private val tick: Runnable = object : Runnable {
        override fun run() {
            handle.postDelayed(this, interval)
            listener.flush(null)
        }
    }

    /** (Re)starts the interval from now. */
    fun schedule() {
        cancel()
        handle.postDelayed(tick, interval)
    }

    fun cancel() {
        handle.removeCallbacks(tick)
    }

    fun shutdown() {
        cancel()
    }
}
