/*
 * Implements the reader connection controller mostly by forwarding: reader listing and opening go
 * to the scan configuration's root opening trigger, while network parameters and URL openings go
 * to the network reader controller. Scanning and component toggles go to static helpers on the
 * scan service, HCE service and NFC tag activity. Starting a scan throws unless background
 * scanning is allowed, then retries startup on a shared main handler until the process is
 * foreground. Stopping clears that handler first, so a retry queued earlier does not start the
 * service after the stop.
 */
package app.keystore

import android.app.ActivityManager
import android.app.Notification
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Process
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException
import com.assaabloy.mobilekeys.api.hce.HceService
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController
import com.assaabloy.mobilekeys.api.network.NfcTagNetworkReaderActivity
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class BleReaderController(
    context: Context, 
    private val scanConfig: ScanConfiguration, 
    private val nfcConfig: NfcParameters, 
    private val networkController: NetworkReaderController
) : ReaderConnectionController {

    private val logger: Logger = LoggerFactory.getLogger(BleReaderController::class.java)
    /**
     * The application context is kept so the controller does not hold an activity or service
     * context passed in.
     */
    private val appContext = context.applicationContext
    
    /**
     * Created on first use; every retry is posted here, so one removeCallbacksAndMessages(null)
     * cancels all pending retries.
     */
    private val mainHandler: Handler by lazy { Handler() }

    override fun getScanConfiguration(): ScanConfiguration {
        return scanConfig
    }

    override fun getNfcParameters(): NfcParameters {
        return nfcConfig
    }

    override fun getNetworkParameters(): NetworkParameters {
        return networkController.networkConfiguration()
    }

    override fun isScanning(): Boolean {
        // Reports only whether the scan service is running, not whether it runs in the foreground.
        return AndroidComponentUtil.isServiceRunning(appContext, BleScanService::class.java)
    }

    // --- BLE Trigger Management ---

    override fun countReaders(): Int {
        // Counts by building the full reader list from the trigger.
        return scanConfig.rootOpeningTrigger.listReaders().size
    }

    override fun listReaders(): MutableList<Reader> {
        return scanConfig.rootOpeningTrigger.listReaders()
    }

    override fun openReader(reader: Reader, openingType: OpeningType) {
        scanConfig.rootOpeningTrigger.openReader(reader, openingType)
    }

    // --- Scanning Service Lifecycle ---

    override fun startScanning() {
        if (!scanConfig.allowBackgroundScanning()) {
            // This throws before the handler is cleared, so retries from an earlier call stay
            // queued.
            throw ServiceNotInForegroundException(cmccmm.b042604260426ЦЦ0426Ц("", '\u00e1', 'd', '\u0003'))
        }
        
        // Drops retries from an earlier call so two retry chains never run at once.
        mainHandler.removeCallbacksAndMessages(null)
        // One immediate check plus three retries gives at most four foreground checks over about
        // 600 ms.
        scanWithRetry(3)
    }

    override fun startForegroundScanning(notification: Notification?) {
        // A null notification is rejected before the service is touched.
        val requiredNotif = notification ?: throw IllegalArgumentException(cmccmm.b042604260426ЦЦ0426Ц("", '\u0002', '<', '\u0001'))
        BleScanService.startForegroundScanning(appContext, requiredNotif)
    }

    override fun stopScanning() {
        mainHandler.removeCallbacksAndMessages(null)
        BleScanService.stopScanning(appContext)
    }

    /**
     * Starts the scan service once the app is in the foreground, retrying every 200 ms
     * until the attempts run out.
     */
    private fun scanWithRetry(maxAttempts: Int) {
        // When the process is foreground, the service starts at once and no retry is posted.
        if (isAppForeground()) {
            BleScanService.startScanning(appContext)
            return
        }

        // With 3, a process that never reaches the foreground is checked at 0, 200, 400 and 600
        // ms; the chain then stops without starting the service or reporting anything.
        if (maxAttempts > 0) {
            mainHandler.postDelayed({
                scanWithRetry(maxAttempts - 1)
            }, 200)
        }
    }

    /**
     * Whether this process is currently running with foreground importance.
     */
    private fun isAppForeground(): Boolean {
        // A null process list counts as not foreground.
        val processes = (appContext.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", 'Q', 'o', '\u0001')) as ActivityManager)
            .runningAppProcesses ?: return false
        
        val myPid = Process.myPid()
        // If this process's pid is absent from the list, it is also treated as not foreground.
        val currentProcess = processes.firstOrNull { it.pid == myPid } ?: return false
        
        // Lower importance values mean higher priority, so foreground importance and any lower
        // value pass.
        return currentProcess.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
    }

    // --- Feature Toggles (HCE & NFC) ---

    override fun enableHce() {
        // Below KitKat, enabling and disabling HCE do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, true)
        }
    }

    override fun disableHce() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AndroidComponentUtil.toggleComponent(appContext, HceService::class.java, false)
        }
    }

    override fun enableNetworkOpeningsViaNfc() {
        // The flag is set through the activity class rather than through this controller.
        NfcTagNetworkReaderActivity.setEnabled(true)
    }

    override fun disableNetworkOpeningsViaNfc() {
        NfcTagNetworkReaderActivity.setEnabled(false)
    }

    // --- Network Reader ---

    override fun openNetworkReader(url: String) {
        // The string is only parsed into a Uri here; this method does no other checking.
        networkController.openNetworkReader(Uri.parse(url))
    }

    fun getNetworkReaderController(): NetworkReaderController {
        return this.networkController
    }
}
