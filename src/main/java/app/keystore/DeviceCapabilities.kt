/*
 * Tells whether PowerManager reports the device interactive, as when the screen is on.
 */
package app.keystore

import android.content.Context
import android.os.PowerManager

object DeviceCapabilities {
    @JvmStatic
    fun isScreenOn(context: Context): Boolean =
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}
