/* Stand-in for the SDK's Select, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.domain.Oid;

/** What a session selects after the applet itself: nothing more, or one ADF. */
public final class Select {

    private final Oid adf;

    private Select(Oid adf) {
        this.adf = adf;
    }

    public static Select selectEmptySeos() {
        return new Select(null);
    }

    public static Select extendedSelectAdf(Oid adf) {
        return new Select(adf);
    }

    /** The command that follows the applet selection, or null when there is none. */
    ApduCommand command(byte keyNumber) {
        return adf == null ? null : SeosApduFactory.selectAdfCommand(keyNumber, new byte[][] {adf.seosData()});
    }
}
