/*
 * Immutable holder pairing a UUID, a label and a code with a ProfileDetails object; the profile
 * version, RSSI configuration and raw bytes are not stored here but read through from the details
 * on each call.
 */
package app.keystore;

import com.assaabloy.mobilekeys.api.ble.RssiConfiguration;
import com.assaabloy.mobilekeys.api.ble.profile.CommunicationProfileVersion;

import java.util.UUID;

public class ProfileDescriptor {
    private final String label;
    private final Integer code;
    private final UUID uuid;
    private final ProfileDetails details;


    public ProfileDescriptor(
        UUID uuid,
        ProfileDetails details,
        String label,
        Integer code
	) {
        this.uuid = uuid;
        this.details = details;
        this.label = label;
        this.code = code;
    }

	public UUID getUuid() {
        return uuid;
    }

	public ProfileDetails getDetails() {
        return details;
    }

	/**
	 * Delegates to details, so if details was given as null this getter and the two delegating
	 * getters below throw NullPointerException.
	 */
	public CommunicationProfileVersion getProfileVersion() {
        return this.details.getVersion();
    }

	public RssiConfiguration getRssiConfiguration() {
        return this.details.getRssi();
    }

	public String getLabel() {
        return label;
    }

	public byte[] getRawBytes() {
        return this.details.getBytes();
    }

	public Integer getCode() {
        return code;
    }
}
