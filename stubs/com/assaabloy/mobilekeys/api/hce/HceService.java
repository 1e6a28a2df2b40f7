/* Stand-in for the SDK's HceService, which no registry serves: the card emulation service an app declares. */
package com.assaabloy.mobilekeys.api.hce;

import app.keystore.NfcReaderService;

public class HceService extends NfcReaderService {
}
