/*
 * Callbacks reporting that a scanned reader was added, updated or removed.
 */
package app.keystore;

public interface SessionObserver {

	public abstract void onReaderAdded(ScannedReader reader);

	public abstract void onReaderUpdated(ScannedReader reader);

	public abstract void onReaderRemoved(ScannedReader reader);
}
