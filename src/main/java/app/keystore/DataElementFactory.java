package app.keystore;

public class DataElementFactory {

  public static final byte TYPE_1 = 1;
  public static final byte TYPE_2 = 2;
  public static final byte TYPE_3 = 3;
  public static final byte TYPE_4 = 4;
  public static final byte TYPE_5 = 5;
  public static final byte TYPE_6 = 6;
  public static final byte TYPE_7 = 7;
  public static final byte TYPE_8 = 8;
  public static final byte TYPE_9 = 9;
  public static final byte TYPE_10 = 10;
  public static final byte TYPE_11 = 11;
  public static final byte TYPE_12 = 12;
  public static final byte TYPE_13 = 13;
  public static final byte TYPE_14 = 14;
  public static final byte TYPE_15 = 15;

  public static final short SIZE_0 = 64;
  public static final short SIZE_1 = 128;
  public static final short SIZE_2 = 192;

  public static final short SIZE_3 = 512;
  public static final short SIZE_24 = 736;
  public static final short SIZE_4 = 768;
  public static final short SIZE_25 = 896;
  public static final short SIZE_5 = 1024;

  public static final short SIZE_6 = 1280;
  public static final short SIZE_7 = 1536;
  public static final short SIZE_8 = 1984;
  public static final short SIZE_9 = 2048;

  public static final short SIZE_10 = 512;
  public static final short SIZE_11 = 768;
  public static final short SIZE_12 = 1024;

  public static final short SIZE_13 = 112;
  public static final short SIZE_14 = 113;
  public static final short SIZE_15 = 128;
  public static final short SIZE_16 = 131;
  public static final short SIZE_17 = 160;
  public static final short SIZE_18 = 163;
  public static final short SIZE_19 = 192;
  public static final short SIZE_20 = 193;
  public static final short SIZE_21 = 128;
  public static final short SIZE_22 = 192;
  public static final short SIZE_23 = 256;


  public static CryptoKey create(byte type, short size, boolean isEncryptionKey) throws CodedException {
    KeyEngine key = null;
    switch (type) {
      case TYPE_1:
      case TYPE_2:
      case TYPE_3:
        if (size != SIZE_0 && size != SIZE_1 && size != SIZE_2) {
          CodedException.throwError(CodedException.ERROR_1);
        }
        key = new SymmetricKeyEngine(type, size);
        break;

      case TYPE_4:
        key = new AbstractRsaEngine(false, size);
        break;

      case TYPE_5:
        key = new AbstractRsaEngine(true, size);
        break;

      case TYPE_6:
        key = new RsaCrtPrivateKeyEngine(size);
        break;

      case TYPE_7:
        key = new DsaPublicKeyWrapper(size);
        break;

      case TYPE_8:
        key = new PlainKeyEngine(size);
        break;

      case TYPE_9:
        if (size != SIZE_14 && size != SIZE_16 && size != SIZE_18 && size != SIZE_20) {
          CodedException.throwError(CodedException.ERROR_1);
        }
        key = new CompactKeyEngine(type, size);
        break;

      case TYPE_10:
        if (size != SIZE_14 && size != SIZE_16 && size != SIZE_18 && size != SIZE_20) {
          CodedException.throwError(CodedException.ERROR_1);
        }
        key = new EcPrivateKeyEngine(type, size);
        break;

      case TYPE_11:
        if (size != SIZE_13 && size != SIZE_15 && size != SIZE_17 && size != SIZE_19 && size != SIZE_23) {
          CodedException.throwError(CodedException.ERROR_1);
        }
        key = new CompactKeyEngine(type, size);
        break;

      case TYPE_12:
        if (size != SIZE_13 && size != SIZE_15 && size != SIZE_17 && size != SIZE_19 && size != SIZE_23) {
          CodedException.throwError(CodedException.ERROR_1);
        }
        key = new EcPrivateKeyEngine(type, size);
        break;

      case TYPE_13:
      case TYPE_14:
      case TYPE_15:
        if (size != SIZE_1 && size != SIZE_22 && size != 256) {
          CodedException.throwError(CodedException.ERROR_1);
        }
        key = new SymmetricKeyEngine(type, size);
        break;

      default:
        CodedException.throwError(CodedException.ERROR_3);
        break;
    }

    return key;
  }


}
