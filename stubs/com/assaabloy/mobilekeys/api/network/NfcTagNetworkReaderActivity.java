/* Stand-in for the SDK's NfcTagNetworkReaderActivity, which no registry serves: opens the network reader a tapped NFC tag points at. */
package com.assaabloy.mobilekeys.api.network;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeysApi;

public class NfcTagNetworkReaderActivity extends Activity {

    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        NfcTagNetworkReaderActivity.enabled = enabled;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (enabled && uri != null && MobileKeysApi.getInstance().isInitialized()) {
            MobileKeysApi.getInstance().getReaderConnectionController().openNetworkReader(uri.toString());
        }
        finish();
    }
}
