/*
 * Event object for reader connections to the card emulation: each factory method sets one type and
 * fills only the matching field, leaving -1 or null in the other.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType

/** Events posted while an NFC reader talks to the card emulation. */
class ResponseFactory private constructor(
    val type: Type,
    val deactivationReason: Int,
    val infoType: ReaderConnectionInfoType?
) {
    enum class Type { OPENED, CLOSED, INFO }

    companion object {
        /**
         * create builds the OPENED event.
         */
        @JvmStatic
        fun create() = ResponseFactory(Type.OPENED, -1, null)

        @JvmStatic
        fun forDeactivationReason(reason: Int) = ResponseFactory(Type.CLOSED, reason, null)

        @JvmStatic
        fun forInfoType(infoType: ReaderConnectionInfoType) = ResponseFactory(Type.INFO, -1, infoType)
    }
}
