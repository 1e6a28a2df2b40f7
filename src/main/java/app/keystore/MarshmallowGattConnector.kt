/*
 * Changes only how the Lollipop connector connects. It calls the connectGatt overload that also
 * takes a transport and passes the session config's autoConnect choice and transport flags. Unlike
 * the legacy connector, this connect path makes no reflective call on the returned handle.
 */
package app.keystore

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

@TargetApi(Build.VERSION_CODES.M)
open class MarshmallowGattConnector(
    context: Context,
    handle: ConnectionHandle,
    uuidPairs: Map<Int, UuidPair>,
    callbacks: GattListener,
    connectionPolicy: ConnectionPolicy,
    policy: ConnectionPolicy.Mode
) : LollipopGattConnector(context, handle, uuidPairs, callbacks, connectionPolicy, policy) {
    override fun connectGatt(device: BluetoothDevice, callback: GattCallback): BluetoothGatt? {
        val autoConnect = config.autoConnect()
        return device.connectGatt(
            context,
            autoConnect,
            callback,
            config.transportFlags()
        )
    }
}
