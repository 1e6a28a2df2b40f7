/*
 * Wraps a failure as a MobileKeysException that also exposes the StatusWord, which is passed to
 * the superclass and kept in the statusWord field.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.apdu.StatusWord

class StatusWordException : MobileKeysException {
    val statusWord: StatusWord

    constructor(s: String, statusWord: StatusWord) : this(s, null, statusWord)

    constructor(s: String, throwable: Throwable?, sw: StatusWord) :
            super(s, MobileKeysApiErrorCode.INTERNAL_ERROR, throwable, sw) {
        statusWord = sw
    }

    /**
     * Takes its error code from the wrapped exception and makes that exception the cause, instead
     * of using INTERNAL_ERROR.
     */
    constructor(s: String, e: MobileKeysException, sw: StatusWord) :
            super(s, e.errorCode, e, sw) {
        statusWord = sw
    }
}
