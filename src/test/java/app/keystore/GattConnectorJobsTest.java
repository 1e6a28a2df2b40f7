/*
 * Checks that the GATT callback accepts a successful service discovery but throws BleException
 * when discovery or an MTU change reports a non-success status, with no device object.
 */
package app.keystore;

import static org.junit.Assert.assertThrows;

import android.bluetooth.BluetoothGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GattConnectorJobsTest {

	@Test
	public void failedGattStepRaisesBleException() {
		GattCallback callback = new GattCallback();
		callback.onServicesDiscovered(null, BluetoothGatt.GATT_SUCCESS);
		assertThrows(BleException.class, () -> callback.onServicesDiscovered(null, BluetoothGatt.GATT_FAILURE));
		assertThrows(BleException.class, () -> callback.onMtuChanged(null, 23, BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION));
	}
}
