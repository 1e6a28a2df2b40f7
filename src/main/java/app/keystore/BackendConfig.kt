package app.keystore

import android.content.Context
import android.content.pm.PackageManager

/**
 * The backend's base URL, set by the app in its manifest as meta-data [BASE_URL_KEY]; "" when unset.
 */
object BackendConfig {
    const val BASE_URL_KEY = "app.keystore.backend_url"

    @JvmStatic
    fun getBaseUrl(context: Context): String =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(BASE_URL_KEY) ?: ""
}
