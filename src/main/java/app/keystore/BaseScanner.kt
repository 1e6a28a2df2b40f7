package app.keystore

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.RootOpeningTrigger

/**
 * A BLE scan run on [handle]'s thread. What it sees goes to a [ReaderCache], which tells [observer] of the readers
 * found, updated and lost and tells this scanner (its [GattListener]) when supported readers come and go.
 * The opening trigger lists the readers through it, strongest first.
 */
internal abstract class BaseScanner(
    private val context: Context,
    handle: ConnectionHandle,
    observer: SessionObserver,
    protected val scanOptions: ScanOptions
) : GattListener, RootOpeningTrigger.Scan {

    protected val bluetoothAdapter: BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    protected val dispatcher: ConnectionHandle = handle
    private val readerCache = FoundReaders(scanOptions, handle, observer, this)
    @Volatile
    private var running = false

    abstract fun isReadyToScan(): Boolean
    abstract fun startScan(): Boolean
    abstract fun stopScan(): Boolean
    abstract fun stopScanning()
    abstract fun stopScanQuietly()

    fun isAdapterEnabled(): Boolean = bluetoothAdapter.isEnabled
    fun isScanRunning(): Boolean = running
    fun isRestartAllowed(): Boolean = running

    /** Starts the scan on the scan thread if the adapter is on and no scan runs. */
    fun start() {
        dispatcher.post { if (isReadyToScan()) running = startScan() }
    }

    /** Stops the scan and forgets its readers on the scan thread, then runs [done] there. */
    fun stop(done: () -> Unit) {
        dispatcher.post {
            stopScanning()
            running = false
            readerCache.stop()
            readerCache.clear()
            done()
        }
    }

    /** Starts the running scan anew, e.g. to take up the scan mode now wanted. */
    fun restartScan() {
        stopScanQuietly()
        running = false
        running = startScan()
    }

    fun updateScanState() {
        if (isRestartAllowed()) restartScan()
    }

    fun dispatchBuffer(buffer: PooledBuffer) {
        readerCache.onScanResult(buffer)
    }

    override fun listReaders(): MutableList<Reader> = readerCache.readers().toMutableList()

    /** Connects a GATT client, the one for the running Android version, to [reader], with this scanner as its listener. */
    override fun openReader(reader: Reader, openingType: OpeningType) {
        val device = bluetoothAdapter.getRemoteDevice((reader as ScannedReader).address())
        val policy = ConnectionPolicy(false, BluetoothDevice.TRANSPORT_LE)
        val mode = DeviceFilter().evaluate()
        val connector = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> MarshmallowGattConnector(context, dispatcher, emptyMap(), this, policy, mode)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> LollipopGattConnector(context, dispatcher, emptyMap(), this, policy, mode)
            else -> LegacyGattConnector(context, dispatcher, emptyMap(), this, policy, mode)
        }
        connector.connectGatt(device, GattCallback())
    }
}

private class FoundReaders(private val options: ScanOptions, handle: ConnectionHandle, observer: SessionObserver, listener: GattListener) :
    ReaderCache<FoundReader>(options, handle, observer, listener) {
    override fun createReader(address: String, vendorData: ProfileDescriptor) = FoundReader(address, vendorData.code != null && vendorData.code in options.lockServiceCodeUuids())
    override fun wrapReader(reader: FoundReader) = reader
}

/** A reader found by the scan, supported if it announced one of the configured lock service codes. Each reading moves its rssi 1/rssiSensitivity of the way. */
private class FoundReader(private val address: String, private val supported: Boolean) : ScannedReader {
    @Volatile
    private var stats = PooledBuffer.obtain(address, Int.MIN_VALUE, ByteArray(0), 0L) // not read yet

    override fun address() = address
    override fun profile() = ScannedReader.Profile { ScannedReader.Capabilities { supported } }
    override fun scanStats() = stats

    override fun update(scan: PooledBuffer, vendorData: ProfileDescriptor, rssiSensitivity: Int) {
        val last = stats.rssi()
        val rssi = if (last == Int.MIN_VALUE) scan.rssi() else last + (scan.rssi() - last) / rssiSensitivity
        stats = PooledBuffer.obtain(address, rssi, scan.advertisement(), scan.lastSeen())
    }
}
