/* Stand-in for the SDK's NetworkReaderController, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.network;

import android.net.Uri;

/** Opens readers reached over the network; the app that hosts the library supplies it. */
public interface NetworkReaderController {
    NetworkParameters networkConfiguration();

    void openNetworkReader(Uri uri);
}
