package app.keystore;

public interface SessionObserver {

	public abstract void onSessionOpen(Reader2 reader);

	public abstract void onSessionClose(Reader2 mActiveReader);

	public abstract void onSessionError(Reader2 mActiveReader);
}
