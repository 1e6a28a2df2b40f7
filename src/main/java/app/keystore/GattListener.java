/*
 * Callbacks for connection events: connected, disconnected, ready and failed.
 */
package app.keystore;

public interface GattListener {
	void onConnected();

	void onDisconnected();

	void onReady();

	void onFailed();
}
