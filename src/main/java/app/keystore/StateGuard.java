package app.keystore;

/** Groups updates of page-store state into transactions; in memory an update is done when written. */
public final class StateGuard {

    private static byte depth;

    private StateGuard() {
    }

    public static void beginTransaction() {
        if (depth != 0) TlvErrorSignal.throwIt(StatusCodes.SW_APPLET_SELECT_FAILED);
        depth++;
    }

    public static void commitTransaction() {
        if (depth == 0) TlvErrorSignal.throwIt(StatusCodes.SW_APPLET_SELECT_FAILED);
        depth--;
    }

    public static byte getTransactionDepth() {
        return depth;
    }

    /** Removed pages are left to the garbage collector. */
    public static void requestObjectDeletion() {
    }
}
