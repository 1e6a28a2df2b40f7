package app.keystore;

/** An object that a page store hands to another party on request. */
public interface ResponseData {
}
