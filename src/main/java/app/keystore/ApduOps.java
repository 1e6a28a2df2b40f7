package app.keystore;

import java.util.HashMap;
import java.util.Map;

/** Keeps the page stores that registered themselves, each under its identifier (none for finishOp). */
final class ApduOps {

    private static final Map<BasePageStore, DataBlock> REGISTERED = new HashMap<>();

    private ApduOps() {
    }

    static void finishOp(BasePageStore store) {
        REGISTERED.put(store, null);
    }

    static void writeBlockOp(BasePageStore store, byte[] data, short offset, byte length) {
        REGISTERED.put(store, new DataBlock(data, offset, length));
    }

    static boolean isReadyOp(BasePageStore store) {
        return REGISTERED.containsKey(store);
    }
}
