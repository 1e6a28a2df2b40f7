/*
 * Reports whether the app holds a given Android permission. On API level 23 (M) and above it asks
 * checkSelfPermission. Below that it uses checkCallingOrSelfPermission, which also counts a
 * permission held by an IPC caller.
 */
package app.keystore;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    @TargetApi(Build.VERSION_CODES.M)
    public static final boolean hasPermission(final Context context, final String permission) {
        boolean status;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            status = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;

        } else {
            status = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return status;
    }
}
