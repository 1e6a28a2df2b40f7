package app.keystore;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import codec.ReflectionNames;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.digests.MD5Digest;

/**
 * Derives a 16-byte key from a Settings.Secure value, values read by reflection and a
 * random seed kept in a private file.
 */
public class DeviceSeedKeyStore extends PaddedAesCipher{

    private static final String settingName = TextCodec.decodeRange("", ':', '\u001b', '\u0003');
    private final Context context;

    public DeviceSeedKeyStore(Context context) {
        this.context = context;
    }

    public byte[] getStoredSeed() {
        String secureSetting = readSecureSetting();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        while (stream.size() < 16){
            byte[] settingBytes = HexUtils.toBytes(secureSetting);
            if (settingBytes.length == 0) break;

            stream.write(settingBytes, 0, settingBytes.length);
        }

        // ensure do not read excess bytes
        return Arrays.copyOf(stream.toByteArray(), 16);
    }

    public String readSecureSetting() {
        try {
            String result;

            ContentResolver contentResolver = context.getContentResolver();
            String settingKey = TextCodec.decodeSafely("", '\u00e6', '\0');

            Method settingGetter = Settings.Secure.class.getMethod(ReflectionNames.decode("", ',', '\u0005'), ContentResolver.class,
                    String.class);

            try {
                result = (String) settingGetter.invoke(null, contentResolver, settingKey);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            if (result.length() % 2 != 0) {
                StringBuilder sb = new StringBuilder(TextCodec.decodeSafely("", ']', '\0'));

                // odd-length values get a prefix before use
                result = sb.append(result).toString();
            }

            return result;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public byte[] readKeyFromFile() {
        byte[] result = null;
        FileInputStream in = null;

        try {
            in = context.openFileInput(TextCodec.decodeRange("", '\u00eb', '\u000b', '\u0002'));

            result = new byte[16];

            if (in.read(result) != result.length) {

                throw new IOException(TextCodec.decodeSafely("", '&', '\u0004'));
            }
        } catch (FileNotFoundException e) {
            SecureRandom random = new SecureRandom();

            result = new byte[16];
            random.nextBytes(result);

            writeKeyFile(result);

        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {

                }
            }
        }

        return result;
    }

    private void writeKeyFile(byte[] key) {
        FileOutputStream out = null;

        try {
            out = context.openFileOutput(TextCodec.decodeRange("", '\u00cd', 'F', '\u0002'), 0);
            out.write(key);

        } catch (IOException e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {

                }
            }
        }
    }

    public byte[] deriveKeyFromDoubles() {
        try {
            Class<?> firstClass = Class.forName(TextCodec.decodeSafely("", '/', '\u0005'));

            Double firstValue = (Double) firstClass.getDeclaredField(TextCodec.decodeSafely("", '\u0098', '\u0004')).get(null);

            Double secondValue = (Double) Class.forName(TextCodec.decodeSafely("", '\u0092', '\0'))
                    .getDeclaredField(TextCodec.decodeSafely("", '\u008f', '\0')).get(null);

            long firstLongBits = Double.doubleToRawLongBits(firstValue);
            double maskedValue = Double.longBitsToDouble(firstLongBits ^ Double.doubleToRawLongBits(secondValue));

            ByteBuffer buffer = ByteBuffer.allocate(32);

            while (buffer.position() < 16) {
                buffer.putDouble(firstValue).putDouble(maskedValue);
            }

            Class<?> targetClass = Class.forName(TextCodec.decodeSafely("", '\u00b7', '\0'));
            String methodName = TextCodec.decodeSafely("", '\f', '\0');

            Method bufferMethod = targetClass.getMethod(methodName, Class.forName(TextCodec.decodeSafely("", 'K', '\u0003')));
            Object[] os = new Object[1];
            Field argumentField = Class.forName(TextCodec.decodeSafely("", 'l', '\0'))
                    .getField(TextCodec.decodeSafely("", '\u00cb', '\u0001'));
            os[0] = argumentField.get(null);

            bufferMethod.invoke(buffer, os);
            return Arrays.copyOf(buffer.array(), 16);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
        }
    }

    @Override
    public byte[] getKey() {
        try {
            Method sessionMethod = SecurityCheck.class
                    .getMethod(ReflectionNames.decode("", '\u00f2', '\0'));

            try {
                sessionMethod.invoke(null);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            byte[] key;

            MD5Digest digest = new MD5Digest();

            digest.update(getStoredSeed(), 0, 16);
            digest.update(deriveKeyFromDoubles(), 0, 16);
            digest.update(readKeyFromFile(), 0, 16);

            key = new byte[16];
            digest.doFinal(key, 0);

            return key;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void wipeKey() {
        context.deleteFile(TextCodec.decodeRange("", '\u00fc', '\u009e', '\0'));
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
