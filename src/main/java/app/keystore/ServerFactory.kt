/*
 * Builds the BLE GATT server session on Lollipop and later. On older API levels it throws an
 * IllegalStateException that names the running level, so callers there never get a session.
 */
package app.keystore

import android.content.Context
import android.os.Build

class ServerFactory {
    companion object {
        @JvmStatic
        fun create(
            context: Context,
            executor: ConnectionHandle,
            serverConfiguration: ServerConfig,
            innerListener: ServerListener
        ): GattSessionBase {
            // Example: with SDK_INT 21 or higher, a BleGattServer wired to the given executor,
            // listener and configuration is returned. With 19, control falls through to the throw.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                BleGattServer(
                    executor,
                    context,
                    innerListener,
                    serverConfiguration
                )
            } else
                // Reports the running API level by its VERSION_CODES constant name
                throw IllegalStateException(
                    TextCodec.decodeSafely("", 'J', '\u00c4', '\u0000') + Build.VERSION_CODES::class.java.fields.first {
                        // Scans the VERSION_CODES fields by reflection for one whose value equals
                        // SDK_INT. If no field matches, first throws NoSuchElementException
                        // instead.
                        it.getInt(null) == android.os.Build.VERSION.SDK_INT
                    }.name
                )

        }

    }
}
