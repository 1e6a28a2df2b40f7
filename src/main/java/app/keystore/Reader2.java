package app.keystore;

import com.assaabloy.mobilekeys.api.ble.Reader;

/** A reader seen by the BLE scan. */
public interface Reader2 extends Reader {
}
