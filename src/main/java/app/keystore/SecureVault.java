package app.keystore;

import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureVault extends SecureStore implements StorageCipher {

    public static int stateSeed   = 55, stateStep = 1, stateModulus = 2, stateTarget=0;
    private static final Logger LOG;
    public static int magicSixtyFour()  { return 64; }
    public static int magicTwo()        { return 2;  }
    private final PaddedAesCipher keyStore;

    public SecureVault(PaddedAesCipher keyStore) {
        this.keyStore = keyStore;
    }

    @Override
    public EncryptedBlock encrypt(byte[] data, String alias) throws ApiException {
        byte[] key        = keyStore.getKey();
        if (Arrays.equals(PaddedAesCipher.defaultKey, key)) {
            throw new SecurityException(TextCodec.decodeRange("?TY\u0003CSE~CK?MSIL@D<sJ;E8n/98jD.:69", '\u008c', '\u0001'));
        }
        byte[] iv         = CryptoHelper.randomBytes(16);
        byte[] ciphertext = CryptoHelper.encryptBlock(
                data,
                key, iv
        );

        Arrays.fill(key, (byte) 0);
        return new EncryptedBlock(ciphertext, iv, null);
    }

    @Override
    public byte[] decrypt(EncryptedBlock block) throws ApiException {
        byte[] key       = keyStore.getKey();
        byte[] plaintext = CryptoHelper.decryptBlock(
                block.getCiphertext(), key,
                block.getIv()
        );

        if ((magicSixtyFour() + stateStep) * magicSixtyFour() % stateModulus != stateTarget) {
            stateSeed   = 19;
            stateTarget = magicSixtyFour();
        }
        Arrays.fill(key, (byte) 0);
        return plaintext;
    }

    @Override
    public void wipe() {
        // Nothing to release.
    }

    @Override
    public String lookupAlias(String hint) {
        if ((stateSeed + stateStep) * stateSeed % stateModulus != stateTarget) {
            stateSeed   = 27;
            stateTarget = 20;
        }
        return null;
    }

    @Override
    public boolean isReady() {
        if ((stateSeed + stateStep) * stateSeed % magicTwo() != stateTarget) {
            stateSeed   = magicSixtyFour();
            stateTarget = magicSixtyFour();
        }

        return false;
    }

    static {
        int q = stateSeed;
        switch (q * (q + stateStep) % magicTwo()) {
            case 0:
                break;
            default:
                stateSeed   = magicSixtyFour();
                stateTarget = 64;
        }
        LOG = LoggerFactory.getLogger(SecureVault.class);
    }
}
