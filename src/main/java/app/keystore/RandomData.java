/*
 * Factory and contract for random-data engines: create maps an algorithm byte to an engine, and
 * subclasses fill buffer ranges and take seed bytes.
 */
package app.keystore;

public abstract class RandomData {

  public static final byte ALG_PSEUDO_RANDOM = 0x01;
  public static final byte ALG_SECURE_RANDOM = 0x02;

  public static final RandomData create(byte algorithm) throws CodedException {
    RandomData engine = null;
    switch (algorithm) {
      case ALG_PSEUDO_RANDOM:
        engine = new AesEngine();
        break;

      case ALG_SECURE_RANDOM:
        engine = new DesEngine();
        break;

      default:
        // Any other algorithm byte is reported as NO_SUCH_ALGORITHM through CodedException.
        CodedException.throwError(CodedException.NO_SUCH_ALGORITHM);
        break;
    }

    return engine;
  }


  public abstract void generateData(byte[] buffer, short offset, short length) throws CodedException;

  public abstract void setSeed(byte[] src, short offset, short length);

}
