/* Stand-in for the SDK's BleSupportHelper, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.keystore.PermissionUtil;

public final class BleSupportHelper {

    private BleSupportHelper() {
    }

    public static boolean supportsBle(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static boolean hasBlePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH_SCAN)
                    && PermissionUtil.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT);
        }
        return PermissionUtil.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
