package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Reader;

/** A reader seen by the BLE scan. */
public interface ScannedReader extends Reader {

	String address();

	Profile profile();

	/** The reader's latest reading: rssi (smoothed) and when it was last seen. */
	PooledBuffer scanStats();

	void update(PooledBuffer scan, ProfileDescriptor vendorData, int rssiSensitivity);

	/** The profile the reader advertises. */
	interface Profile {
		Capabilities capabilities();
	}

	interface Capabilities {
		/** Whether the reader announces a lock service code the app can open. */
		boolean isSupported();
	}
}
