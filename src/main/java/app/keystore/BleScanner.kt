package app.keystore

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.ScanMode
import org.slf4j.LoggerFactory
import java.util.Collections
import java.util.TreeMap

/**
 * Runs a BLE scan that reports each advertisement with a corrected RSSI on the dispatcher, and
 * picks the scan mode from the options plus whether a reader is connected. GATT connect and
 * disconnect events flip that flag and re-evaluate the scan, and a 60-second expiry timer can
 * restart it.
 */
@TargetApi(24)
internal open class BleScanner(
    context: Context,
    handle: ConnectionHandle,
    callback: SessionObserver,
    options: ScanOptions
) : BaseScanner(context, handle, callback, options), GattListener, ExpiryListener<Any> {

    /**
     * Re-armed on every startScan and cancelled on every stop; its expiry reaches flush.
     */
    private val timer = ExpiryScheduler<Any>(handle, this, SCAN_TIMEOUT_MS)

    /**
     * True between onConnected and onDisconnected; under the power-saving option it switches the
     * mode between 1 and 0.
     */
    var supportedReaderNearby: Boolean = false
        private set

    /**
     * Mode of the last successful start; startScan compares against it to skip restarting a scan
     * that already runs in the same mode.
     */
    private var currentScanMode: Int = 0
    /**
     * Set only once a scan has been started, and needed to stop that same scan.
     */
    private var scanCallback: android.bluetooth.le.ScanCallback? = null

    private fun getLeScanner(): BluetoothLeScanner? {
        return bluetoothAdapter.bluetoothLeScanner
    }

    override fun isReadyToScan(): Boolean {
        return isAdapterEnabled() && !isScanRunning()
    }


    override fun stopScanning() {
        stopScan()
    }

    override fun stopScanQuietly() {
        timer.cancel()
        stopScan()
    }

    @Throws(SecurityException::class)
    override fun stopScan(): Boolean {
        timer.cancel()
        val callback = scanCallback
        if (callback != null) {
            val scanner = getLeScanner()
            if (scanner != null) {
                scanner.stopScan(callback)
                scanCallback = null
            }
        }
        return true
    }

    override fun startScan(): Boolean {
        // Restart the timer every time a scan is started
        timer.schedule()
        try {
            val scanMode = resolveScanMode(supportedReaderNearby)
            if (isScanRunning() && scanMode == currentScanMode) {
                currentScanMode
                return false
            }
            // Returns false when the adapter offers no LE scanner.
            val scanner = getLeScanner() ?: return false
            val serviceMap = scanOptions.lockServiceCodeUuids()
            serviceMap.keys
            scanMode
            // One builder is reused, so each build carries only the UUID set just before it; one
            // filter per service entry, and an empty map gives an empty filter list.
            val filterBuilder = scanOptions.scanFilterBuilder() ?: ScanFilter.Builder()
            val filters = ArrayList<ScanFilter>()
            val iterator = serviceMap.values.iterator()
            while (iterator.hasNext()) {
                filters.add(
                    filterBuilder.setServiceUuid(
                        ParcelUuid(iterator.next().uuid)
                    ).build()
                )
            }
            // Settings supplied by the options win; otherwise they are built from the resolved
            // mode.
            val settings = scanOptions.scanSettings()
                ?: buildScanSettings(scanMode).build()
            val cb = ScanResultCallback()
            scanCallback = cb
            scanner.startScan(filters, settings, cb)
            // Recorded only after the platform start call returns, so a thrown exception leaves
            // the previous mode in place.
            currentScanMode = scanMode
            return true
        } catch (se: SecurityException) {
            se.message
        } catch (e: Exception) {
            e.message
        }
        return false
    }


    override fun onDisconnected() {
        supportedReaderNearby = false
        updateScanState()
    }


    override fun onReady() {
    }

    override fun onFailed() {
    }


    override fun onConnected() {
        supportedReaderNearby = true
        updateScanState()
    }

    /**
     * Restarts the scan on expiry only while no reader is connected and the base class allows a
     * restart.
     */
    override fun flush(entries: Any?) {
        if (!supportedReaderNearby && isRestartAllowed()) {
            restartScan()
        }
    }

    fun getCurrentScanMode(): Int {
        return currentScanMode
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(BleScanner::class.java)

        private const val SCAN_TIMEOUT_MS = 60 * 1000L

        // Correction added to a reading, keyed by the RSSI bound the reading lies above
        private val rssiThresholds = TreeMap<Int, Int>().apply {
            put(-43, 10)
            put(-46, 9)
            put(-49, 8)
            put(-52, 7)
            put(-55, 6)
            put(-58, 5)
            put(-61, 4)
            put(-64, 3)
            put(-67, 2)
            put(-70, 1)
            put(Int.MIN_VALUE, 0)
        }

        /**
         * Sorts ascending by RSSI, weakest first, so -80 is placed before -50.
         */
        private val RSSI_COMPARATOR = java.util.Comparator<ScanResult> { a, b ->
            a.rssi - b.rssi
        }


        fun rssiCorrection(rssi: Int): Int {
            return rssiThresholds.lowerEntry(rssi).value
        }
    }
    /**
     * Delivers every match with no batching delay; open so the mode-based settings can be
     * overridden.
     */
    open fun buildScanSettings(scanMode: Int): android.bluetooth.le.ScanSettings.Builder {
        return android.bluetooth.le.ScanSettings.Builder()
            .setScanMode(scanMode)
            .setReportDelay(0L)
            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
    }

    /**
     * OPTIMIZE_PERFORMANCE always yields 2; OPTIMIZE_POWER_CONSUMPTION yields 1 with a reader
     * connected and 0 without; a missing or other option throws.
     */
    private fun resolveScanMode(enabled: Boolean): Int {
        val mode = scanOptions.scanMode()
        if (mode != null) {
            when (mode) {
                ScanMode.OPTIMIZE_PERFORMANCE -> {
                    return 2
                }

                ScanMode.OPTIMIZE_POWER_CONSUMPTION -> {
                    if (enabled) {
                        return 1
                    }
                    return 0
                }

                else -> {
                }
            }
        }
        throw UnsupportedOperationException(StringDecoder.decode("", '2', '\u0000'))
    }

    private inner class ScanResultCallback : android.bluetooth.le.ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // Work is moved off the scan callback onto the dispatcher, so the result is read and
            // forwarded there.
            class ScanDeviceTask : Runnable {
                override fun run() {
                    try {
                        val device = result.device
                        val correction = rssiCorrection(result.rssi)
                        val address = device.address
                        val adjustedRssi = result.rssi + correction
                        // A missing scan record becomes an empty array, and nanoseconds become
                        // milliseconds, e.g. 5,000,000,000 ns gives 5000.
                        val pb = PooledBuffer.obtain(
                            address,
                            adjustedRssi,
                            result.scanRecord?.bytes ?: ByteArray(0),
                            result.timestampNanos / 1000000L
                        )
                        dispatchBuffer(pb)
                        // The pooled buffer is recycled as soon as dispatchBuffer returns.
                        pb.recycle()
                    } catch (se: SecurityException) {
                        BleScanner.LOG
                        se.message
                    }
                }
            }

            dispatcher.post(ScanDeviceTask())
        }

        override fun onBatchScanResults(results: MutableList<ScanResult>) {
            BleScanner.LOG
            results.size
            // Sorting happens before posting, so the batch reaches the dispatcher weakest signal
            // first.
            Collections.sort(results, RSSI_COMPARATOR)
            for (result in results) {
                class ScanBatchTask : Runnable {
                    override fun run() {
                        try {
                            val device = result.device
                            val address = device.address
                            val correction = rssiCorrection(result.rssi)
                            val adjustedRssi = result.rssi + correction
                            val pb = PooledBuffer.obtain(
                                address,
                                adjustedRssi,
                                result.scanRecord?.bytes ?: ByteArray(0),
                                result.timestampNanos / 1000000L
                            )
                            dispatchBuffer(pb)
                            pb.recycle()
                        } catch (se: SecurityException) {
                            BleScanner.LOG
                            se.message
                        }
                    }
                }

                dispatcher.post(ScanBatchTask())
            }
        }

        override fun onScanFailed(errorCode: Int) {
            BleScanner.LOG
            errorCode
            // A failed start is handed to updateScanState so the base class can decide what to do
            // next.
            updateScanState()
        }
    }
}
