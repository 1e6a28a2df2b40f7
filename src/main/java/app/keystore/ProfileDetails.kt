/*
 * Bundles a reader profile's version, RSSI configuration and raw bytes, and parses service or
 * characteristic UUID strings chosen by list index.
 */
package app.keystore

import com.assaabloy.mobilekeys.api.ble.RssiConfiguration
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion
import java.util.UUID

/** A reader profile: its version, RSSI settings and raw bytes. */
class ProfileDetails(val version: CommunicationProfileVersion, val rssi: RssiConfiguration, val bytes: ByteArray) {
    companion object {
        @JvmStatic
        fun serviceUuid(uuids: List<String>, index: Int): UUID = UUID.fromString(uuids[index])

        @JvmStatic
        fun characteristicUuid(uuids: List<String>, index: Int): UUID = UUID.fromString(uuids[index])
    }
}
