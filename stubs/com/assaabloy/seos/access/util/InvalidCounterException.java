/* Stand-in for the SDK's InvalidCounterException, which no registry serves: only the members this project calls. */
package com.assaabloy.seos.access.util;

public class InvalidCounterException extends SeosException {

    public InvalidCounterException(short counter) {
        super("Cryptogram is valid for another counter: " + counter);
    }
}
