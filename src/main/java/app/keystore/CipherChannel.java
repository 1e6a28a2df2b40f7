package app.keystore;

public interface CipherChannel {

  public void writeData(byte[] payload, short offset, short length) throws CardException;

  public void sendData(byte[] payload, short offset, short length) throws CardException;

  public void flush(byte[] buffer, short offset, short length) throws CardException;

  public short readLength(byte[] buffer, short position) throws CardException;

  public short readStatus(byte[] buffer, short position) throws CardException;

  public short readTag(byte[] buffer, short position) throws CardException;

}
