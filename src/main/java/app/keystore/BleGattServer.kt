/*
 * Runs a BLE peripheral that serves one reader at a time. start opens an Android GATT server and
 * registers one primary service per configured index, each with a write-without-response, notify
 * characteristic and one descriptor. The on* methods take connection, subscription, write, MTU and
 * ready-to-send events, and act only for the one stored Connection whose device address matches.
 * Incoming writes go into that connection's LinkTransport, and any data it has pending goes back
 * as a notification through processPayload, which needs the reader to have subscribed first. Every
 * state change passes through setState, which records it and reports it to the listener.
 */
package app.keystore

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.util.UUID
import java.util.concurrent.Semaphore

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * BLE GATT server-side session.
 *
 * The server only handles one connection at a time.
 * Diagnostic messages are built but never written out.
 */
class BleGattServer(
    connectionHandle: ConnectionHandle,
    context: Context,
    settings: ServerListener,
    config: ServerConfig
) : GattSessionBase(connectionHandle, context, settings, config) {

    private val logger: Logger = LoggerFactory.getLogger(BleGattServer::class.java)

    /**
     * The one accepted reader, or null while none is connected; each event from it replaces this
     * with a new Connection through updateConnection.
     */
    private var connection: Connection? = null

    private var serverCallback: GattServerCallback? = null
    private var gattServer: BluetoothGattServer? = null
    /**
     * Set in onSubscribed from the characteristic of the written descriptor and cleared in stop;
     * processPayload looks the characteristic up by these two UUIDs.
     */
    private var serviceUuid: UUID? = null
    private var characteristicUuid: UUID? = null

    /**
     * Last state given to setState; onDeviceDisconnected passes it to the listener before it
     * becomes DISCONNECTED, so a drop from setActive reports TIMEOUT there.
     */
    private var sessionState: SessionState = SessionState.CLOSED

    override fun start(): Boolean {
        val configuration = store
        // Starts with no permits, so each acquire in the loop blocks until the callback's lambda
        // runs once more; that lambda ignores its status and server arguments.
        val readySignal = Semaphore(0)
        val gattCallback = GattServerCallback(scheduler, this) { status, gatt -> readySignal.release() }
        serverCallback = gattCallback
        // A null server ends start with false before any service is added and without
        // notifyStarted.
        val openedServer = bluetoothManager.openGattServer(context, gattCallback) ?: return false
        gattServer = openedServer
        StringBuilder(StringCipher.decode("", '\u00a7', '\u0003'))
            .append(toPaddedHex(openedServer.hashCode()))
        for (serviceIndex in configuration.serviceIndexes) {
            // Service and characteristic UUIDs are looked up per index, while the descriptor UUID
            // is the same configured string for every service; UUID.fromString throws
            // IllegalArgumentException if that string is malformed.
            val serviceIdText = ProfileDetails.serviceUuid(configuration.serviceUuids, serviceIndex)
            val characteristicIdText = ProfileDetails.characteristicUuid(configuration.characteristicUuids, serviceIndex)
            val descriptorId = UUID.fromString(configuration.descriptorUuid)
            StringBuilder(StringCipher.decode("", '\u00e4', '\u0005')).append(serviceIdText)
                .append(StringCipher.decodeKeyed("", '\u009d', '\u00d0', '\u0000')).append(characteristicIdText)
                .append(StringCipher.decode("", 'L', '\u0003'))
                .append(descriptorId)
            // Handed the same server on every pass of the loop.
            gattCallback.setGattServer(openedServer)
            // The descriptor starts out holding the enable-notification value and can be both read
            // and written by the client.
            val descriptor = BluetoothGattDescriptor(
                descriptorId,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
            ).apply {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            }
            // Readers write to this characteristic without response and get data back only as
            // notifications, which processPayload sends on it.
            val characteristic = BluetoothGattCharacteristic(
                characteristicIdText,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
            ).apply {
                writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                addDescriptor(descriptor)
            }
            val service = BluetoothGattService(serviceIdText, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                addCharacteristic(characteristic)
            }
            openedServer.addService(service)
            // Waits for the callback before the next service is built, so services are registered
            // one after another.
            readySignal.acquire()
        }
        // Reached only once every configured service has been added and signalled; with no service
        // indexes it is reported at once.
        settings.notifyStarted()
        return true
    }

    /**
     * With no open server it does nothing and still returns true. Otherwise the current reader is
     * disconnected through onDeviceDisconnected first, so the listener hears of it and its session
     * is closed before the server closes and the UUIDs recorded on subscription are cleared.
     */
    override fun stop(): Boolean {
        val openedServer = gattServer
        if (openedServer != null) {
            StringBuilder(StringCipher.decodeKeyed("", '\u00f0', 'm', '\u0001'))
                .append(toPaddedHex(openedServer.hashCode()))
            connection?.let { onDeviceDisconnected(it.device) }
            openedServer.close()
            gattServer = null
            serverCallback = null
            serviceUuid = null
            characteristicUuid = null
            settings.notifyStopped()
        }
        return true
    }

    /**
     * Keeps at most one reader. The device is connected first, then its connection is cancelled if
     * another reader is already stored or if the listener finds no transport that accepts it. Only
     * an accepted device becomes the stored Connection and moves the session to CONNECTED; nothing
     * happens when no server is open.
     */
    fun onDeviceConnected(device: BluetoothDevice) {
        val openedServer = gattServer ?: return
        openedServer.connect(device, false)
        // The message argument is discarded; only the cancel takes effect.
        val handleError: (message: String) -> Unit = { _ ->
            openedServer.cancelConnection(device)
        }
        val currentConnection = connection
        if (currentConnection != null) {
            handleError(
                StringBuilder(StringCipher.decode("", '\u00ef', '\u0003')).append(currentConnection.device.address)
                    .append(StringCipher.decode("", '\u009c', '\u0005')).append(device.address).toString()
            )
            return
        }
        StringBuilder(StringCipher.decode("", '\u00fb', '\u0001')).append(device.address)
        val deviceInfo = DeviceInfo(device.address, device.name)
        val transport = settings.findLinkTransport(deviceInfo)
        if (transport != null && transport.accepts(deviceInfo)) {
            connection = Connection(deviceInfo, device, transport)
            setState(SessionState.CONNECTED)
            return
        }
        handleError(
            StringBuilder(StringCipher.decode("", '\u0085', '\u0001')).append(deviceInfo.address()).toString()
        )
    }

    /**
     * Drops the current reader: the link is cancelled and TIMEOUT is set, so onDeviceDisconnected
     * reports TIMEOUT to the listener, then closes the session and sets DISCONNECTED. reconnect
     * runs whenever activeConnection is true, even with no server or no reader.
     */
    override fun setActive(activeConnection: Boolean) {
        val openedServer = gattServer
        if (openedServer != null) {
            val currentConnection = connection
            if (currentConnection != null) {
                StringBuilder(StringCipher.decodeKeyed("", '2', '\u00a8', '\u0000'))
                    .append(currentConnection.device.address)
                openedServer.cancelConnection(currentConnection.device)
                setState(SessionState.TIMEOUT)
                onDeviceDisconnected(currentConnection.device)
                connection = null
            }
        }
        if (activeConnection) {
            reconnect()
        }
    }

    /**
     * Returns the stored connection only when it belongs to device. Otherwise it runs onMissing
     * and then throws NullPointerException, both when no reader is stored and when the address
     * differs; prefix only feeds the discarded message.
     */
    private fun requireConnection(prefix: String, device: BluetoothDevice, onMissing: () -> Unit): Connection {
        val currentConnection = connection
        if (currentConnection == null) {
            StringBuilder().append(prefix).append(StringCipher.decodeKeyed("", 'g', '\u00d8', '\u0001'))
            onMissing()
            throw NullPointerException()
        }
        if (device.address != currentConnection.device.address) {
            StringBuilder(StringCipher.decodeKeyed("", '\u00fd', '\u001f', '\u0001')).append(device.address)
                .append(StringCipher.decodeKeyed("", '\u001c', '\u0088', '\u0002'))
                .append(currentConnection.device.address)
            onMissing()
            throw NullPointerException()
        }
        return currentConnection
    }

    /**
     * Events with no reader stored, or from a device other than the stored reader, are ignored.
     * The listener is told first, with the state from before DISCONNECTED, then the session is
     * closed, the state set and the slot freed for the next reader.
     */
    fun onDeviceDisconnected(device: BluetoothDevice) {
        val callbackName = StringCipher.decode("", '\u0080', '\u0001')
        val currentConnection = connection
        if (currentConnection == null) {
            StringBuilder().append(callbackName).append(StringCipher.decodeKeyed("", '\r', '\u009e', '\u0002'))
            return
        }
        if (device.address != currentConnection.device.address) {
            StringBuilder(StringCipher.decode("", 't', '\u0005')).append(device.address)
                .append(StringCipher.decode("", 'i', '\u0004')).append(currentConnection.device.address)
            return
        }
        settings.notifyDisconnected(currentConnection.info, sessionState)
        currentConnection.session.close()
        setState(SessionState.DISCONNECTED)
        connection = null
    }

    /**
     * Marks the reader subscribed and records the service and characteristic UUIDs from the
     * written descriptor, both of which processPayload needs before it can notify; a descriptor
     * written by another device is ignored.
     */
    fun onSubscribed(device: BluetoothDevice, descriptor: BluetoothGattDescriptor) {
        val callbackName = StringCipher.decode("", 'O', '\u0004')
        val currentConnection = connection
        if (currentConnection == null) {
            StringBuilder().append(callbackName).append(StringCipher.decodeKeyed("", '\u00d5', '\u00ea', '\u0001'))
            return
        }
        if (device.address == currentConnection.device.address) {
            currentConnection.info.setSubscribed(true)
            val characteristic = descriptor.characteristic
            characteristicUuid = characteristic.uuid
            serviceUuid = characteristic.service.uuid
            setState(SessionState.SUBSCRIBED)
            updateConnection(currentConnection, device)
            return
        }
        StringBuilder(StringCipher.decodeKeyed("", '\u00b8', '\u0094', '\u0002')).append(device.address)
            .append(StringCipher.decodeKeyed("", '3', 'p', '\u0000')).append(currentConnection.device.address)
    }

    /**
     * Each call sends at most one pending payload, so a session holding several is drained one
     * ready event at a time; with nothing pending the state becomes RECEIVE.
     */
    fun onReadyToSend(device: BluetoothDevice) {
        device.address
        val callbackName = StringCipher.decode("", 'v', '\u0001')
        val currentConnection = connection
        if (currentConnection == null) {
            StringBuilder().append(callbackName).append(StringCipher.decode("", '\u0012', '\u0003'))
            return
        }
        if (device.address == currentConnection.device.address) {
            updateConnection(currentConnection, device)
            sendPendingData(currentConnection.session, device.address)
            return
        }
        StringBuilder(StringCipher.decode("", 'S', '\u0004')).append(device.address)
            .append(StringCipher.decode("", '\u00ab', '\u0001')).append(currentConnection.device.address)
    }

    /**
     * beginWrite runs before the bytes are pushed, and the session is asked for pending data only
     * after pushData, so a reply produced by this write can go out in the same call.
     */
    fun onWriteRequest(device: BluetoothDevice, value: ByteArray) {
        val callbackName = StringCipher.decode("", '=', '\u0000')
        val currentConnection = connection
        if (currentConnection == null) {
            StringBuilder().append(callbackName).append(StringCipher.decode("", '\u00e6', '\u0002'))
            return
        }
        if (device.address == currentConnection.device.address) {
            currentConnection.session.beginWrite()
            updateConnection(currentConnection, device)
            StringBuilder(StringCipher.decode("", '\u00dc', '\u0002')).append(HexUtils.toHex(value))
                .append(StringCipher.decode("", '\u00bd', '\u0004')).append(device.address)
            currentConnection.session.pushData(value)
            sendPendingData(currentConnection.session, device.address)
            return
        }
        StringBuilder(StringCipher.decodeKeyed("", '\u00c9', 'f', '\u0002')).append(device.address)
            .append(StringCipher.decodeKeyed("", '\u00c8', '\u00bc', '\u0002')).append(currentConnection.device.address)
    }

    /**
     * Clears the subscribed flag so processPayload refuses further sends; the recorded UUIDs stay
     * until stop.
     */
    fun onUnsubscribed(device: BluetoothDevice) {
        val callbackName = StringCipher.decode("", '\u008b', '\u0005')
        val currentConnection = connection
        if (currentConnection == null) {
            StringBuilder().append(callbackName).append(StringCipher.decodeKeyed("", '\u0014', '\u00fb', '\u0002'))
            return
        }
        if (device.address == currentConnection.device.address) {
            currentConnection.info.setSubscribed(false)
            updateConnection(currentConnection, device)
            setState(SessionState.UNSUBSCRIBED)
            return
        }
        StringBuilder(StringCipher.decodeKeyed("", '\u00ef', '`', '\u0003')).append(device.address)
            .append(StringCipher.decode("", 'J', '\u0002')).append(currentConnection.device.address)
    }

    /**
     * Passes the negotiated MTU to the reader's session; events from other devices are ignored.
     */
    fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        val callbackName = StringCipher.decode("", '\u0088', '\u0001')
        val currentConnection = connection
        if (currentConnection == null) {
            StringBuilder().append(callbackName).append(StringCipher.decodeKeyed("", ')', '4', '\u0000'))
            return
        }
        if (device.address == currentConnection.device.address) {
            updateConnection(currentConnection, device)
            currentConnection.session.setMtu(mtu)
            return
        }
        StringBuilder(StringCipher.decode("", 'R', '\u0003')).append(device.address)
            .append(StringCipher.decode("", '\u000f', '\u0002')).append(currentConnection.device.address)
    }

    /**
     * Returns false without sending when no server is open, no reader is stored, address differs
     * from the reader's, or the reader has not subscribed. Otherwise the payload becomes the
     * characteristic value and goes out with confirm false, as a notification rather than an
     * indication, and that call's result is returned.
     */
    override fun processPayload(address: String, payload: ByteArray): Boolean {
        val openedServer = gattServer ?: return false
        val currentConnection = connection
        if (currentConnection == null || currentConnection.info.address() != address || !currentConnection.info.isSubscribed()) {
            return false
        }
        val characteristic: BluetoothGattCharacteristic =
            openedServer.getService(serviceUuid).getCharacteristic(characteristicUuid)
        characteristic.setValue(payload)
        return openedServer.notifyCharacteristicChanged(currentConnection.device, characteristic, false)
    }

    /**
     * TRANSMIT is set before the send and stays whatever processPayload returns.
     */
    private fun sendPendingData(session: LinkTransport, address: String) {
        if (session.hasPendingData()) {
            setState(SessionState.TRANSMIT)
            val payload = session.takePendingData()
            processPayload(address, payload)
            return
        }
        setState(SessionState.RECEIVE)
    }

    /**
     * Builds a new Connection holding the latest BluetoothDevice but the same DeviceInfo and
     * session objects, so the subscribed flag and the session's state carry over.
     */
    private fun updateConnection(currentConnection: Connection, device: BluetoothDevice) {
        connection = Connection(currentConnection.info, device, currentConnection.session)
    }

    /**
     * Every call notifies the listener, even when the state is unchanged.
     */
    private fun setState(state: SessionState) {
        sessionState = state
        settings.notifyState(state)
    }

    /** The reader connected to the server, and whether it subscribed to notifications. */
    class DeviceInfo(private val address: String, val name: String?) {
        /**
         * False until onSubscribed sets it; onUnsubscribed resets it.
         */
        private var subscribed = false

        fun address(): String = address

        fun isSubscribed(): Boolean = subscribed

        fun setSubscribed(subscribed: Boolean) {
            this.subscribed = subscribed
        }
    }

    /**
     * Ties the accepted reader's DeviceInfo, its platform device and the transport that carries
     * its data; the callbacks match events to it by device.address.
     */
    private data class Connection(
        val info: DeviceInfo,
        val device: BluetoothDevice,
        val session: LinkTransport
    )
}
