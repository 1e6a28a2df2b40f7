package app.keystore;

public interface SessionObserver {

	public abstract void onReaderAdded(Reader2 reader);

	public abstract void onReaderUpdated(Reader2 mActiveReader);

	public abstract void onReaderRemoved(Reader2 mActiveReader);
}
