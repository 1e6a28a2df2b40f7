package app.keystore

/** Implemented by the [com.assaabloy.mobilekeys.api.MobileKeys] that let readers use their secure element. */
interface ReaderPolicyProvider {
    fun getReaderPolicy(): ReaderPolicy
}
