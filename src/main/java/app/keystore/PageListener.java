package app.keystore;

/** A command handed to a page store for processing. */
public interface PageListener {
}
