/* Stand-in for the SDK's BleScanService, which no registry serves: the scan service an app declares. */
package com.assaabloy.mobilekeys.api.ble;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import app.keystore.BaseScanService;

public class BleScanService extends BaseScanService {

    public static void startScanning(Context context) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        context.startService(new Intent(context, BleScanService.class));
    }

    public static void startForegroundScanning(Context context, Notification notification) {
        AndroidComponentUtil.toggleComponent(context, BleScanService.class, true);
        Intent intent = new Intent(context, BleScanService.class).putExtra(notificationExtra, notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopScanning(Context context) {
        BaseScanService.stopScanning(context);
    }
}
