/* Stand-in for the SDK's Commands, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.commands;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.SeosApduFactory;

/** A command a session runs: here, reading one object with GET DATA. */
public final class Commands {

    private final SeosObjects object;

    private Commands(SeosObjects object) {
        this.object = object;
    }

    public static Commands getSeosObject(SeosObjects object) {
        return new Commands(object);
    }

    public ApduCommand apdu() {
        return SeosApduFactory.getDataCommand(object.tag().encode());
    }

    public SeosObjects object() {
        return object;
    }
}
