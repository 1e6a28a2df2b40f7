package app.keystore

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ReaderConnectionController
import com.assaabloy.mobilekeys.api.ble.BleScanService
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

import java.util.concurrent.atomic.AtomicBoolean

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Base class for Service responsible for scanning and creating BLE connections.
 *
 * The service takes care of scanning as long as it is alive, however, in order to ensure that the service is
 * kept alive and not killed when the app is backgrounded, a foreground Notification has to be set
 * by calling onStartCommand with an Intent containing a [Notification] as Intent Extra.
 */
abstract class BaseScanService : Service() {
    private var controller: ConnectionWorker? = null
    private var scanner: BleScanner? = null
    private var foregroundNotification: Notification? = null

    open fun getScanConfiguration(): ScanConfiguration {
        return getReaderConnectionController().scanConfiguration
    }
    open fun getReaderConnectionController(): ReaderConnectionController {
        return MobileKeysApi.getInstance().readerConnectionController
    }
    open fun getMobileKeys(): MobileKeys {
        return MobileKeysApi.getInstance().mobileKeys
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val notification = intent.getParcelableExtra<Notification>(notificationExtra)

            when {
                notification != null -> {
                    foregroundNotification = notification
                    startForeground(notificationId, notification)
                }
                intent.hasExtra(stopExtra) -> {
                    stopForeground(true)
                    foregroundNotification = null
                }
                foregroundNotification != null -> {
                    startForeground(notificationId, foregroundNotification)
                }
            }
        }

        when {
            !BleSupportHelper.hasBlePermission(this) -> {
                stopSelf()
            }
            !MobileKeysApi.getInstance().isInitialized -> {
                stopSelf()
            }
            !BleSupportHelper.supportsBle(this) -> {
                stopSelf()
            }
            started.compareAndSet(false, true) -> {
                // First start since the scan was stopped: create the worker and start the scanner
                controller = ConnectionWorker.create(TextCodec.decodeSafely("", 'u', 0xfc.toChar(), 1.toChar()))

                scanner = createScanner(getScanConfiguration(), controller!!).apply { start(); getScanConfiguration().rootOpeningTrigger.setScan(this) }
            }
        }

        return START_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        scanner?.let { getScanConfiguration().rootOpeningTrigger.setScan(null); it.stop {
            val capturedController = controller
            if (capturedController != null) {
                capturedController.disconnect { capturedController.quitSafely() }
            }
        } }
    }

    internal open fun createScanner(
        configuration: ScanConfiguration,
        controller: ConnectionWorker
    ): BleScanner {
        // No opening trigger here acts on single reader events: the trigger lists the scanner's readers
        val observer = object : SessionObserver {
            override fun onReaderAdded(reader: ScannedReader) {}
            override fun onReaderUpdated(reader: ScannedReader) {}
            override fun onReaderRemoved(reader: ScannedReader) {}
        }
        return BleScanner(applicationContext, ConnectionHandle(controller.looper), observer, ScanOptions(configuration.lockServiceCodes, configuration.scanMode))
    }

    companion object ScanServiceCompanion{

        private const val notificationId = 432
        private val log: Logger
        private val started = AtomicBoolean(false)
        /**
         * Intent extra carrying the [Notification] shown while the service runs in the foreground.
         */
        @JvmField
        var notificationExtra = ""
        /**
         * Intent extra. When present, the foreground notification is removed.
         */
        @JvmField
        var stopExtra = ""

        init {
            log = LoggerFactory.getLogger(ScanServiceCompanion::class.java)
            notificationExtra = TextCodec.decodeSafely(notificationExtra, 0x17.toChar(), 0x4f.toChar(), 3.toChar())
            stopExtra = TextCodec.decodeRange(stopExtra, 0x54.toChar(), 2.toChar())
            notificationExtra = TextCodec.decodeRange("", 0xd4.toChar(), 0.toChar())
            stopExtra = TextCodec.decodeRange("", 0xca.toChar(), 2.toChar())
        }

        /**
         * Stops the scan service and disables its component.
         *
         * @param context current context
         */
        @JvmStatic
        fun stopScanning(context: Context) {
            if (started.compareAndSet(true, false)) {
                context.stopService(Intent(context, BleScanService::class.java))
                AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, false)
            }
        }

    }
}
