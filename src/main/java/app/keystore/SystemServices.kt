@file:JvmName("SystemServices")

package app.keystore

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.DownloadManager
import android.app.KeyguardManager
import android.app.NotificationManager
import android.app.SearchManager
import android.app.UiModeManager
import android.app.job.JobScheduler
import android.app.usage.NetworkStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaRouter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.os.Vibrator
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import app.keystore.cmccmm
import java.net.UnknownServiceException

fun runInBackground(function: (() -> Unit)) {
    BackgroundTask(function).execute()
}

@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any>obtainSystemService(context: Context): T =
    when (T::class) {
        PowerManager::class  -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", 'Q', 'J', '\u0003'))
        WindowManager::class -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00e1', '\u0005'))
        LayoutInflater::class   -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '\u0003', '1', '\u0003'))
        ActivityManager::class  -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '\u00f7', '\u00d8', '\u0002'))
        AlarmManager::class     -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '\u000c', 'd', '\u0001'))
        NotificationManager::class   -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '\u00ad', '~', '\u0003'))
        KeyguardManager::class       -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u0099', '\u0001'))
        LocationManager::class       -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00ef', '\u0003'))
        SearchManager::class         -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u001e', '\u0005'))
        Vibrator::class              -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '=', '\u0004'))
        ConnectivityManager::class   -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00ef', '\u0003'))
        WifiManager::class           -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '*', '\u00ae', '\u0002'))
        AudioManager::class          -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '8', '\u0003'))
        MediaRouter::class           -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00bd', '\u0002'))
        TelephonyManager::class      -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '\u00b0', '=', '\u0001'))
        InputMethodManager::class    -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '*', '\u0017', '\u0000'))
        UiModeManager::class         -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", 'y', '\u0005'))
        DownloadManager::class       -> context.applicationContext.getSystemService(cmccmm.b042604260426ЦЦ0426Ц("", '\u00c1', '\u0091', '\u0002'))
        BluetoothManager::class      -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u00d7', '\u0004'))
        BatteryManager::class        -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '/', '\u0005'))
        JobScheduler::class          -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u008c', '\u0005'))
        SubscriptionManager::class   -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", '\u000b', '\u0005'))
        NetworkStatsManager::class   -> context.applicationContext.getSystemService(cmccmm.b0426Ц0426ЦЦ0426Ц("", 'D', '\u0000'))
        else -> throw UnknownServiceException(T::class.simpleName!!)
    } as T
