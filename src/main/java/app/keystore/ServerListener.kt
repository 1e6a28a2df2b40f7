package app.keystore

import com.assaabloy.mobilekeys.api.ble.SessionState

/** What a GATT server tells its owner, and where it gets the APDU link for a reader that connects. */
interface ServerListener {
    fun notifyStarted()
    fun notifyStopped()
    fun findLinkTransport(device: BleGattServer.DeviceInfo): LinkTransport?
    fun notifyState(state: SessionState)
    fun notifyDisconnected(device: BleGattServer.DeviceInfo, state: SessionState)
}
