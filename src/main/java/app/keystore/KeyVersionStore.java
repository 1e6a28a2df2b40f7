package app.keystore;

import android.content.SharedPreferences;

import util.ReflectionNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class KeyVersionStore {
    private static final String defaultPrefix = StringCodec.decode("", '\u0080', '\0');

    private final String prefix;
    private final SharedPreferences preferences;

    public KeyVersionStore(String prefix, SharedPreferences preferences) {
        this.prefix = prefix;
        this.preferences = preferences;
    }

    public boolean updateStoredValue(int deviceKeyVersion) {
        try {
            String key = StringCodec.decode("", '\u00eb', '\0');
            // SharedPreferences methods are looked up by their encoded names
            Method getter = SharedPreferences.class
                    .getMethod(ReflectionNames.decode("", '\u00d6', '\u0001'), String.class, String.class);
            Object stored;
            try {
                stored = getter.invoke(preferences, key, "");
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String storedValue = (String) stored;

            String newValue = buildValue(deviceKeyVersion);

            if (!storedValue.equals(newValue)) {
                Method editMethod = SharedPreferences.class
                        .getMethod(ReflectionNames.decode("", '\u0017', '\0'));
                Object editor;
                try {
                    editor = editMethod.invoke(preferences);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                ((SharedPreferences.Editor) editor)
                        .putString(StringCodec.decodeWithOffset("", '2', '\u00cb', '\u0003'), newValue).commit();
                return true;
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private String buildValue(int deviceKeyVersion) {
        return prefix + '|' + deviceKeyVersion;
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
