package app.keystore;

public class CodedException extends CodedBaseException {

  public static final short ERROR_1 = 1;
  public static final short ERROR_2 = 2;
  public static final short ERROR_3 = 3;
  public static final short ERROR_4 = 4;
  public static final short ERROR_5 = 5;
  public static final short ERROR_6 = 6;

  public CodedException(short _error) {
    super(_error);
  }

  public static void throwError(short _error) throws CodedException {
    throw new CodedException(_error);
  }
}
