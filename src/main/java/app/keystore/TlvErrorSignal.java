package app.keystore;

/** An error carrying an ISO 7816 status word (e.g. 0x6A80 wrong data, 0x6A84 not enough memory). */
public class TlvErrorSignal extends CodedBaseException {

    public TlvErrorSignal(short statusWord) {
        super(statusWord);
    }

    public static void throwIt(short statusWord) {
        throw new TlvErrorSignal(statusWord);
    }
}
