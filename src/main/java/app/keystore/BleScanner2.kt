package app.keystore

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.RootOpeningTrigger
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.concurrent.ConcurrentHashMap

/**
 * The scan run by the scan service: the BLE devices it sees are listed as readers by the configuration's
 * root opening trigger while it is bound. Scanning starts and stops on the [worker] thread.
 */
class BleScanner2(
    private val context: Context,
    private val configuration: ScanConfiguration,
    private val worker: ConnectionWorker,
    mobileKeys: MobileKeys
) : ScanCallback(), RootOpeningTrigger.Scan {

    /** A device seen by the scan, with the signal strength of its latest advertisement. */
    class FoundReader(val address: String, val rssi: Int) : Reader

    private val readers = ConcurrentHashMap<String, FoundReader>()

    private fun leScanner() =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter?.bluetoothLeScanner

    fun start0() {
        worker.post { leScanner()?.startScan(this) }
    }

    fun bind() {
        configuration.rootOpeningTrigger.setScan(this)
    }

    fun stop(done: () -> Unit) {
        configuration.rootOpeningTrigger.setScan(null)
        worker.post {
            leScanner()?.stopScan(this)
            readers.clear()
            done()
        }
    }

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        readers[result.device.address] = FoundReader(result.device.address, result.rssi)
    }

    /** Strongest signal first. */
    override fun listReaders(): MutableList<Reader> =
        readers.values.sortedByDescending { it.rssi }.toMutableList()

    override fun openReader(reader: Reader, openingType: OpeningType) {
        throw UnsupportedOperationException("No GATT session to open " + (reader as FoundReader).address)
    }
}
