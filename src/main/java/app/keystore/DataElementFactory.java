/*
 * Builds a key engine from a type code and a bit size: create switches on the type, checks the
 * size against a fixed list for DES, EC and AES types, and hands RSA and DSA sizes unchecked to
 * their engine constructors. A bad size raises ILLEGAL_VALUE and an unknown type raises
 * NO_SUCH_ALGORITHM, both through CodedException.throwError, so a returned key is never null.
 */
package app.keystore;

public class DataElementFactory {

  /**
   * Type codes 1..15 accepted by create; any other byte ends in NO_SUCH_ALGORITHM.
   */
  public static final byte TYPE_DES_TRANSIENT_RESET = 1;
  public static final byte TYPE_DES_TRANSIENT_DESELECT = 2;
  public static final byte TYPE_DES = 3;
  public static final byte TYPE_RSA_PUBLIC = 4;
  public static final byte TYPE_RSA_PRIVATE = 5;
  public static final byte TYPE_RSA_CRT_PRIVATE = 6;
  public static final byte TYPE_DSA_PUBLIC = 7;
  public static final byte TYPE_DSA_PRIVATE = 8;
  public static final byte TYPE_EC_F2M_PUBLIC = 9;
  public static final byte TYPE_EC_F2M_PRIVATE = 10;
  public static final byte TYPE_EC_FP_PUBLIC = 11;
  public static final byte TYPE_EC_FP_PRIVATE = 12;
  public static final byte TYPE_AES_TRANSIENT_RESET = 13;
  public static final byte TYPE_AES_TRANSIENT_DESELECT = 14;
  public static final byte TYPE_AES = 15;

  /**
   * Key sizes in bits; values repeat across algorithms (128 is DES3 two-key, EC Fp and AES), so
   * each case in create checks only its own list.
   */
  public static final short LENGTH_DES = 64;
  public static final short LENGTH_DES3_2KEY = 128;
  public static final short LENGTH_DES3_3KEY = 192;

  public static final short LENGTH_RSA_512 = 512;
  public static final short LENGTH_RSA_736 = 736;
  public static final short LENGTH_RSA_768 = 768;
  public static final short LENGTH_RSA_896 = 896;
  public static final short LENGTH_RSA_1024 = 1024;

  public static final short LENGTH_RSA_1280 = 1280;
  public static final short LENGTH_RSA_1536 = 1536;
  public static final short LENGTH_RSA_1984 = 1984;
  public static final short LENGTH_RSA_2048 = 2048;

  public static final short LENGTH_DSA_512 = 512;
  public static final short LENGTH_DSA_768 = 768;
  public static final short LENGTH_DSA_1024 = 1024;

  public static final short LENGTH_EC_FP_112 = 112;
  public static final short LENGTH_EC_F2M_113 = 113;
  public static final short LENGTH_EC_FP_128 = 128;
  public static final short LENGTH_EC_F2M_131 = 131;
  public static final short LENGTH_EC_FP_160 = 160;
  public static final short LENGTH_EC_F2M_163 = 163;
  public static final short LENGTH_EC_FP_192 = 192;
  public static final short LENGTH_EC_F2M_193 = 193;
  public static final short LENGTH_EC_FP_256 = 256;
  public static final short LENGTH_AES_128 = 128;
  public static final short LENGTH_AES_192 = 192;
  public static final short LENGTH_AES_256 = 256;


  /**
   * For example (TYPE_AES, 192) yields a SymmetricKeyEngine, (TYPE_AES, 64) throws ILLEGAL_VALUE,
   * and type 16 throws NO_SUCH_ALGORITHM.
   */
  public static CryptoKey create(byte type, short size, boolean isEncryptionKey) throws CodedException {
    KeyEngine key = null;
    switch (type) {
      case TYPE_DES_TRANSIENT_RESET:
      case TYPE_DES_TRANSIENT_DESELECT:
      case TYPE_DES:
        // The three DES type codes share this size list and SymmetricKeyEngine, which receives the
        // type code itself.
        if (size != LENGTH_DES && size != LENGTH_DES3_2KEY && size != LENGTH_DES3_3KEY) {
          CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        key = new SymmetricKeyEngine(type, size);
        break;

      case TYPE_RSA_PUBLIC:
        // Public and private RSA share AbstractRsaEngine, told apart by the boolean (true for
        // private); the size goes through without a check here.
        key = new AbstractRsaEngine(false, size);
        break;

      case TYPE_RSA_PRIVATE:
        key = new AbstractRsaEngine(true, size);
        break;

      case TYPE_RSA_CRT_PRIVATE:
        key = new RsaCrtPrivateKeyEngine(size);
        break;

      case TYPE_DSA_PUBLIC:
        key = new DsaPublicKeyWrapper(size);
        break;

      case TYPE_DSA_PRIVATE:
        key = new PlainKeyEngine(size);
        break;

      case TYPE_EC_F2M_PUBLIC:
        // F2M sizes are 113, 131, 163 and 193; the public and private cases repeat this list but
        // build CompactKeyEngine and EcPrivateKeyEngine respectively.
        if (size != LENGTH_EC_F2M_113 && size != LENGTH_EC_F2M_131 && size != LENGTH_EC_F2M_163 && size != LENGTH_EC_F2M_193) {
          CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        key = new CompactKeyEngine(type, size);
        break;

      case TYPE_EC_F2M_PRIVATE:
        if (size != LENGTH_EC_F2M_113 && size != LENGTH_EC_F2M_131 && size != LENGTH_EC_F2M_163 && size != LENGTH_EC_F2M_193) {
          CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        key = new EcPrivateKeyEngine(type, size);
        break;

      case TYPE_EC_FP_PUBLIC:
        // Fp sizes are 112, 128, 160, 192 and 256, checked the same way as the F2M list above.
        if (size != LENGTH_EC_FP_112 && size != LENGTH_EC_FP_128 && size != LENGTH_EC_FP_160 && size != LENGTH_EC_FP_192 && size != LENGTH_EC_FP_256) {
          CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        key = new CompactKeyEngine(type, size);
        break;

      case TYPE_EC_FP_PRIVATE:
        if (size != LENGTH_EC_FP_112 && size != LENGTH_EC_FP_128 && size != LENGTH_EC_FP_160 && size != LENGTH_EC_FP_192 && size != LENGTH_EC_FP_256) {
          CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        key = new EcPrivateKeyEngine(type, size);
        break;

      case TYPE_AES_TRANSIENT_RESET:
      case TYPE_AES_TRANSIENT_DESELECT:
      case TYPE_AES:
        if (size != LENGTH_AES_128 && size != LENGTH_AES_192 && size != LENGTH_AES_256) {
          CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        key = new SymmetricKeyEngine(type, size);
        break;

      // throwError always throws, so the break after it is never reached and key is never returned
      // as null.
      default:
        CodedException.throwError(CodedException.NO_SUCH_ALGORITHM);
        break;
    }

    return key;
  }


}
