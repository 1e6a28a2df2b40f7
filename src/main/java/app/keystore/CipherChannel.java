/*
 * Byte-buffer contract for a channel: write, send or flush the slice at offset and length, or read
 * a length, status or tag at a position, each able to throw CodedException.
 */
package app.keystore;

public interface CipherChannel {

  public void writeData(byte[] payload, short offset, short length) throws CodedException;

  public void sendData(byte[] payload, short offset, short length) throws CodedException;

  public void flush(byte[] buffer, short offset, short length) throws CodedException;

  public short readLength(byte[] buffer, short position) throws CodedException;

  public short readStatus(byte[] buffer, short position) throws CodedException;

  public short readTag(byte[] buffer, short position) throws CodedException;

}
