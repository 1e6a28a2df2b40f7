package app.keystore

import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand

/**
 * The APDU link to the reader connected to a GATT server: each write is a command for [session]; its answer
 * waits here, cut to the MTU, until it is notified.
 */
class LinkTransport(private val session: ReaderSession) {
    private val pending = ArrayDeque<ByteArray>()
    private var mtu = 23
    private var open = true

    fun accepts(device: BleGattServer.DeviceInfo): Boolean = open

    fun beginWrite() {
        pending.clear()
    }

    fun pushData(data: ByteArray) {
        val answer = session.process(ApduCommand.parse(data)).toBytes()
        val chunk = mtu - 3
        for (start in answer.indices step chunk) {
            pending.addLast(answer.copyOfRange(start, minOf(start + chunk, answer.size)))
        }
    }

    fun hasPendingData(): Boolean = pending.isNotEmpty()

    fun takePendingData(): ByteArray = pending.removeFirst()

    fun setMtu(mtu: Int) {
        this.mtu = mtu
    }

    fun close() {
        open = false
        session.close()
    }
}
