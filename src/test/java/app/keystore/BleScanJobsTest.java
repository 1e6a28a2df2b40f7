/*
 * Drives BleScanner under Robolectric with a shadowed adapter and LE scanner. Scan results go
 * straight into the callback of the one active scan, and the paused main looper is run to let
 * posted work and timers fire. start() logs every add, update and removal of a reader as a string
 * in events, and the tests compare these in order. The tests cover scan-mode changes, reader
 * expiry, signal correction and order, scan filters, device filtering and the restart of an idle
 * scan.
 */
package app.keystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.SystemClock;

import com.assaabloy.mobilekeys.api.ble.ScanMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@RunWith(RobolectricTestRunner.class)
public class BleScanJobsTest {

    /** Manufacturer data (company 0x0001) announcing lock service code 7. */
    private static final byte[] VENDOR = {4, (byte) 0xff, 1, 0, 7};
    /**
     * DOOR maps service code 7, the one VENDOR announces, to a profile with this service UUID.
     */
    private static final UUID SERVICE = UUID.fromString("00009800-0000-1000-8000-00805f9b34fb");
    private static final Map<Integer, ProfileDescriptor> DOOR = Map.of(7, new ProfileDescriptor(SERVICE, null, "door", 7));

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private ShadowBluetoothLeScanner leScanner;

    private BleScanner start(ScanOptions options, boolean adapterOn) {
        // The adapter is switched on before its LE scanner is fetched, since getBluetoothLeScanner
        // returns null while the adapter is off. Only then is it set to the state the test asks
        // for.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(adapter).setEnabled(true);
        leScanner = shadowOf(adapter.getBluetoothLeScanner());
        shadowOf(adapter).setEnabled(adapterOn);
        BleScanner scanner = new BleScanner(app, new ConnectionHandle(Looper.getMainLooper()),
                new SessionObserver() {
                    public void onReaderAdded(ScannedReader r) { events.add("added " + r.address()); }
                    public void onReaderUpdated(ScannedReader r) { events.add("updated " + r.address()); }
                    public void onReaderRemoved(ScannedReader r) { events.add("removed " + r.address()); }
                }, options);
        scanner.start();
        // Runs the work start() posted, so a scan is running, or not, when start returns.
        idle(Duration.ZERO);
        return scanner;
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Demands exactly one scan, so each mode check also shows the old scan was stopped when a new
     * one began.
     */
    private ShadowBluetoothLeScanner.ScanParams onlyScan() {
        assertEquals(1, leScanner.getActiveScans().size());
        return leScanner.getActiveScans().get(0);
    }

    private void advertise(String address, int rssi, byte[] record) {
        ScanCallback callback = onlyScan().scanCallback();
        callback.onScanResult(0, new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record),
                rssi, SystemClock.elapsedRealtimeNanos()));
        idle(Duration.ZERO);
    }

    private static ScannedReader reader(BleScanner scanner, int index) {
        return (ScannedReader) scanner.listReaders().get(index);
    }

    @Test
    public void scanFindsCachesAndExpiresReadersAndScansHarderWhileASupportedReaderIsNear() {
        BleScanner scanner = start(new ScanOptions(DOOR), true);
        // With no supported reader seen yet, the scan runs in low-power mode.
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, onlyScan().scanSettings().getScanMode());

        // An empty record carries no service code, so the mode stays the same. VENDOR's code 7
        // matches DOOR and switches the scan to balanced.
        advertise("00:00:00:00:00:01", -90, new byte[0]);
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, onlyScan().scanSettings().getScanMode());
        advertise("00:00:00:00:00:02", -70, VENDOR);
        assertEquals(ScanSettings.SCAN_MODE_BALANCED, onlyScan().scanSettings().getScanMode());
        advertise("00:00:00:00:00:02", -70, VENDOR);
        // A second result from a known address is an update, not a second add.
        assertEquals(List.of("added 00:00:00:00:00:01", "added 00:00:00:00:00:02", "updated 00:00:00:00:00:02"), events);
        // The -70 reader is listed ahead of the -90 one.
        assertEquals("00:00:00:00:00:02", reader(scanner, 0).address());

        // Both readers are listed at 9 s and gone by 12 s, so expiry falls between the two. With
        // no supported reader left, the scan drops back to low power.
        idle(Duration.ofSeconds(9));
        assertEquals(2, scanner.listReaders().size());
        idle(Duration.ofSeconds(3));
        assertEquals(List.of("removed 00:00:00:00:00:01", "removed 00:00:00:00:00:02"), events.subList(3, 5));
        assertTrue(scanner.listReaders().isEmpty());
        assertEquals(ScanSettings.SCAN_MODE_LOW_POWER, onlyScan().scanSettings().getScanMode());

        // The completion block runs once the looper turns after stop. From Java it must return
        // Unit.INSTANCE.
        scanner.stop(() -> { events.add("stopped"); return Unit.INSTANCE; });
        idle(Duration.ZERO);
        assertTrue(leScanner.getScanCallbacks().isEmpty());
        assertEquals("stopped", events.get(5));
    }

    @Test
    public void readingsAreCorrectedAndSmoothedAndReadersListedStrongestFirst() {
        BleScanner scanner = start(new ScanOptions(), true);
        advertise("00:00:00:00:00:0A", -80, null); // no scan record; no correction below -70
        advertise("00:00:00:00:00:0B", -60, new byte[0]); // -60 + 4
        assertEquals(-56, reader(scanner, 0).scanStats().rssi());
        advertise("00:00:00:00:00:0A", -40, new byte[0]); // -40 + 10 = -30, moves half way from -80
        // (-80 + -30) / 2 = -55, which is stronger than 0B's -56, so 0A moves to index 0.
        assertEquals("00:00:00:00:00:0A", reader(scanner, 0).address());
        assertEquals(-55, reader(scanner, 0).scanStats().rssi());
        assertEquals(-56, reader(scanner, 1).scanStats().rssi());
    }

    @Test
    public void scanFiltersOnLockServiceCodeProfilesAndHonoursTheScanMode() {
        // OPTIMIZE_PERFORMANCE runs in low latency and stays there after a supported reader
        // appears, where the default mode switched to balanced.
        BleScanner scanner = start(new ScanOptions(DOOR, ScanMode.OPTIMIZE_PERFORMANCE), true);
        ShadowBluetoothLeScanner.ScanParams scan = onlyScan();
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, scan.scanSettings().getScanMode());
        assertEquals(1, scan.scanFilters().size());
        assertEquals(new ParcelUuid(SERVICE), scan.scanFilters().get(0).getServiceUuid());
        advertise("00:00:00:00:00:03", -50, VENDOR);
        assertEquals(ScanSettings.SCAN_MODE_LOW_LATENCY, onlyScan().scanSettings().getScanMode());
        assertEquals(1, scanner.listReaders().size());

        // A predicate matching this device's lower-cased manufacturer yields ALLOWED; one that
        // always answers false yields DENIED.
        DeviceFilter thisDevice = new DeviceFilter(Set.of((manufacturer, model, product) ->
                manufacturer.equals(Build.MANUFACTURER.toLowerCase())));
        assertEquals(ConnectionPolicy.Mode.ALLOWED, thisDevice.evaluate());
        assertEquals(ConnectionPolicy.Mode.DENIED, new DeviceFilter(Set.of((m, mo, p) -> false)).evaluate());
    }

    @Test
    public void idleScanIsRestartedEveryMinuteButNoScanStartsWhileTheAdapterIsOff() {
        BleScanner scanner = start(new ScanOptions(), true);
        ScanCallback first = onlyScan().scanCallback();
        idle(Duration.ofSeconds(59));
        // The scan keeps its callback through 59 s and has a new one by 61 s.
        assertSame(first, onlyScan().scanCallback());
        idle(Duration.ofSeconds(2));
        assertNotSame(first, onlyScan().scanCallback());

        scanner.stop(() -> Unit.INSTANCE);
        idle(Duration.ZERO);
        // start() replaces leScanner, and a scanner started with the adapter off begins no scan.
        start(new ScanOptions(), false);
        assertTrue(leScanner.getActiveScans().isEmpty());
    }
}
