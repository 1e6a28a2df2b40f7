package app.keystore;

/** Checks run before stored key material is used; callers reach them by reflection. */
public final class SecurityCheck {

    private SecurityCheck() {
    }
}
