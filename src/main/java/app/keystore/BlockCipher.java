/*
 * Declares a cipher used in steps: init with a key and mode, update with whole blocks, and doFinal
 * to end a message. create builds the only implementation, AES-CBC with a zero IV and no padding,
 * which keeps its chaining between update calls until doFinal resets it.
 */
package app.keystore;

/**
 * A cipher that is initialised with a key and a mode, then fed in parts.
 */
public abstract class BlockCipher {

    public abstract void init(CryptoKey key, byte mode) throws CodedException;

    public abstract void initNotSupported(CryptoKey key, byte mode, byte[] arr, short offset, short len)
            throws CodedException;

    public abstract byte getMode();

    public abstract short doFinal(byte[] input, short inOff, short inLen, byte[] output, short outOff)
            throws CodedException;

    public abstract short update(byte[] input, short inOff, short inLen, byte[] output, short outOff)
            throws CodedException;

    /** Builds the cipher of the given algorithm; only 13, AES-CBC without padding and a zero IV, is offered. */
    public static BlockCipher create(byte algorithm, boolean externalAccess) throws CodedException {
        // Any other algorithm is reported as NO_SUCH_ALGORITHM through CodedException.
        if (algorithm != 13) {
            CodedException.throwError(CodedException.NO_SUCH_ALGORITHM);
        }
        return new BlockCipher() {
            private final org.bouncycastle.crypto.modes.CBCBlockCipher cbc =
                    new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine());
            private byte mode;

            @Override
            public void init(CryptoKey key, byte mode) throws CodedException {
                // A null or incomplete key is reported as UNINITIALIZED_KEY before its bytes are
                // read.
                if (key == null || !key.isKeyComplete()) {
                    CodedException.throwError(CodedException.UNINITIALIZED_KEY);
                }
                SymmetricKeyEngine symmetric = (SymmetricKeyEngine) key;
                // keySize is in bits, so a 128-bit key gives a 16-byte raw array, filled by getKey
                // from offset 0.
                byte[] raw = new byte[symmetric.keySize / 8];
                symmetric.getKey(raw, (short) 0);
                // Mode 2 sets the CBC cipher to encrypt and any other value sets it to decrypt;
                // the mode is kept for getMode.
                cbc.init(mode == 2, new org.bouncycastle.crypto.params.ParametersWithIV(
                        new org.bouncycastle.crypto.params.KeyParameter(raw), new byte[16]));
                this.mode = mode;
            }

            @Override
            public void initNotSupported(CryptoKey key, byte mode, byte[] arr, short offset, short len)
                    throws CodedException {
                CodedException.throwError(CodedException.ILLEGAL_VALUE);
            }

            @Override
            public byte getMode() {
                return mode;
            }

            @Override
            public short doFinal(byte[] input, short inOff, short inLen, byte[] output, short outOff)
                    throws CodedException {
                short done = update(input, inOff, inLen, output, outOff);
                // Reset puts the chaining back to the zero IV under the same key, so the next
                // message starts fresh without another init.
                cbc.reset();
                return done;
            }

            @Override
            public short update(byte[] input, short inOff, short inLen, byte[] output, short outOff)
                    throws CodedException {
                // Nothing is padded, so the length must be whole blocks: 32 bytes run as two
                // blocks and return 32, while 20 bytes are reported as ILLEGAL_USE.
                if (inLen % 16 != 0) {
                    CodedException.throwError(CodedException.ILLEGAL_USE);
                }
                for (int i = 0; i < inLen; i += 16) {
                    cbc.processBlock(input, inOff + i, output, outOff + i);
                }
                return inLen;
            }
        };
    }
}
