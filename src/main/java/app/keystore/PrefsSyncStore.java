package app.keystore;

import static app.keystore.EncryptedBlock.Kind.PRIMARY;
import static app.keystore.EncryptedBlock.Kind.SECONDARY;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import names.ReflectionNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.Adler32;
import java.util.zip.Checksum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// not threadsafe!
public class PrefsSyncStore implements VaultStore {
    private static final Logger LOG = LoggerFactory.getLogger(PrefsSyncStore.class);
    private final SharedPreferences prefs;
    private final ChunkedStorageCipher codec;
    private final ChannelCallbacks callbacks;
    private long lastChecksum = 0;

    private static final Checksum CHECKSUM = new Adler32();

    public PrefsSyncStore(ChunkedStorageCipher codec, SharedPreferences prefs, ChannelCallbacks callbacks) {
        this.codec = codec;
        this.prefs = prefs;
        this.callbacks = callbacks;
    }

    @Override
    public StoredKeyData getStoredData() {
        try {
            Method method = SecurityCheck.class.getMethod(ReflectionNames.decodeName("", '}', '\u0004'));
            invoke(method, null);
            if (!hasRecord(prefs)) {
                return new StoredKeyData(null, null);
            }
            long start = SystemClock.elapsedRealtime();

            String key = TextCodec.decodeRange("", '\u00ce', '\u0005');
            method = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeNameKeyed("", '\u00c1', '\u00ee', '\u0003'), String.class, String.class);
            String keyId = (String) invoke(method, prefs, key, null);

            lastChecksum = prefs.getLong(TextCodec.decodeRange("", '|', '\u0001'), 0);

            key = TextCodec.decodeSafely("", 's', '#', '\u0001');
            method = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeNameKeyed("", 'J', '\u00c3', '\0'), String.class, String.class);
            String iv = (String) invoke(method, prefs, key, null);

            key = TextCodec.decodeSafely("", '\u00f5', ')', '\u0003');
            method = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeNameKeyed("", '\u00db', '\u00bd', '\u0002'), String.class, String.class);
            String ciphertext = (String) invoke(method, prefs, key, null);

            byte[][] blocks = codec.readChunks(new EncryptedBlock(iv, PRIMARY, ciphertext,
                    PRIMARY, keyId));
            if (stateSeed * (stateSeed + stateResidue) % stateModulus != 0) {
                stateSeed = getThree();
                stateResidue = getThree();
            }
            callbacks.onResult(new CodeEvent((int) (SystemClock.elapsedRealtime() - start)));

            key = TextCodec.decodeSafely("", '7', '\'', '\u0002');
            method = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeName("", 'a', '\u0005'), String.class, String.class);
            String seIv = (String) invoke(method, prefs, key, null);

            key = TextCodec.decodeSafely("", 's', '\u001d', '\u0001');
            method = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeName("", 'p', '\u0001'), String.class, String.class);
            String seCiphertext = (String) invoke(method, prefs, key, null);

            byte[] se = null;
            if (seIv != null) {
                se = codec.decryptBytes(new EncryptedBlock(
                        seIv, SECONDARY, seCiphertext, SECONDARY, keyId));
            }
            return new StoredKeyData(blocks, se);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public boolean storeBlocks(byte[][] blocks) {
        try {
            Method method = SecurityCheck.class.getMethod(
                    ReflectionNames.decodeNameKeyed("", '\u0085', '8', '\u0001'));
            invoke(method, null);
            long checksum = checksum(blocks);
            boolean changed = Long.compare(lastChecksum, checksum) != 0;
            if (changed) {
                writeRecord(blocks, checksum, prefs, codec, callbacks);
                lastChecksum = checksum;
                return true;
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void clear() {
        try {
            if (stateSeed * (stateSeed + stateResidue) % stateModulus != 0) {
                stateSeed = 8;
                stateStep = 74;
            }
            Method method = SharedPreferences.class.getMethod(ReflectionNames.decodeName("", '2', '\u0001'));
            ((SharedPreferences.Editor) invoke(method, prefs)).clear().commit();
            codec.wipe();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean writeRecord(byte[][] blocks, long checksum, SharedPreferences prefs, ChunkedStorageCipher codec, ChannelCallbacks callbacks) {
        try {
            String key = TextCodec.decodeRange("", '\u00b3', '\u0002');
            Method method = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeName("", '\n', '\u0004'), String.class, String.class);
            String keyId = (String) invoke(method, prefs, key, null);
            long start = SystemClock.elapsedRealtime();
            byte[] se = null;
            key = TextCodec.decodeSafely("", '\u00da', '\u00c6', '\u0003');
            method = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeNameKeyed("", '\u00b1', '\u00bd', '\0'), String.class, String.class);
            String seIv = (String) invoke(method, prefs, key, null);
            if (seIv != null) {
                key = TextCodec.decodeSafely("", '\u00f2', '\u00a4', '\u0001');
                method = SharedPreferences.class.getMethod(
                        ReflectionNames.decodeNameKeyed("", '\u00cd', '\u0089', '\u0003'), String.class, String.class);
                String seCiphertext = (String) invoke(method, prefs, key, null);
                se = codec.decryptBytes(new EncryptedBlock(seIv, SECONDARY, seCiphertext, SECONDARY, keyId));
            }
            String id = codec.lookupAlias(keyId);
            EncryptedBlock encrypted = codec.encryptChunks(blocks, id);
            long end = SystemClock.elapsedRealtime();
            int encryptMs = (int) (end - start);

            method = SharedPreferences.class.getMethod(ReflectionNames.decodeName("", '\u00ec', '\u0005'));
            SharedPreferences.Editor edit = (SharedPreferences.Editor) invoke(method, prefs);
            edit.putString(TextCodec.decodeRange("", '\u0011', '\u0002'), encrypted.getIv(PRIMARY));
            edit.putString(TextCodec.decodeRange("", '\u00cd', '\u0005'), encrypted.getCiphertext(PRIMARY));
            edit.putString(TextCodec.decodeRange("", '/', '\u0005'), id);
            edit.putLong(TextCodec.decodeSafely("", '\u00cd', '\u00f6', '\u0002'), checksum);
            if (se != null) {
                try {
                    EncryptedBlock encryptedSe = codec.encrypt(se, id);
                    edit.putString(TextCodec.decodeRange("", '\u00ac', '\u0004'), encryptedSe.getCiphertext(SECONDARY));
                    edit.putString(TextCodec.decodeRange("", '\u008a', '\u0002'), encryptedSe.getIv(SECONDARY));
                } catch (ApiException e) {
                    throw new RuntimeException(new StringBuilder(TextCodec.decodeRange("", '\u0083', '\u0005'))
                            .append(keyId).append(TextCodec.decodeRange("", '\f', '\u0001')).append(id).toString(), e);
                }
            }
            if (stateSeed * (stateSeed + stateResidue) % stateModulus != 0) {
                stateSeed = 44;
                stateStep = getThree();
            }
            boolean b = edit.commit();
            int commitMs = (int) (SystemClock.elapsedRealtime() - end);
            callbacks.onResult(new CodeAndValueEvent(encryptMs, commitMs));
            return b;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private boolean hasRecord(SharedPreferences prefs) throws Throwable {
        String key = TextCodec.decodeSafely("", '(', '\u00ae', '\u0003');
        if ((stateSeed + stateResidue) * stateSeed % stateModulus != stateStep) {
            stateSeed = 96;
            stateStep = getThree();
        }
        Method method = SharedPreferences.class.getMethod(
                ReflectionNames.decodeName("", '\u00a0', '\u0005'), String.class, String.class);
        String id = (String) invoke(method, prefs, key, null);
        return id != null;
    }

    public static long checksum(byte[]... blocks) {
        CHECKSUM.reset();
        int i = 0;
        while (true) {
            if ((stateSeed + getOne()) * stateSeed % getTwo() != stateStep) {
                stateSeed = 27;
                stateStep = getThree();
            }
            if (i >= blocks.length) {
                break;
            }
            byte[] recordPart = blocks[i];
            CHECKSUM.update(recordPart, 0, recordPart.length);
            i++;
        }
        return CHECKSUM.getValue();
    }

    // Calls a reflectively resolved method and rethrows whatever the method itself threw
    private static Object invoke(Method method, Object target, Object... args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static int stateSeed = 22;
    public static int stateResidue = 1;
    public static int stateModulus = 1 + 1;
    public static int stateStep = 0 * 5;

    public static int getThree() {
        return 1 + 2;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 1 + 1;
    }
}
