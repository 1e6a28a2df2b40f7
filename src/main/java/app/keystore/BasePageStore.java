/*
 * Base for page stores that process input through a PageListener. Subclasses supply process and
 * may override reset, isValid and buildResponse, whose defaults do nothing, return true and return
 * null. The final methods route finishing, block writes and readiness checks through ApduOps,
 * passing this store.
 */
package app.keystore;

public abstract class BasePageStore {

    public abstract void process(PageListener listener) throws TlvErrorSignal;

    public void reset(){

    }

    /**
     * Reports SW_FUNC_NOT_SUPPORTED through TlvErrorSignal.throwIt without looking at its
     * arguments.
     */
    public static void rejectInput(byte[] data, short offset, byte length) throws TlvErrorSignal {
        TlvErrorSignal.throwIt(StatusCodes.SW_FUNC_NOT_SUPPORTED);
    }

    public boolean isValid() {
        return true;
    }

    public final void finish() throws CodedException {
        ApduOps.finishOp(this);
    }

    public final void writeBlock(byte[] data, short offset, byte length) throws CodedException {
        // Block length must lie in 5 to 16 inclusive; for example, 4 or 17 is reported as
        // ILLEGAL_VALUE before ApduOps sees the data.
        if (length < 5 || length > 16) {
            CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        ApduOps.writeBlockOp(this, data, offset, length);
    }

    public final boolean isReady() {
        return  ApduOps.isReadyOp(this);
    }

    public ResponseData buildResponse(DataBlock mode, byte value) {
        return null;
    }
}
