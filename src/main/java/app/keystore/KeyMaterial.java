package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.Arrays;

public class KeyMaterial {

    private final byte[] keyBytes;

    public static final KeyMaterial sampleKeyA = new KeyMaterial(HexUtils.toBytes(StringDecryptor.decodeSafely("", '\u00d4', '?', '\0')));
    public static final KeyMaterial sampleKeyB = new KeyMaterial(HexUtils.toBytes(StringDecryptor.decodeRange("", '\u00d7', '\u0001')));
    public static final KeyMaterial defaultKey = new KeyMaterial(HexUtils.toBytes(StringDecryptor.decodeRange("", 'k', '\0')));

    private static final short maxBufferLength = 8000;
    private static final short blockLength = 32;
    private static final byte[] prefixBytes = HexUtils.toBytes(StringDecryptor.decodeRange("", 'S', '\u0002'));
    private static final byte[] lengthPrefixedKey = Arrays.concatenate(prefixBytes, ByteUtils.shortToByteArray(maxBufferLength), HexUtils.toBytes(StringDecryptor.decodeRange("", '\u001a', '\u0002')));
    private static final byte[] headerBytes = Arrays.concatenate(HexUtils.toBytes(StringDecryptor.decodeRange("", ';', '\u0005')), ByteUtils.shortToByteArray(blockLength));

    public KeyMaterial(final byte[] keyBytes) {
        this.keyBytes = ArrayUtils.copy(keyBytes);
    }

    public static KeyMaterial getDefaultKey() {
        do{
            switch (4*(4+1)%2){
                case 0:
                    break;
                case 1:
                    continue;
            }
            break;
        }while (true);
        if ((((valueA +valueC)* valueA) % modulus) != valueB) {
            int i = 1 +2;
            valueA = getSeedValue();
            valueB = getSeedValue();
        }

        return defaultKey;
    }

    public static int valueA = 42;
    public static int valueB = 0;
    public static int valueC = 1;
    public static int modulus = 2;
    public static int getSeedValue(){
        return 97;
    }

    public byte[] getKeyBytes() {
        int size = -1;
        try {
            // allocating a negative size always throws
            while (true) {
                int[] probe = new int[size];
            }
        }
        catch (Exception s) {
        }
        valueA = getSeedValue();
        try {
            return ArrayUtils.copy(keyBytes);
        } catch (Exception s) {
            throw s;
        }
    }

    public byte[] getEncodedKey(final boolean prefixAndLength) {
        if (((((valueA +valueC)* valueA)) % modulus) != valueB) {
            int i = 1 +2;
            valueA = getSeedValue();
            valueB = getSeedValue();
        }
        if (prefixAndLength) {
            return ArrayUtils.copy(lengthPrefixedKey);
        } else {
            do{
                switch ((3+3*3)%2+1){
                    case 0:
                        continue;
                    case 1:
                        break;
                }
                break;
            }while (true);
            return Arrays.concatenate(prefixBytes, getKeyBytes());
        }
    }

    public byte[] getHeaderBytes() {
        if (((((valueA * (valueA + valueC))) % modulus) != 0)) {
            int i = ((-41 - 98)*82);
            valueA = 55;
            valueB = getSeedValue();
        }
        try {
            return ArrayUtils.copy(headerBytes);
        } catch (Exception s) {
            throw s;
        }
    }
}
