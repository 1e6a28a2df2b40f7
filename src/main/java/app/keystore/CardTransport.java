package app.keystore;

/** The transport side of a card channel: sends raw frames and receives the answers. */
public interface CardTransport {
}
