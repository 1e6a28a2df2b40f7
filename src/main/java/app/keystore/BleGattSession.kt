/*
 * Sets the shape of a GATT client link to a reader: a subclass gets the context, the thread to
 * work on, UUID pairs, listener, policy and mode, and connects as its API level allows.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

/** A GATT client link to a reader; subclasses connect the way their API level allows. */
abstract class BleGattSession(
    protected val context: Context,
    protected val handle: ConnectionHandle,
    protected val uuidPairs: Map<Int, UuidPair>,
    protected val callbacks: GattListener,
    protected val config: ConnectionPolicy,
    protected val policy: ConnectionPolicy.Mode
) {
    abstract fun requestConnectionPriority(gatt: BluetoothGatt, priority: Int)
    abstract fun onMtuUpdated(mtu: Int)
    /**
     * The result may be null; BaseScanner passes a fresh GattCallback and does not keep what is
     * returned.
     */
    abstract fun connectGatt(device: BluetoothDevice, callback: GattCallback): BluetoothGatt?
    abstract fun hasRequiredService(gatt: BluetoothGatt): Boolean
}
