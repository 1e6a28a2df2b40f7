package app.keystore

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import com.assaabloy.mobilekeys.api.ble.ScanMode

/**
 * How the BLE scan runs: the profiles it filters on (by lock service code), its [ScanMode], how much one
 * reading moves a reader's rssi and how long (ms) a reader not seen again stays listed.
 */
class ScanOptions @JvmOverloads constructor(
    private val lockServiceCodes: Map<Int, ProfileDescriptor> = emptyMap(),
    private val scanMode: ScanMode = ScanMode.OPTIMIZE_POWER_CONSUMPTION,
    private val rssiSensitivity: Int = 2,
    private val scanTimeout: Long = 10_000L,
    private val scanCleanupInterval: Long = 2_000L,
    private val defaultProfile: ProfileDescriptor = ProfileDescriptor(null, null, null, null)
) {
    fun lockServiceCodeUuids(): Map<Int, ProfileDescriptor> = lockServiceCodes
    fun scanFilterBuilder(): ScanFilter.Builder? = null
    fun scanSettings(): ScanSettings? = null
    fun scanMode(): ScanMode? = scanMode
    fun rssiSensitivity(): Int = rssiSensitivity
    fun scanTimeout(): Long = scanTimeout
    fun scanCleanupInterval(): Long = scanCleanupInterval
    fun defaultAdvertisementVendorData(): ProfileDescriptor = defaultProfile
}
