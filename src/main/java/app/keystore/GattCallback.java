package app.keystore;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.assaabloy.mobilekeys.api.ble.util.GattErrors;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GattCallback extends BluetoothGattCallback {

	private static final Logger log = LoggerFactory.getLogger(GattCallback.class);

	@Override
	public void onConnectionStateChange(
			BluetoothGatt gatt,
			final int status,
			final int newState
	) {

        GattErrors.connectionStateToString(newState);
        GattErrors.gattConnectionStatusToMessage(status);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        GattErrors.gattStatusToMessage(status);

		checkStatus(status, StringDecoder.decodeSafely("", '3', 'ò', (char) 2));
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
									 int status) {
        characteristic.toString();
        GattErrors.gattStatusToMessage(status);

		checkStatus(status, StringDecoder.decodeRange("", '5', (char) 3));
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
									  int status) {

        HexUtils.toHex(characteristic.getValue());
        GattErrors.gattStatusToMessage(status);

		checkStatus(status, StringDecoder.decodeRange("", 'Ñ', (char) 4));
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        characteristic.toString();
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        descriptor.toString();
        GattErrors.gattStatusToMessage(status);

		checkStatus(status, StringDecoder.decodeRange("", 'É', (char) 0));
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

        descriptor.toString();
        GattErrors.gattStatusToMessage(status);

		checkStatus(status, StringDecoder.decodeSafely("", 'p', '\u008a', (char) 1));
	}

	@Override
	public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        GattErrors.gattStatusToMessage(status);
	}

	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        GattErrors.gattStatusToMessage(status);
	}

	@Override
	public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        GattErrors.gattStatusToMessage(status);

		checkStatus(status, StringDecoder.decodeRange("", '\u001e', (char) 3));
	}

	private void checkStatus(int status, String action) {
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Integer.valueOf(status);
			GattErrors.gattStatusToMessage(status);

			final String message = new StringBuilder(StringDecoder.decodeRange("", 'Ê', '\u0002')).append(action).append(StringDecoder.decodeRange(
					"",
					'\'',
					'\u0001'
			)).append(status).append(StringDecoder.decodeSafely("", 'Ë', '\u0082', (char) 1)).append(GattErrors.gattStatusToMessage(status)).append(StringDecoder.decodeRange("", '\u001d', '\u0002')).toString();

			throw new BleException(message, false);
		}
	}
}
