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
            String aliasName = StringDecryptor.decodeRange("", '\u00c2', '\u0005');
            Method getAliasMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodNameExtended("", '\u0003', '\u00a2', '\u0003'), String.class, String.class);
            Object aliasValue;
            try {
                aliasValue = getAliasMethod.invoke(sharedPreferences, new Object[] {aliasName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String alias = (String) aliasValue;

            String ivName = StringDecryptor.decodeRange("", '\u00dc', '\u0004');
            Method getIvMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodName("", 'n', '\u0003'), String.class, String.class);
            Object ivValue;
            try {
                ivValue = getIvMethod.invoke(sharedPreferences, new Object[] {ivName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String iv = (String) ivValue;

            String ciphertextName = StringDecryptor.decodeRange("", 'Q', '\0');
            Method getCiphertextMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodName("", 's', '\0'), String.class, String.class);
            Object ciphertextValue;
            try {
                ciphertextValue = getCiphertextMethod.invoke(sharedPreferences, new Object[] {ciphertextName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }

            final EncryptedBlock outgoingBlob = new EncryptedBlock(iv, EncryptedBlock.Kind.PRIMARY, (String) ciphertextValue, EncryptedBlock.Kind.PRIMARY, alias);
            final byte[][] chunks = outgoingCipher.readChunks(outgoingBlob);
            final EncryptedBlock storageBlob = storageCipher.encryptChunks(chunks, alias);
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

            String seIvName = StringDecryptor.decodeRange("", '\u00ae', '\u0004');
            Method getSeIvMethod = SharedPreferences.class.getMethod(
                    ReflectionNames.decodeMethodName("", '\u00ff', '\u0001'), String.class, String.class);
            Object seIvValue;
            try {
                seIvValue = getSeIvMethod.invoke(sharedPreferences, new Object[] {seIvName, null});
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            String seIv = (String) seIvValue;
            if (seIv != null) {
                String seCiphertextName = StringDecryptor.decodeRange("", '7', '\u0004');
                Method getSeCiphertextMethod = SharedPreferences.class.getMethod(
                        ReflectionNames.decodeMethodName("", '\u0083', '\0'), String.class, String.class);
                Object seCiphertextValue;
                try {
                    seCiphertextValue = getSeCiphertextMethod.invoke(sharedPreferences, new Object[] {seCiphertextName, null});
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
                String seCiphertext = (String) seCiphertextValue;
                final byte[] se = outgoingCipher.decryptBytes(new EncryptedBlock(seIv, EncryptedBlock.Kind.SECONDARY, seCiphertext, EncryptedBlock.Kind.SECONDARY, alias));
                final EncryptedBlock encryptedSe = storageCipher.encrypt(se, alias);
                editor.putString(StringDecryptor.decodeSafely("", 'S', 'p', '\u0001'), encryptedSe.getIv(EncryptedBlock.Kind.SECONDARY));
                editor.putString(StringDecryptor.decodeRange("", 'u', '\u0005'), encryptedSe.getCiphertext(EncryptedBlock.Kind.SECONDARY));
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
