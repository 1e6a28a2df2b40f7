package app.keystore

import android.os.Handler
import android.os.Looper

/** The thread a BLE scan or GATT session does its work on. */
open class ConnectionHandle(looper: Looper) : Handler(looper) {

    fun runOnExecutor(block: () -> Unit) {
        post(block)
    }

    fun removePending(task: Runnable) {
        removeCallbacks(task)
    }
}
