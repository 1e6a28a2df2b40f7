package app.keystore;

/** Checks run before stored key material is used; callers reach them by reflection. */
public final class SecurityCheck {

    private SecurityCheck() {
    }

    /** Called before page data is read or the key handed out; nothing is checked yet. */
    public static void check() {
    }
}
