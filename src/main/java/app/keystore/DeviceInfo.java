package app.keystore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import strings.ReflectionNames;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressLint("ApplySharedPref")
public class DeviceInfo implements DeviceInfoProvider {

    private final Context context;
    private long startTime = SystemClock.elapsedRealtime();
    private static boolean initialized = false;

    public static final String keyAlpha;
    public static final String keyBravo;
    public static final String keyCharlie;
    public static final String keyDelta;
    public static final String keyEcho;
    public static final String keyFoxtrot;
    public static final String keyGolf;
    public static final String keyHotel;
    public static final String keyIndia;
    public static final String keyJuliet;
    public static final String keyKilo;
    private static final String keyLima;

    private static final Logger log = LoggerFactory.getLogger(DeviceInfo.class);

    public DeviceInfo(Context context) {
        this.context = context;
        if (!initialized) {
            migrateLegacyPrefs();
            initialized = true;
        }
        ensureSetup();
    }

    static {
        keyAlpha = TextCodec.decodeRange("", '\f', '\u0000');
        keyBravo = TextCodec.decodeRange("", '¼', '\u0002');
        keyCharlie = TextCodec.decodeRange("", 'Z', '\u0003');
        keyDelta = TextCodec.decodeSafely("", 'Î', '°', '\u0002');
        keyEcho = TextCodec.decodeSafely("", '·', 'N', '\u0003');
        keyFoxtrot = TextCodec.decodeSafely("", '3', '\u000b', '\u0001');
        keyGolf = TextCodec.decodeSafely("", '#', 'æ', '\u0002');
        keyHotel = TextCodec.decodeRange("", '8', '\u0003');
        keyIndia = TextCodec.decodeSafely("", '3', 'ë', '\u0001');
        keyJuliet = TextCodec.decodeSafely("", '\u001c', '²', '\u0003');
        keyKilo = TextCodec.decodeSafely("", '³', '\u0006', '\u0003');
        keyLima = TextCodec.decodeRange("", 'Ó', '\u0002');
    }

    @Override
    public String getOsVersion() { return TextCodec.decodeRange("", 'b', '\u0004') + Build.VERSION.RELEASE; }

    @Override
    public String getOsName() { return TextCodec.decodeRange("", '¯', '\u0002'); }

    @Override
    public boolean supportsBle() { return BleSupportHelper.supportsBle(context); }

    @Override
    public boolean hasRequiredFeature() { return context.getPackageManager().hasSystemFeature(TextCodec.decodeSafely("", '#', '%', '\u0002')); }

    @Override
    public String getPackageVersion() {
        try { return context.getPackageManager().getPackageInfo(TextCodec.decodeRange("", '\b', '\u0004'), 0).versionName; }
        catch (PackageManager.NameNotFoundException e) { return TextCodec.decodeSafely("", 'F', '>', '\u0002'); }
    }

    @Override
    public String getManufacturer() { return Build.MANUFACTURER; }

    @Override
    public String getModel() { return Build.MODEL; }

    @Override
    public String getSimOperatorName() {
        TelephonyManager telMgr;
        if ((telMgr = (TelephonyManager) context.getSystemService(TextCodec.decodeRange("", 'Ý', '\u0004'))) != null && !telMgr.getSimOperatorName().isEmpty())
            return telMgr.getSimOperatorName();
        return TextCodec.decodeSafely("", 'C', '¢', '\u0003');
    }

    // Preference methods are looked up by name at runtime.
    @Override
    public void setLastTime(long timeMillis) {
        try {
            SharedPreferences prefs = getPreferences();
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decode("", 'O', '\u0002'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) method.invoke(prefs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putLong(TextCodec.decodeSafely("", '¶', '¡', '\u0003'), timeMillis).commit();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public long getLastTime() {
        return getPreferences()
                .getLong(TextCodec.decodeSafely("", '\u0015', 'ª', '\u0000'), -1);
    }

    @Override
    public String getClientType() { return TextCodec.decodeRange("", 'i', '\u0003'); }

    @Override
    public void ensureSetup() {
        if (!SetupManager.setupDone && SetupManager.canRunSetup(context)) SetupManager.runSetup();
    }

    @Override
    public boolean isSetupDone() {
        return SetupManager.setupDone;
    }

    @Override
    public boolean isNfcEnabled() {
        NfcManager nfcManager;
        if ((nfcManager = (NfcManager) context.getSystemService(TextCodec.decodeRange("", '~', '\u0003'))) != null) {
            NfcAdapter nfcAdapter;
            if ((nfcAdapter = nfcManager.getDefaultAdapter()) != null && nfcAdapter.isEnabled())
                return true;
        }
        return false;
    }

    @Override
    public boolean isHceEnabled() {
        return AndroidComponentUtil.isComponentEnabled(context, HceService.class);
    }

    @Override
    public void putSerial(String serial) {
        try {
            SharedPreferences prefs = getPreferences();
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decodeWithKey("", 'f', '\u00c2', '\u0000'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) method.invoke(prefs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putString(TextCodec.decodeSafely("", '9', '\u0084', '\u0001'), serial).commit();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getSerial() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences prefs = getPreferences();
            String key = TextCodec.decodeRange("", 's', '\u0005');
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decode("", '\u00d7', '\u0004'),
                    String.class, String.class);
            try {
                return (String) method.invoke(prefs, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public long getTimeFor(String key) {
        return getPreferences().getLong(keyFor(key), -1);
    }

    @Override
    public void setTimeFor(String key, long timeMillis) {
        try {
            SharedPreferences prefs = getPreferences();
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decode("", '\u000e', '\u0001'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) method.invoke(prefs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putLong(keyFor(key), timeMillis).commit();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getAltSerial() throws IllegalAccessException, NoSuchMethodException {
        try {
            SharedPreferences prefs = getPreferences();
            String key = TextCodec.decodeRange("", '»', '\u0000');
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decodeWithKey("", '>', '\u0007', '\u0003'),
                    String.class, String.class);
            try {
                return (String) method.invoke(prefs, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void putAltSerial(String serial) {
        try {
            SharedPreferences prefs = getPreferences();
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decode("", '\u0098', '\u0003'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) method.invoke(prefs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putString(TextCodec.decodeRange("", '¸', '\u0004'), serial)
                    .commit();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String getStoredId() {
        try {
            SharedPreferences prefs = getPreferences();
            String key = TextCodec.decodeRange("", '\u001d', '\u0004');
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decodeWithKey("", '\u00ff', '\u0098', '\u0001'),
                    String.class, String.class);
            try {
                return (String) method.invoke(prefs, key, null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public String createId() {
        try {
            Method method = UUID.class.getMethod(ReflectionNames.decodeWithKey("", '\n', '\b', '\u0000'));
            UUID uuid;
            try {
                uuid = (UUID) method.invoke(null, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String id = uuid.toString();
            SharedPreferences prefs = getPreferences();
            method = SharedPreferences.class.getMethod(ReflectionNames.decodeWithKey("", '$', '\u00ac', '\u0002'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) method.invoke(prefs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putString(TextCodec.decodeRange("", '\f', '\u0002'), id).commit();
            return id;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean getFlag() { return
            getPreferences().getBoolean(TextCodec.decodeRange("", '¦', '\u0003'),
                    false);
    }

    @Override
    public void setFlag(boolean value) {
        try {
            SharedPreferences prefs = getPreferences();
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decode("", ' ', '\u0003'));
            SharedPreferences.Editor editor;
            try {
                editor = (SharedPreferences.Editor) method.invoke(prefs);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            editor.putBoolean(TextCodec.decodeRange("", '=', '\u0002'), value)
                    .commit();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public long getElapsedSinceStart() {
        return SystemClock.elapsedRealtime() - startTime;
    }

    private SharedPreferences getPreferences() {
        try {
            String name = TextCodec.decodeRange("", 'o', '\u0002');
            Method method = Context.class.getMethod(ReflectionNames.decodeWithKey("", '\u0017', '\u0080', '\u0000'),
                    String.class, int.class);
            try {
                return (SharedPreferences) method.invoke(context, name, Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static SharedPreferences openPreferences(Context context) {
        try {
            String name = TextCodec.decodeSafely("", '+', 'Å', '\u0002');
            Method method = Context.class.getMethod(ReflectionNames.decode("", 'p', '\u0003'),
                    String.class, int.class);
            try {
                return (SharedPreferences) method.invoke(context, name, Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private String keyFor(String key) {
        return key + TextCodec.decodeRange("", 'Ð', '\u0005');
    }

    // Copies values from older preference files into the current one, then clears and deletes the old files.
    private void migrateLegacyPrefs() {
        try {
            String devicePrefsName = TextCodec.decodeSafely("", '¬', '\u0092', '\u0001');
            Method method = Context.class.getMethod(ReflectionNames.decode("", '\u00e0', '\u0001'),
                    String.class, int.class);
            SharedPreferences devicePrefs;
            try {
                devicePrefs = (SharedPreferences) method.invoke(context, devicePrefsName, Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (devicePrefs.contains(TextCodec.decodeRange("", '\'', '\u0003'))) {
                SharedPreferences prefs = getPreferences();
                method = SharedPreferences.class.getMethod(ReflectionNames.decodeWithKey("", '\u00f6', '\u00a7', '\u0003'));
                SharedPreferences.Editor editor;
                try {
                    editor = (SharedPreferences.Editor) method.invoke(prefs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String flagKey = TextCodec.decodeRange("", '\u0096', '\u0000');
                String oldName = TextCodec.decodeRange("", '\"', '\u0000');
                method = Context.class.getMethod(ReflectionNames.decodeWithKey("", '\u00eb', '\u0001', '\u0002'),
                        String.class, int.class);
                SharedPreferences oldPrefs;
                try {
                    oldPrefs = (SharedPreferences) method.invoke(context, oldName, Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                editor.putBoolean(flagKey,
                        oldPrefs.getBoolean(TextCodec.decodeSafely("", '[', 'Æ', '\u0002'), false)).commit();
                String clearedName = TextCodec.decodeSafely("", '>', '\u008e', '\u0000');
                method = Context.class.getMethod(ReflectionNames.decode("", '\u00fd', '\u0002'),
                        String.class, int.class);
                SharedPreferences clearedPrefs;
                try {
                    clearedPrefs = (SharedPreferences) method.invoke(context, clearedName, Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                method = SharedPreferences.class.getMethod(ReflectionNames.decode("", '\u00cf', '\u0004'));
                SharedPreferences.Editor clearedEditor;
                try {
                    clearedEditor = (SharedPreferences.Editor) method.invoke(clearedPrefs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                clearedEditor.clear().commit();
                deleteLegacyFile(TextCodec.decodeSafely("", '¶', 'T', '\u0002'));
            }

            String legacyPrefsName = TextCodec.decodeSafely("", 'ç', '\f', '\u0000');
            method = Context.class.getMethod(ReflectionNames.decode("", 'p', '\u0000'),
                    String.class, int.class);
            SharedPreferences legacyPrefs;
            try {
                legacyPrefs = (SharedPreferences) method.invoke(context, legacyPrefsName, Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (legacyPrefs.contains(TextCodec.decodeRange("", 'Ð', '\u0003'))) {
                SharedPreferences prefs = getPreferences();
                method = SharedPreferences.class.getMethod(ReflectionNames.decode("", 'M', '\u0001'));
                SharedPreferences.Editor editor;
                try {
                    editor = (SharedPreferences.Editor) method.invoke(prefs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String timeKey = TextCodec.decodeSafely("", '¡', '\u008d', '\u0000');
                String oldName = TextCodec.decodeRange("", '\u0014', '\u0003');
                method = Context.class.getMethod(ReflectionNames.decode("", '\u0006', '\u0005'),
                        String.class, int.class);
                SharedPreferences oldPrefs;
                try {
                    oldPrefs = (SharedPreferences) method.invoke(context, oldName, Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                editor.putLong(timeKey,
                        oldPrefs.getLong(TextCodec.decodeSafely("", '1', 'ÿ', '\u0001'), -1)).commit();
                String clearedName = TextCodec.decodeSafely("", 'Z', 'Ä', '\u0001');
                method = Context.class.getMethod(ReflectionNames.decode("", 'U', '\u0001'),
                        String.class, int.class);
                SharedPreferences clearedPrefs;
                try {
                    clearedPrefs = (SharedPreferences) method.invoke(context, clearedName, Context.MODE_PRIVATE);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                method = SharedPreferences.class.getMethod(ReflectionNames.decodeWithKey("", '\u00d3', '\u00f9', '\u0001'));
                SharedPreferences.Editor clearedEditor;
                try {
                    clearedEditor = (SharedPreferences.Editor) method.invoke(clearedPrefs);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                clearedEditor.clear().commit();
                deleteLegacyFile(TextCodec.decodeRange("", '\f', '\u0005'));
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private void deleteLegacyFile(String suffix) {
        String path = context.getFilesDir().getParent() + File.separator + TextCodec.decodeRange("", 'E', '\u0001');
        File prefsFile = new File(path, suffix + TextCodec.decodeRange("", '\u0093', '\u0002'));
        if (prefsFile.exists() && !prefsFile.delete()) {
            prefsFile.getAbsolutePath();
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
