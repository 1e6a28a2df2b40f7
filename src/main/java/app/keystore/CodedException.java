/*
 * Exception carrying a short reason code from the constants below; throwError constructs and
 * throws one, so it never returns normally.
 */
package app.keystore;

public class CodedException extends CodedBaseException {

  public static final short ILLEGAL_VALUE = 1;
  public static final short UNINITIALIZED_KEY = 2;
  public static final short NO_SUCH_ALGORITHM = 3;
  public static final short INVALID_INIT = 4;
  public static final short ILLEGAL_USE = 5;
  public static final short ERROR_6 = 6;

  public CodedException(short reason) {
    super(reason);
  }

  public static void throwError(short reason) throws CodedException {
    throw new CodedException(reason);
  }
}
