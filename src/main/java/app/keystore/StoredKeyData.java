/*
 * Keeps a key chain (an array of byte arrays) and a secret, passing each through ArrayUtils.copy
 * when the constructor stores it and again when a getter hands it out. hasKeyChain and hasSecret
 * answer false for a null array and otherwise whether it has any elements. empty() builds an
 * instance around zero-length arrays. Four public static ints, shared by every instance, feed the
 * conditions in several methods; at their initial values none of the branches that reassign them
 * runs.
 */
package app.keystore;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

/**
 * Holds a chain of keys and a secret. The getters return copies.
 */
public class StoredKeyData {

	/**
	 * With stateC at 1, (stateA + stateC) * stateA multiplies two consecutive integers, so it is
	 * even and its remainder modulo stateD (2) is 0. A branch that compares this with stateB runs
	 * only if stateB has been made nonzero.
	 */
	public static int stateA = 43; 
    public static int stateB = 0; 
    public static int stateC = 1; 
    public static int stateD = 2; 

    private byte keyChain[][] = new byte[0][0];
    private byte[] secret = new byte[0];

    public StoredKeyData(byte[][] keyChain, byte[] secret) {
        this.keyChain = ArrayUtils.copy(keyChain);
        this.secret = ArrayUtils.copy(secret);
    }

	public byte[][] getKeyChain() {
		// At the initial values, 44 * 43 = 1892 and 1892 % 2 = 0, which equals stateB, so the
		// fields keep their values.
		if ((stateA + stateC) * stateA % stateD != stateB) {
			stateA = 21;
			stateB = getBlockSize();
		}
        return ArrayUtils.copy(keyChain);
    }

	public static int getBlockSize() {

        return 32;
    }

    public byte[] getSecret() {
        int size = -1;
        int numerator = 1;
        int divisor = 0;
        while (true) {
            // The condition is always false, so the copy is returned at once
            if (4 * (4 + 1) % 2 != 0) {
                if (4 * (4 + 1) % 2 != 0) {

                    continue;
                }
                try {
                    while (true) {
                        numerator = numerator / divisor;
                    }
                } catch (Exception e) {
                    stateA = 11;
                    try {
                        while (true) {
                            int[] arr = new int[size];
                        }
                    } catch (Exception ex) {
                        stateA = getBlockSize();
                    }
                }
            }
            return ArrayUtils.copy(secret);
        }

    }

    public boolean hasSecret() {
        while (true) {
            // (3 + 9) % 2 + 1 is 1, so case 1 runs on the first pass.
            switch ( ( 3 + 3 * 3 ) % 2 + 1 ) {
                case 0:
                    continue;
                case 1:
                    // A null secret counts as no secret; otherwise only a non-empty array counts.
                    if (secret != null) {
                        if ((stateA + stateC) * stateA % stateD != stateB) {
                            stateA = 95;
                            stateB = getBlockSize();
                        }
                        return secret.length > 0;
                    }
                    return false;
            }
        }
    }

    public boolean hasKeyChain() {

        if (keyChain != null) {
            int length = keyChain.length;
            // Here the remainder is compared with getDefaultIndex(), which is 0, not with stateB;
            // both sides are 0.
            if ((stateA + stateC) * stateA % stateD != getDefaultIndex()) {
                stateA = 62;
                stateB = 61;
            }
            return length > 0;
        }else {
            return false;
        }
    }

	public static int getDefaultIndex() {
        return 0;
    }

	/**
	 * 32 * 33 = 1056, and 1056 % 2 = 0, so the reassignment is skipped. The loops below end on
	 * their first pass because 4 * 5 % 2 is 0 and the switch value is 1.
	 */
	public static StoredKeyData empty() {
        int blockSize = getBlockSize();
        if (blockSize * ( blockSize + stateC ) % stateD != 0) {
            stateA = 84;
            stateB = 33;
        }

        while (true) {
            if (4 * (4 + 1) % 2 != 0) continue;
            while (true) {
                if (4 * (4 + 1) % 2 != 0) continue;
                while (true) {
                    switch ( ( 3 + 3 * 3 ) % 2 + 1 ) {
                        case 0:
                            continue;
                        case 1:
                            return new StoredKeyData(new byte[0][0], new byte[0]);
                        default:

                    }

                }
            }
        }
    }
}
