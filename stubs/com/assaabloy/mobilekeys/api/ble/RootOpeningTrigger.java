/* Stand-in for the SDK's RootOpeningTrigger, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.ble;

import java.util.ArrayList;
import java.util.List;

/** Lists the readers the running scan has found and opens them; without a running scan there are none. */
public class RootOpeningTrigger {

    /** The running scan. */
    public interface Scan {
        List<Reader> listReaders();

        void openReader(Reader reader, OpeningType openingType);
    }

    private volatile Scan scan;

    public void setScan(Scan scan) {
        this.scan = scan;
    }

    public List<Reader> listReaders() {
        Scan current = scan;
        return current == null ? new ArrayList<>() : current.listReaders();
    }

    public void openReader(Reader reader, OpeningType openingType) {
        Scan current = scan;
        if (current != null) {
            current.openReader(reader, openingType);
        }
    }
}
