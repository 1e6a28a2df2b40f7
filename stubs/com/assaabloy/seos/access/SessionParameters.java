/* Stand-in for the SDK's SessionParameters, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.auth.PrivacyKeyset;

public final class SessionParameters {

    private final Select selection;
    private final PrivacyKeyset privacyKeyset;

    private SessionParameters(Select selection, PrivacyKeyset privacyKeyset) {
        this.selection = selection;
        this.privacyKeyset = privacyKeyset;
    }

    public Select selection() {
        return selection;
    }

    public PrivacyKeyset privacyKeyset() {
        return privacyKeyset;
    }

    public static class Builder {
        private Select selection;
        private PrivacyKeyset privacyKeyset;

        public Builder setSelection(Select selection) {
            this.selection = selection;
            return this;
        }

        public Builder setPrivacyKeyset(PrivacyKeyset privacyKeyset) {
            this.privacyKeyset = privacyKeyset;
            return this;
        }

        public SessionParameters build() {
            return new SessionParameters(selection, privacyKeyset);
        }
    }
}
