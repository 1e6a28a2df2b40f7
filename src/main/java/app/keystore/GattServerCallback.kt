/*
 * Adapts Android GATT server callbacks to BleGattServer. Connection, MTU, subscription, write and
 * notification-sent events are each re-posted through runOnExecutor on a weakly held
 * ConnectionHandle. Once that handle is collected, these events are silently dropped. Enabling
 * notifications on a descriptor reports a subscription and readiness to send, and each successful
 * notification reports readiness again, so sends chain one after another. Write responses go out
 * on the server passed to setGattServer. Until setGattServer is called, no response is sent.
 * Service-added results go straight to the optional lambda without the executor.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import java.lang.ref.WeakReference
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class GattServerCallback(
    executor: ConnectionHandle,
    private val callbacks: BleGattServer,
    private val onServiceAdded: ((Int, BluetoothGattService) -> Unit)? = null
) : android.bluetooth.BluetoothGattServerCallback() {

    /**
     * Weak so that this callback does not keep the handle alive. Every dispatch below checks get()
     * and does nothing once it returns null.
     */
    private val executor: WeakReference<ConnectionHandle> = WeakReference(executor)
    private val logger: Logger =
        LoggerFactory.getLogger(GattServerCallback::class.java)
    private var gattServer: BluetoothGattServer? = null

    override fun onConnectionStateChange(
        device: BluetoothDevice,
        status: Int,
        newState: Int
    ) {
        super.onConnectionStateChange(device, status, newState)

        executor.get()?.runOnExecutor {
            // Other states, such as connecting or disconnecting, are ignored.
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    callbacks.onDeviceConnected(device)
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    callbacks.onDeviceDisconnected(device)
                }
            }
        }
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        executor.get()?.runOnExecutor {
            callbacks.onMtuChanged(device, mtu)
        }
    }

    override fun onDescriptorWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        descriptor: BluetoothGattDescriptor,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onDescriptorWriteRequest(
            device,
            requestId,
            descriptor,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )

        // Only exact byte matches of the enable or disable notification values trigger callbacks.
        // Any other value, such as the indication-enable value, is only answered below.
        if (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(value)) {
            executor.get()?.runOnExecutor {
                callbacks.onSubscribed(device, descriptor)
                callbacks.onReadyToSend(device)
            }
        } else if (BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE.contentEquals(value)) {
            executor.get()?.runOnExecutor {
                callbacks.onUnsubscribed(device)
            }
        }

        if (responseNeeded) {
            // Stores the written bytes on the descriptor before echoing them back in the response.
            descriptor.value = value
            sendResponse(device, requestId, value)
        }
    }

    private fun sendResponse(device: BluetoothDevice,
                             requestId: Int,
                             value: ByteArray) {
        // Always reports GATT_SUCCESS with offset 0, whatever offset or preparedWrite flag the
        // request carried.
        gattServer?.sendResponse(
            device,
            requestId,
            BluetoothGatt.GATT_SUCCESS,
            0,
            value
        )
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        super.onCharacteristicWriteRequest(
            device,
            requestId,
            characteristic,
            preparedWrite,
            responseNeeded,
            offset,
            value
        )

        // The response below is sent on the calling thread right away, not after onWriteRequest
        // has run on the executor.
        executor.get()?.runOnExecutor {
            callbacks.onWriteRequest(device, value)
        }

        if (responseNeeded) {
            sendResponse(device, requestId, value)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)

        executor.get()?.runOnExecutor {
            // A failed notification does not signal readiness, so it triggers no further send.
            if (BluetoothGatt.GATT_SUCCESS == status) {
                callbacks.onReadyToSend(device)
            }
        }
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)
        // Runs on the calling thread, unlike the events that are posted to the executor.
        onServiceAdded?.invoke(status, service)
    }

    /**
     * Must be set before write requests arrive, because sendResponse needs this server.
     */
    fun setGattServer(gattServer: BluetoothGattServer) {
        this.gattServer = gattServer
    }
}
