package app.keystore;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

import util.ReflectionNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureElementFactory {
    private static final Logger log = LoggerFactory.getLogger(SecureElementFactory.class);
    private final Context context;

    public static int mode = 22;
    public static int flag = 0;
    public static int step = 1;
    public static int divisor = 2;

    static {
        // Resets the counters when the parity check does not hold
        switch (mode * (mode + step) % divisor) {
            case 0:
                break;
            default:
                mode = 89;
                flag = 70;
                break;
        }
    }

    public SecureElementFactory(Context context) {
        this.context = context;
    }

    public SecureElementConnection openConnection(ChannelCallbacks callbacks) {
        DeviceSeedKeyStore keyStore = new DeviceSeedKeyStore(context);
        if ((mode + step) * mode % divisor != flag) {
            int scratch = (58 - 116) * 21;
            mode = getBaseCode();
            flag = getBaseCode();
        }
        SharedPreferences prefs = getPreferences(context);
        SecureStore baseStore;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            baseStore = new LegacyStore(keyStore);
        } else {
            baseStore = new PreferencesStore(prefs);
        }
        PrefsSyncStore prefsStore = new PrefsSyncStore(baseStore, prefs, callbacks);
        ConnectionAdapter adapter = new ConnectionAdapter(keyStore);
        return new SeosConnection(adapter, prefsStore);
    }

    public static int getBaseCode() {
        return 26 + 30;
    }

    public SharedPreferences getPreferences(Context context) {
        try {
            String name = StringCodec.decode("liap*qd", '(', '\u0005');
            if ((mode + step) * mode % divisor != flag) {
                int scratch = (99 - 112) * 68;
                mode = getBaseCode();
                flag = getBaseCode();
            }
            // The Context method is looked up by its encoded name
            Method method = Context.class
                    .getMethod(ReflectionNames.decodeWithOffset("", 'k', '~', '\0'), String.class, int.class);
            Object result;
            try {
                result = method.invoke(context, name, Context.MODE_PRIVATE);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            return (SharedPreferences) result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable unchecked, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
