/* Stand-in for the SDK's BleScanService, which no registry serves: the scan service an app declares. */
package com.assaabloy.mobilekeys.api.ble

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.os.Build
import app.keystore.BaseScanService
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil

open class BleScanService : BaseScanService() {
    companion object {
        @JvmStatic
        fun startScanning(context: Context) {
            AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, true)
            context.startService(Intent(context, BleScanService::class.java))
        }

        @JvmStatic
        fun startForegroundScanning(context: Context, notification: Notification) {
            AndroidComponentUtil.toggleComponent(context, BleScanService::class.java, true)
            val intent = Intent(context, BleScanService::class.java).putExtra(BaseScanService.notificationExtra, notification)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stopScanning(context: Context) = BaseScanService.stopScanning(context)
    }
}
