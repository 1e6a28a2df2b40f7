package app.keystore;

/**
 * An unchecked error that carries a numeric reason code.
 */
public class CodedBaseException extends RuntimeException {

    private final short reason;

    public CodedBaseException(short reason) {
        super("reason " + reason);
        this.reason = reason;
    }

    public short getReason() {
        return reason;
    }
}
