package app.keystore

/**
 * Reads the manufacturer specific data of a BLE advertisement: its first byte after the company id is the lock
 * service code the reader announces. An advertisement without one stands for [defaultProfile].
 */
class AdvertisementVendorData(private val defaultProfile: ProfileDescriptor) {

    fun parse(advertisement: ByteArray): ProfileDescriptor {
        var i = 0
        while (i + 1 < advertisement.size) {
            val length = advertisement[i].toInt() and 0xff
            if (length == 0) break
            // [length][type][data]: type 0xff is manufacturer data, a 2 byte company id then the vendor's bytes
            if (advertisement[i + 1] == 0xff.toByte() && length >= 4 && i + length < advertisement.size) {
                val code = advertisement[i + 4].toInt() and 0xff
                return ProfileDescriptor(defaultProfile.uuid, defaultProfile.details, defaultProfile.label, code)
            }
            i += length + 1
        }
        return defaultProfile
    }
}
