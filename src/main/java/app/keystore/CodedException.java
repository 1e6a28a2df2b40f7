package app.keystore;

public class CodedException extends CodedBaseException {

  public static final short ILLEGAL_VALUE = 1;
  public static final short UNINITIALIZED_KEY = 2;
  public static final short NO_SUCH_ALGORITHM = 3;
  public static final short INVALID_INIT = 4;
  public static final short ILLEGAL_USE = 5;
  public static final short ERROR_6 = 6;

  public CodedException(short _error) {
    super(_error);
  }

  public static void throwError(short _error) throws CodedException {
    throw new CodedException(_error);
  }
}
