package app.keystore

import com.assaabloy.mobilekeys.api.MobileKeys

/**
 * The keys of the SDK as seen from inside: they carry the callbacks that events are reported to.
 */
interface InternalMobileKeys : MobileKeys {
    val callbacks: ChannelCallbacks?
}
