package app.keystore;

/** The server side of an exchange, handed in by the caller: sends each next step and returns the answer. */
public interface Request {

    enum RequestType {
        STANDARD
    }

    Response continueExchange(String contextId, String payload, RequestType type) throws TransportException;
}
