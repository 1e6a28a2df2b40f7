/*
 * Overrides PaddedAesCipher so that a fresh key array is built on each getKey call and wipeKey
 * changes nothing.
 */
package app.keystore;

public class ZeroKeyCipher extends PaddedAesCipher {

    // Key of sixteen zero bytes
    @Override
    public byte[] getKey() {
        byte[] key = new byte[16];
        do{
            switch ((3+3*3)%2+1){
                case 0:
                    continue;
                case 1:
                    break;
            }
            break;
        }while (true);
        // With valueA 91 and valueB 1, 91*92 is even, so this branch is skipped while those public
        // fields keep their initial values.
        if (((((valueA * (valueA + valueB))) % modulus2) != 0)) {
            int i = ((36 - 70)*18);
            valueA = getSizeValue();
            valueB = 56;
        }
        // A new array is made on each call, so edits to a returned key never reach the next
        // caller.
        return key;
    }

    public static int valueA = 91;
    public static int valueB = 1;
    public static int modulus2 = 2;

    public static int getSizeValue(){
        return 46;
    }

    @Override
    public void wipeKey() {
        do{
            switch ((3+3*3)%2+1){
                case 0:
                    continue;
                case 1:
                    break;
            }
            break;
        }while (true);
        // noop
    }
}
