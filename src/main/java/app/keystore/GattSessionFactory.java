/*
 * Builds a BleGattServer session from the given handle, context, listener and config on Lollipop
 * or newer platforms, and throws IllegalStateException on any older one.
 */
package app.keystore;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;

public class GattSessionFactory {

	public GattSessionBase createSession(ConnectionHandle handle, Context context, ServerListener listener, ServerConfig config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new BleGattServer(handle, context, listener, config);
        } else {
            // Reflection picks a Build.VERSION_CODES field by an index derived from SDK_INT, and
            // its name is formatted into the exception message.
            final Field[] fields = Build.VERSION_CODES.class.getFields();
            final String codeName = fields[Build.VERSION.SDK_INT + 1].getName();
            throw new IllegalStateException(String.format(StringDecoder.decodeRange("", 't', (char) 3), codeName));

        }
    }
}
