package app.keystore

import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/** The GATT client connector from API 21 on, where the connection priority can be requested. */
open class LollipopGattConnector(
    context: Context,
    handle: ConnectionHandle,
    uuidPairs: Map<Int, UuidPair>,
    callbacks: GattListener,
    connectionPolicy: ConnectionPolicy,
    policy: ConnectionPolicy.Mode
) : LegacyGattConnector(context, handle, uuidPairs, callbacks, connectionPolicy, policy) {
    override fun requestConnectionPriority(gatt: BluetoothGatt, priority: Int) {
        gatt.requestConnectionPriority(priority)
    }
}
