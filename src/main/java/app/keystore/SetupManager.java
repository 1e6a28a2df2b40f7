package app.keystore;

import android.content.Context;

/**
 * The once-per-process setup step of {@link DeviceInfo}.
 */
final class SetupManager {

    static boolean setupDone;

    private SetupManager() {}

    // Setup needs the application to be created: before that the context hands back no application context.
    static boolean canRunSetup(Context context) {
        return context.getApplicationContext() != null;
    }

    static void runSetup() {
        setupDone = true;
    }
}
