/*
 * Robolectric test that drives the BLE GATT server session through one reader's whole life: start,
 * connection, notification subscription, an APDU write answered on the characteristic,
 * disconnection, and a stop and restart while a reader is connected. The listener records every
 * session state and APDU header, and its reader session answers each command with four fixed bytes
 * and flags when it is closed. Private BleGattServer fields are read by reflection. Every
 * simulated stack event is followed by idling the main looper, the one the session's
 * ConnectionHandle is built on, before the recorded states are checked.
 */
package app.keystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.SessionState;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GattServerJobsTest {
	private static final String SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	private static final String CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
	/**
	 * 0x2902 is the Bluetooth client characteristic configuration descriptor, which a client
	 * writes to turn on notifications.
	 */
	private static final String DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

	private final List<SessionState> states = new ArrayList<>();
	/**
	 * Headers of the APDUs the reader session received, in arrival order.
	 */
	private final List<byte[]> commands = new ArrayList<>();
	private boolean readerClosed;

	private final ServerListener listener = new ServerListener() {
		public void notifyStarted() { }
		public void notifyStopped() { }
		// Every connecting device gets a new LinkTransport around a reader session that logs
		// command headers and returns the same four bytes.
		public LinkTransport findLinkTransport(BleGattServer.DeviceInfo device) {
			return new LinkTransport(new com.assaabloy.mobilekeys.api.session.ReaderSession() {
				public ApduResult process(com.assaabloy.seos.access.apdu.ApduCommand command) {
					commands.add(command.getHeader());
					return new ApduResult(new byte[] {0x01, 0x02, (byte) 0x90, 0x00});
				}
				public void close() { readerClosed = true; }
			});
		}
		public void notifyState(SessionState state) { states.add(state); }
		public void notifyDisconnected(BleGattServer.DeviceInfo device, SessionState state) { }
	};

	/**
	 * Looks the field up on BleGattServer although the target is typed as GattSessionBase, so the
	 * factory's session must be a BleGattServer or get fails.
	 */
	private static Object field(Object target, String name) throws Exception {
		Field f = BleGattServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	// start waits for onServiceAdded of each service: let the stack answer from here.
	private static void start(GattSessionBase server) throws Exception {
		// A one-element array lets the lambda on the opener thread hand back start's result.
		boolean[] ready = new boolean[1];
		Thread opener = new Thread(() -> ready[0] = server.start());
		opener.start();
		while (field(server, "serverCallback") == null) Thread.sleep(5);
		((BluetoothGattServerCallback) field(server, "serverCallback")).onServiceAdded(0,
				new BluetoothGattService(UUID.fromString(SERVICE), 0));
		// Waits up to five seconds for start to return after the service-added answer; if it has
		// not, ready is still false and the assertion fails.
		opener.join(5000);
		assertTrue(ready[0]);
	}

	@Test
	public void readerConnectsSubscribesSendsApduAndDisconnects() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The real Bluetooth manager from the application, handed back by the wrapper below.
		Object manager = app.getSystemService(Context.BLUETOOTH_SERVICE);
		// The service name is a hidden string ("" here): hand the Bluetooth manager for any name.
		Context context = new ContextWrapper(app) {
			@Override
			public Object getSystemService(String name) { return manager; }
		};
		ServerConfig config = new ServerConfig(Collections.singletonList(SERVICE),
				Collections.singletonList(CHARACTERISTIC), DESCRIPTOR);
		GattSessionBase server = new GattSessionFactory().createSession(
				new ConnectionHandle(Looper.getMainLooper()), context, listener, config);

		start(server);

		BluetoothGattServer gatt = (BluetoothGattServer) field(server, "gattServer");
		// Robolectric returns a remote device for any well-formed address; this one only needs to
		// differ from the address used after the restart.
		BluetoothDevice reader = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(gatt).notifyConnection(reader);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SessionState.CONNECTED, states.get(states.size() - 1));

		BluetoothGattCharacteristic characteristic =
				gatt.getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(CHARACTERISTIC));
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(DESCRIPTOR));
		// Writing ENABLE_NOTIFICATION_VALUE to the descriptor is how the reader subscribes.
		shadowOf(gatt).getGattServerCallback().onDescriptorWriteRequest(reader, 1, descriptor, false, false, 0,
				BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(states.contains(SessionState.SUBSCRIBED));

		// A write is an APDU for the reader session; its answer is notified back on the characteristic.
		shadowOf(gatt).notifyOnCharacteristicWriteRequest(reader, 2, characteristic, false, false, 0,
				new byte[] {0x00, (byte) 0xA4, 0x04, 0x00});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, commands.size());
		// All four written bytes reach the reader session as the command header, and its fixed
		// answer becomes the characteristic's value.
		assertArrayEquals(new byte[] {0x00, (byte) 0xA4, 0x04, 0x00}, commands.get(0));
		assertEquals(SessionState.TRANSMIT, states.get(states.size() - 1));
		assertArrayEquals(new byte[] {0x01, 0x02, (byte) 0x90, 0x00}, characteristic.getValue());

		// Disconnection closes the reader session that was created for that connection.
		shadowOf(gatt).notifyDisconnection(reader);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SessionState.DISCONNECTED, states.get(states.size() - 1));
		assertTrue(readerClosed);

		// Stopped while a reader is connected, the server ends that session and takes the next reader after a restart
		shadowOf(gatt).notifyConnection(reader);
		shadowOf(Looper.getMainLooper()).idle();
		// Reset, so the check below shows that stop itself closed the second connection's reader
		// session.
		readerClosed = false;
		server.stop();
		assertTrue(shadowOf(gatt).isClosed());
		assertTrue(readerClosed);
		assertEquals(SessionState.DISCONNECTED, states.get(states.size() - 1));
		// The server is read from the field again after the restart instead of reusing the one
		// that stop closed.
		start(server);
		shadowOf((BluetoothGattServer) field(server, "gattServer")).notifyConnection(
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SessionState.CONNECTED, states.get(states.size() - 1));
	}
}
