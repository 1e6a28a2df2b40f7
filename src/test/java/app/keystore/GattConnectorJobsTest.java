package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GattConnectorJobsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void connectorOpensGattClientToReader() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		GattListener listener = new GattListener() {
			public void onConnected() { }
			public void onDisconnected() { }
			public void onReady() { }
			public void onFailed() { }
		};
		MarshmallowGattConnector connector = new MarshmallowGattConnector(context, new ConnectionHandle(Looper.getMainLooper()),
				Collections.emptyMap(), listener, new ConnectionPolicy(false, BluetoothDevice.TRANSPORT_LE), ConnectionPolicy.Mode.ALLOWED);

		BluetoothGatt gatt = connector.connectGatt(device, new GattCallback());

		assertNotNull(gatt);
		assertEquals(device, gatt.getDevice());
	}

	@Test
	public void failedGattStepRaisesBleException() {
		GattCallback callback = new GattCallback();
		callback.onServicesDiscovered(null, BluetoothGatt.GATT_SUCCESS);
		assertThrows(BleException.class, () -> callback.onServicesDiscovered(null, BluetoothGatt.GATT_FAILURE));
		assertThrows(BleException.class, () -> callback.onMtuChanged(null, 23, BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION));
	}
}
