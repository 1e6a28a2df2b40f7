/*
 * Keeps a reference block and checks incoming blocks against it, allowing only a limited number of
 * attempts. append loads the block and restores the attempt counter. accept compares each incoming
 * block and marks the buffer complete on an exact, full-length match. flush and reset restore the
 * counter and clear completion. The counter, stored length and completion flag are shared state
 * that every accept call changes, so blocks should be compared only after append has loaded one.
 */
package app.keystore;

public class MessageBuffer implements MessageSink {
    private static final byte LOW = 0;
    private static final byte HIGH = 1;

    /**
     * Value the counter returns to on append, reset and a successful match; fixed at construction.
     */
    private byte initialCounter;
    private byte[] buffer;
    private byte[] counter;
    /**
     * Capacity of buffer; append refuses longer blocks.
     */
    private byte maxLength;
    /**
     * Length of the block last loaded; an incoming block must have exactly this length to match.
     */
    private byte length;
    private boolean[] flags;

    public MessageBuffer(byte counter, byte length) throws CodedException {
        // Both sizes must be positive; the buffer is sized once here and never grows.
        if (counter <= 0 || length <= 0) {
            CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        buffer = new byte[length];
        this.length = length;
        maxLength = length;
        initialCounter = counter;
        this.counter = new byte[1];
        initCounter();
        flags = PaddingUtil.newBooleanArray((short)1, HIGH);
        setComplete(false);
    }

    public boolean isComplete() {
        return flags[0];
    }

    public void setComplete(boolean complete) {
        flags[0] = complete;
    }

    private void initCounter() {
        ArrayUtil.fill(counter, (short)0, (short)1, initialCounter);
    }

    private void decrementCounter() {
        ArrayUtil.fill(counter, (short)0, (short)1, (byte) (counter[0] - 1));
    }

    @Override
    public byte getCounter() {
        return counter[0];
    }

    @Override
    public boolean accept(byte[] in, short off, byte length) throws ArrayIndexOutOfBoundsException,
            NullPointerException {

        setComplete(false);

        // A counter already at zero means the allowed attempts are used up, and it is not
        // decremented below zero.
        boolean end = getCounter() == 0;

        if (end) {
            // expecting end block
        } else {
            decrementCounter();
        }

        // With counter 3 and stored length 4, the first three calls decrement to 2, 1 and 0 and
        // may still match; the fourth finds the counter at 0 and returns false for any positive
        // length without comparing.
        if (length > 0 && (length != this.length || end)) {
            return false;
        }

        byte match = ArrayUtil.compare(in, off, buffer, (short)0, length);

        if (match == 0 && length == this.length) {
            // matched: mark complete and restart the counter
            setComplete(true);
            initCounter();
            return true;
        }
        return false;
    }

    @Override
    public boolean isFinished() {
        return isComplete();
    }

    @Override
    public void flush() {
        // Only a completed match triggers a reset; otherwise the remaining counter is kept.
        if (isFinished()) {
            reset();
        }
    }

    public void append(byte[] buf, short off, byte length) throws CodedException {
        // Blocks longer than the capacity set at construction are rejected; shorter ones shrink
        // the expected length.
        if (length > maxLength) {
            CodedException.throwError(CodedException.ILLEGAL_VALUE);
        }
        ArrayUtil.copy(buf, off, buffer, (short)0, length);
        this.length = length;
        counter[0] = initialCounter;
        setComplete(false);
    }

    public void reset() {
        initCounter();
        setComplete(false);
    }
}
