package app.keystore

import android.os.SystemClock
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection

/**
 * Lets one reader connection at a time use the secure element. Once a connection is deactivated, no other
 * can be activated until the given timeout has passed.
 */
class ReaderPolicy(val secureElement: SecureElementConnection) {
    private var active: ReaderConnection? = null
    private var blockedUntil = 0L

    @Synchronized
    fun isActive(connection: ReaderConnection): Boolean = active === connection

    @Synchronized
    fun activate(connection: ReaderConnection): Boolean {
        if (active != null || SystemClock.elapsedRealtime() < blockedUntil) return false
        active = connection
        return true
    }

    @Synchronized
    fun deactivate(connection: ReaderConnection, timeoutMillis: Long): Boolean {
        if (active !== connection) return false
        active = null
        blockedUntil = SystemClock.elapsedRealtime() + timeoutMillis
        return true
    }
}
