/* Stand-in for the SDK's SymmetricKeyPair, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.crypto;

/** A session's encryption key and MAC key (AES). */
public class SymmetricKeyPair {

    /** The block cipher the keys are used with. */
    public enum Algorithm {
        AES(16);

        private final int blockSize;

        Algorithm(int blockSize) {
            this.blockSize = blockSize;
        }

        public int blockSize() {
            return blockSize;
        }
    }

    private final SymmetricKey encryptionKey;
    private final SymmetricKey macKey;

    public SymmetricKeyPair(SymmetricKey encryptionKey, SymmetricKey macKey) {
        this.encryptionKey = encryptionKey;
        this.macKey = macKey;
    }

    public Algorithm encryptionAlgorithm() {
        return Algorithm.AES;
    }

    public SymmetricKey encryptionKey() {
        return encryptionKey;
    }

    public SymmetricKey macKey() {
        return macKey;
    }
}
