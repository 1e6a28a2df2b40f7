package app.keystore;

import android.content.SharedPreferences;

import strings.ReflectionNames;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceStore {
    private static final Logger log = LoggerFactory.getLogger(PreferenceStore.class);

    private PreferenceStore() {}

    public static boolean storeCredentials(final ChunkedStorageCipher outgoingCipher, final ChunkedStorageCipher storageCipher, final SharedPreferences sharedPreferences) {
        try {
            outgoingCipher.getClass().getSimpleName();
            storageCipher.getClass().getSimpleName();

            // SharedPreferences members are looked up by name at runtime
            String ivName = StringDecryptor.decodeRange("", '\u00c2', '\u0005');
            Method getIvMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodNameExtended("", '\u0003', '\u00a2', '\u0003'), String.class, String.class);
            Object ivValue;
            try {
                ivValue = getIvMethod.invoke(sharedPreferences, new Object[] {ivName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String initializationVector = (String) ivValue;

            String encryptedName = StringDecryptor.decodeRange("", '\u00dc', '\u0004');
            Method getEncryptedMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodName("", 'n', '\u0003'), String.class, String.class);
            Object encryptedValue;
            try {
                encryptedValue = getEncryptedMethod.invoke(sharedPreferences, new Object[] {encryptedName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String encrypted = (String) encryptedValue;

            String keyName = StringDecryptor.decodeRange("", 'Q', '\0');
            Method getKeyMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodName("", 's', '\0'), String.class, String.class);
            Object keyValue;
            try {
                keyValue = getKeyMethod.invoke(sharedPreferences, new Object[] {keyName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            final EncryptedBlock outgoingBlob = new EncryptedBlock(encrypted, EncryptedBlock.Kind.PRIMARY, (String) keyValue, EncryptedBlock.Kind.PRIMARY, initializationVector);
            final byte[][] chunks = outgoingCipher.readChunks(outgoingBlob);
            final EncryptedBlock storageBlob = storageCipher.encryptChunks(chunks, initializationVector);
            if ((((valueA + valueC) * valueA) % modulus) != valueB) {
                int i = 1 + 2;
                valueA = getFlagValue();
                valueB = getFlagValue();
            }

            Method editMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodName("", '\u00ad', '\u0001'));
            Object editorValue;
            try {
                editorValue = editMethod.invoke(sharedPreferences, new Object[0]);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            final SharedPreferences.Editor editor = (SharedPreferences.Editor) editorValue;
            editor.putString(StringDecryptor.decodeRange("", '=', '\u0002'), storageBlob.getIv(EncryptedBlock.Kind.PRIMARY));
            editor.putString(StringDecryptor.decodeRange("", 'I', '\0'), storageBlob.getCiphertext(EncryptedBlock.Kind.PRIMARY));
            editor.putString(StringDecryptor.decodeSafely("", '\u00dd', ',', '\u0003'), storageBlob.getAlias());

            String keyPartName = StringDecryptor.decodeRange("", '\u00ae', '\u0004');
            Method getKeyPartMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodName("", '\u00ff', '\u0001'), String.class, String.class);
            Object keyPartValue;
            try {
                keyPartValue = getKeyPartMethod.invoke(sharedPreferences, new Object[] {keyPartName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String keyPart = (String) keyPartValue;
            if (keyPart != null) {
                String ivPartName = StringDecryptor.decodeRange("", '7', '\u0004');
                Method getIvPartMethod = SharedPreferences.class.getMethod(
                        ReflectionNames.decodeMethodName("", '\u0083', '\0'), String.class, String.class);
                Object ivPartValue;
                try {
                    ivPartValue = getIvPartMethod.invoke(sharedPreferences, new Object[] {ivPartName, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String ivPart = (String) ivPartValue;
                final byte[] keyChunks = outgoingCipher.decryptBytes(new EncryptedBlock(keyPart, EncryptedBlock.Kind.SECONDARY, ivPart, EncryptedBlock.Kind.SECONDARY, initializationVector));
                final EncryptedBlock decryptedKeyAndIV = storageCipher.encrypt(keyChunks, initializationVector);
                editor.putString(StringDecryptor.decodeSafely("", 'S', 'p', '\u0001'), decryptedKeyAndIV.getIv(EncryptedBlock.Kind.SECONDARY));
                editor.putString(StringDecryptor.decodeRange("", 'u', '\u0005'), decryptedKeyAndIV.getCiphertext(EncryptedBlock.Kind.SECONDARY));
            }

            boolean editSuccess = editor.commit();
            outgoingCipher.wipe();

            return editSuccess;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static int valueA = 16;
    public static int valueB = 0;
    public static int valueC = 1;
    public static int modulus = 2;

    static {
        while ((valueA*(valueA+1)% 2!=0)|(4*(4+1)% 2!=0)){
            if (((((valueA +valueC)* valueA) % modulus) != valueB)) {
                int i = ((14 - 82)*61);
                valueA = getFlagValue();
                valueB = getFlagValue();
            }
            break;
        }
    }

    public static int getFlagValue(){
        return 73;
    }

    // Rethrows any throwable unchecked
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
