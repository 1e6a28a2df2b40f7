package app.keystore;

public abstract class CryptoEngine2 {

  public static final byte ALGORITHM_1 = (byte) 0x01;
  public static final byte ALGORITHM_2 = (byte) 0x02;

  public static final CryptoEngine2 create(byte algorithm) throws CodedException {
    CryptoEngine2 engine = null;
    switch (algorithm) {
      case ALGORITHM_1:
        engine = new AesEngine();
        break;

      case ALGORITHM_2:
        engine = new DesEngine();
        break;

      default:
        CodedException.throwError(CodedException.NO_SUCH_ALGORITHM);
        break;
    }

    return engine;
  }


  public abstract void encrypt(byte[] src, short offset, short length) throws CodedException;

  public abstract void decrypt(byte[] src, short offset, short length);

}
