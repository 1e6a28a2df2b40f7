package app.keystore;

/** A secret checked against offered bytes, with a counter of tries left. */
public interface MessageSink {

    byte getCounter();

    boolean accept(byte[] in, short off, byte length);

    boolean isFinished();

    void flush();
}
