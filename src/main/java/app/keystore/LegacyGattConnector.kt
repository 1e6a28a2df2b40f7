/*
 * Supplies the BleGattSession behaviour for older platform levels. Connection priority requests do
 * nothing, the service check always reports false, and connecting uses the overload that takes no
 * transport argument. After connecting, a no-argument method named by an encoded string is looked
 * up on the returned BluetoothGatt and invoked by reflection before the handle goes back to the
 * caller.
 */
package app.keystore

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.KITKAT)
open class LegacyGattConnector(
    context: Context,
    handle: ConnectionHandle,
    uuidPairs: Map<Int, UuidPair>,
    callbacks: GattListener,
    connectionPolicy: ConnectionPolicy,
    policy: ConnectionPolicy.Mode
) : BleGattSession(context, handle, uuidPairs, callbacks, connectionPolicy, policy) {
    private val logger: Logger = LoggerFactory.getLogger(LegacyGattConnector::class.java)

    override fun requestConnectionPriority(gatt: BluetoothGatt, priority: Int) {}

    override fun onMtuUpdated(mtu: Int) {
        val builder = StringBuilder(TextCodec.decodeRange("", '\u008e', 4.toChar()))
        builder.append(mtu).append(')')
    }

    override fun connectGatt(device: BluetoothDevice, callback: GattCallback): BluetoothGatt? {
        val autoConnect = config.autoConnect()
        val gatt = device.connectGatt(context, autoConnect, callback)
        // Runs straight after connectGatt so the reflective call acts on the new handle before the
        // caller sees it.
        invokeHiddenMethod(gatt)
        return gatt
    }

    // Calls a method of BluetoothGatt by reflection; any failure is ignored
    private fun invokeHiddenMethod(gatt: BluetoothGatt) {
        try {
            val method = gatt.javaClass.getMethod(TextCodec.decodeRange("", 'Ñ', 2.toChar()))
            method.invoke(gatt)
        } catch (exception: Exception) {
        }
    }

    /**
     * Returning false means this connector never reports the required service as present, whatever
     * the GATT holds.
     */
    override fun hasRequiredService(gatt: BluetoothGatt): Boolean = false
}
