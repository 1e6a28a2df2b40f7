package app.keystore;

/** The server could not be reached or its answer not read. */
public class TransportException extends Exception {

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
