/* Stand-in for the SDK's NetworkConnectionEvent, which no registry serves: only the members this project calls. */
package com.assaabloy.mobilekeys.api.network;

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;

/** Posted on the event bus while a network reader is talked to. */
public final class NetworkConnectionEvent {

    public enum Type { OPENED, CLOSED, INFO }

    public final Type type;
    public final String reader;
    public final ReaderConnectionInfoType infoType;

    private NetworkConnectionEvent(Type type, String reader, ReaderConnectionInfoType infoType) {
        this.type = type;
        this.reader = reader;
        this.infoType = infoType;
    }

    public static NetworkConnectionEvent connectionOpened(String reader) {
        return new NetworkConnectionEvent(Type.OPENED, reader, null);
    }

    public static NetworkConnectionEvent connectionClosed(String reader) {
        return new NetworkConnectionEvent(Type.CLOSED, reader, null);
    }

    public static NetworkConnectionEvent connectionInfo(String reader, ReaderConnectionInfoType infoType) {
        return new NetworkConnectionEvent(Type.INFO, reader, infoType);
    }
}
