/*
 * Combines CardChannel and CardTransport, adding sending an APDU slice and receiving a response.
 */
package app.keystore;

public interface CardChannel2 extends CardChannel, CardTransport {
    void send(byte[] apdu, short apduOffset, short apduLength) throws CodedException;

    short receive(byte[] response, short responseOffset) throws CodedException;
}
