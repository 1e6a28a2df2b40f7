package app.keystore;

public interface CardChannel2 extends ApduChannel, CardTransport {
    void send(byte[] apdu, short apduOffset, short apduLength) throws CardException;

    short receive(byte[] response, short responseOffset) throws CardException;
}
