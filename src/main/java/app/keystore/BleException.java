package app.keystore;

/** A GATT operation failed; [recoverable] tells whether retrying may help. */
public class BleException extends RuntimeException {
	private final boolean recoverable;

	public BleException(String message, boolean recoverable) {
		super(message);
		this.recoverable = recoverable;
	}
}
