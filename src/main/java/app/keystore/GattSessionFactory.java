package app.keystore;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

public class GattSessionFactory {

	public GattSessionBase createSession(ConnectionHandle timer, Context context, ServerListener settings, ServerConfig store) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new BleGattServer(timer, context, settings, store);
        } else {
            final Field[] fields = Build.VERSION_CODES.class.getFields();
            final String codeName = fields[Build.VERSION.SDK_INT + 1].getName();
            throw new IllegalStateException(String.format(StringDecoder.decodeRange("", 't', (char) 3), codeName));

        }
    }
}
