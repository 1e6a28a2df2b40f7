package app.keystore;

import java.util.Arrays;

/**
 * State of the channel.
 */
public class ChannelState {

    public static final byte TYPE_1			= 1;

    public static final byte TYPE_2			= 2;

    public static final byte TYPE_3			= 3;

    public static final byte TYPE_4			= 4;

    public static final byte TYPE_5			= 5;

    public static final byte TYPE_6			= 6;

    public static final byte TYPE_7			= 7;

    public static final byte TYPE_NONE		= -1;

    private final byte type;
    private byte[] payload;

    /**
     * Reads the state from an event: the first byte is the type, the rest is the payload.
     *
     * @param event
     */
    public ChannelState(byte[] event) {
        this.type = readType(event);
        this.payload = readPayload(event);
    }

    /**
     * Init state with type and no payload
     *
     * @param type
     */
    public ChannelState(byte type) {
        this.type = type;
        this.payload = null;

    }


    /**
     * Init state with type and event payload
     *
     * @param type
     * @param payload
     */
    public ChannelState(byte type, byte[] payload) {
        this.type = type;
        this.payload = payload;

    }


    /**
     * Init state from a status word: TYPE_1 for 0x9000, TYPE_2 otherwise
     *
     * @param sw1sw2
     */
    public static ChannelState fromStatusWord(int sw1sw2) {
        if (sw1sw2 == 0x9000) {
            return new ChannelState(TYPE_1);
        } else {
            return new ChannelState(TYPE_2);
        }
    }

    /**
     * Check if channel is in pending state
     *
     * @return true if the type is between TYPE_4 and TYPE_6
     */
    public boolean isPending() {
        if (this.type <= TYPE_6 && this.type >= TYPE_4) {
            return true;
        }
        return false;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte getType() {
        return type;
    }

    private byte readType(byte[] event) {
        if (event != null && event.length > 0) {
            return event[0];
        }
        return TYPE_NONE;
    }

    private byte[] readPayload(byte[] event) {
        byte[] payload = new byte[0];
        if (event != null && event.length > 1) {
            payload = new byte[event.length - 1];
            for (int i = 1, j = 0; i < event.length; i++, j++) {
                payload[j] = event[i];
            }
        }
        return payload;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ChannelState that = (ChannelState) o;

        if (type != that.type) {
            return false;
        }
        return Arrays.equals(payload, that.payload);

    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + Arrays.hashCode(payload);
        return result;
    }
}
