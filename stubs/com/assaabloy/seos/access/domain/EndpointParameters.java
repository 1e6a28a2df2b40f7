/* Stand-in for the SDK's EndpointParameters, which no registry serves: a data object read from the applet. */
package com.assaabloy.seos.access.domain;

public class EndpointParameters extends SeosObject {

    public EndpointParameters(SeosTag tag, byte[] data) {
        super(tag, data);
    }
}
