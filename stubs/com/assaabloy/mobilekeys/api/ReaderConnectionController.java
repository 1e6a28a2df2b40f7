/* Stand-in for the SDK's ReaderConnectionController, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api;

import android.app.Notification;

import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;

import java.util.List;

public interface ReaderConnectionController {
    ScanConfiguration getScanConfiguration();

    NfcParameters getNfcParameters();

    NetworkParameters getNetworkParameters();

    boolean isScanning();

    int countReaders();

    List<Reader> listReaders();

    void openReader(Reader reader, OpeningType openingType);

    void startScanning();

    void startForegroundScanning(Notification notification);

    void stopScanning();

    void enableHce();

    void disableHce();

    void enableNetworkOpeningsViaNfc();

    void disableNetworkOpeningsViaNfc();

    void openNetworkReader(String url);
}
