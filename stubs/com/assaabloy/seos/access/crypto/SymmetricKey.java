/* Stand-in for the SDK's SymmetricKey, which no registry serves: an AES key with CBC and CMAC, only the members this project calls. */
package com.assaabloy.seos.access.crypto;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SymmetricKey {

    private final byte[] key;

    public SymmetricKey(byte[] key) {
        this.key = key.clone();
    }

    public byte[] encrypt(byte[] data, byte[] iv, boolean padding) {
        return run(true, data, iv, padding);
    }

    public byte[] decrypt(byte[] data, byte[] iv, boolean padding) {
        return run(false, data, iv, padding);
    }

    public byte[] cmac(byte[] data) {
        CMac mac = new CMac(new AESEngine());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] out = new byte[mac.getMacSize()];
        mac.doFinal(out, 0);
        return out;
    }

    private byte[] run(boolean forEncryption, byte[] data, byte[] iv, boolean padding) {
        CBCBlockCipher cbc = new CBCBlockCipher(new AESEngine());
        BufferedBlockCipher cipher = padding
                ? new PaddedBufferedBlockCipher(cbc, new ISO7816d4Padding()) : new BufferedBlockCipher(cbc);
        cipher.init(forEncryption, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        try {
            length += cipher.doFinal(out, length);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
        return Arrays.copyOf(out, length);
    }
}
