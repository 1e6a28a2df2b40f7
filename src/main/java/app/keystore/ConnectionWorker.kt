package app.keystore

import android.os.Handler
import android.os.HandlerThread

/**
 * Runs the scan's work on its own thread.
 */
class ConnectionWorker private constructor(private val thread: HandlerThread) : Handler(thread.looper) {

    /** Drops the pending work, then runs [done] on the worker thread. */
    fun disconnect(done: () -> Unit) {
        removeCallbacksAndMessages(null)
        post(done)
    }

    /** Ends the worker thread once its queued work has run. */
    fun quitSafely() {
        thread.quitSafely()
    }

    companion object {
        @JvmStatic
        fun create(name: String): ConnectionWorker {
            val thread = HandlerThread(name)
            thread.start()
            return ConnectionWorker(thread)
        }
    }
}
