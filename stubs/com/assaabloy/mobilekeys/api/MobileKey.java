/* Stand-in for the SDK's MobileKey, which no registry serves: a key held on this device. */
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.domain.Oid;

public class MobileKey {

    private final Identifier identifier;

    public MobileKey() {
        this(null);
    }

    public MobileKey(Identifier identifier) {
        this.identifier = identifier;
    }

    public Identifier getIdentifier() {
        return identifier;
    }

    /** Names the ADF that holds the key. */
    public static final class Identifier {
        private final Oid oid;

        public Identifier(Oid oid) {
            this.oid = oid;
        }

        public Oid oid() {
            return oid;
        }
    }
}
