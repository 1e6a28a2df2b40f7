/*
 * Runs the BLE reader controller and scan service under Robolectric, using shadows of the package
 * manager, Bluetooth adapter, LE scanner and activity manager. The first test registers the
 * controller with the API singleton, starts the service first without permissions and then with
 * them, feeds two scan results, opens the stronger reader and stops, finally resetting the
 * singleton to nulls. The second test shows that plain scanning needs a foreground notification,
 * that starting foreground scanning enables and starts the service, and that HCE and
 * network-reader openings go through the controller. Results that arrive asynchronously are waited
 * for with await.
 */
package app.keystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ble.BleScanService;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.RootOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.ble.ScanMode;
import com.assaabloy.mobilekeys.api.ble.ServiceNotInForegroundException;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ScanServiceJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Collects every URI handed to the network reader callback built in controller(); checked by
     * the second test.
     */
    private final List<Uri> opened = new ArrayList<>();

    /**
     * Controller with a root opening trigger, power-optimized scan mode, NFC parameters (false, 0)
     * and one profile, door, registered under code 7, the code the stronger scan result
     * advertises; allowBackground goes into the scan configuration.
     */
    private BleReaderController controller(boolean allowBackground) {
        ProfileDescriptor door = new ProfileDescriptor(UUID.fromString("00009800-0000-1000-8000-00805f9b34fb"), null, "door", 7);
        return new BleReaderController(app, new ScanConfiguration(new RootOpeningTrigger(), allowBackground,
                Map.of(7, door), ScanMode.OPTIMIZE_POWER_CONSUMPTION),
                new NfcParameters(false, 0), new NetworkReaderController() {
                    public NetworkParameters networkConfiguration() { return null; }
                    public void openNetworkReader(Uri uri) { opened.add(uri); }
                });
    }

    /**
     * Reads the package manager's enabled state for a component, used to see whether the
     * controller enabled or disabled the service and HCE components.
     */
    private int state(Class<?> component) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, component));
    }

    /**
     * Polls up to 100 times with 20 ms sleeps, about two seconds, then asserts once more so a
     * timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void scanServiceScansOnceAllowedListsReadersStrongestFirstOpensASupportedOneAndStops() throws Exception {
        BleReaderController controller = controller(false);
        // The controller is registered here, with a key list that is always empty, before the
        // service is built and started; the registration is cleared at the end of the test.
        MobileKeysApi.getInstance().initialize(new MobileKeys() {
            public EndpointInfo getEndpointInfo() { return null; }
            public List<MobileKey> listMobileKeys() { return List.of(); }
        }, controller);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ServiceController<BleScanService> service = Robolectric.buildService(BleScanService.class).create();
        // Without Bluetooth permissions the first start command makes the service stop itself.
        service.startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Notification notification = new Notification();
        // With permissions and an enabled adapter, a start carrying the notification extra puts
        // the service in the foreground with that notification; a later stop extra leaves the
        // foreground.
        service.withIntent(new Intent().putExtra(BaseScanService.notificationExtra, notification)).startCommand(0, 2);
        assertSame(notification, shadowOf(service.get()).getLastForegroundNotification());
        service.withIntent(new Intent().putExtra(BaseScanService.stopExtra, true)).startCommand(0, 3);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        // Scanning is underway once the LE scanner holds a registered callback; the first one is
        // then fed results directly.
        await(() -> !shadowOf(leScanner).getScanCallbacks().isEmpty());
        ScanCallback scan = shadowOf(leScanner).getScanCallbacks().iterator().next();
        // Manufacturer data (company 0x0001) announcing lock service code 9, then the configured code 7
        scan.onScanResult(0, new ScanResult(adapter.getRemoteDevice("00:00:00:00:00:01"), ScanRecord.parseFromBytes(new byte[] {4, (byte) 0xff, 1, 0, 9}), -80, 0));
        // The -50 dBm result is stronger than the -80 one, so once both are counted the second
        // device is listed first.
        scan.onScanResult(0, new ScanResult(adapter.getRemoteDevice("00:00:00:00:00:02"), ScanRecord.parseFromBytes(new byte[] {4, (byte) 0xff, 1, 0, 7}), -50, 0));
        await(() -> controller.countReaders() == 2
                && "00:00:00:00:00:02".equals(((ScannedReader) controller.listReaders().get(0)).address()));
        ScannedReader door = (ScannedReader) controller.listReaders().get(0);
        // Only the reader advertising code 7 matches the configured profile and reports supported
        // capabilities; the one advertising 9 does not.
        assertTrue(door.profile().capabilities().isSupported());
        assertFalse(((ScannedReader) controller.listReaders().get(1)).profile().capabilities().isSupported());
        // A proximity opening connects over GATT to the chosen device, seen as exactly one GATT on
        // its shadow.
        controller.openReader(door, OpeningType.PROXIMITY);
        assertEquals(1, shadowOf(adapter.getRemoteDevice("00:00:00:00:00:02")).getBluetoothGatts().size());

        // stopScanning stops the service and disables its component; destroying the service then
        // empties the reader list and unregisters the scan callback.
        controller.stopScanning();
        assertEquals(BleScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(BleScanService.class));
        service.destroy();
        assertEquals(0, controller.countReaders());
        await(() -> shadowOf(leScanner).getScanCallbacks().isEmpty());
        MobileKeysApi.getInstance().initialize(null, null);
    }

    @Test
    public void controllerStartsForegroundScansOnlyAndTogglesHceAndNetworkOpenings() {
        BleReaderController controller = controller(false);
        // startScanning is refused without a foreground notification and startForegroundScanning
        // refuses a null one; neither starts a service.
        assertThrows(ServiceNotInForegroundException.class, controller::startScanning);
        assertThrows(IllegalArgumentException.class, () -> controller.startForegroundScanning(null));
        assertNull(shadowOf(app).getNextStartedService());
        Notification notification = new Notification();
        // The start intent names BleScanService and carries the same notification, and the
        // component is enabled before the service runs.
        controller.startForegroundScanning(notification);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BleScanService.class.getName(), started.getComponent().getClassName());
        assertSame(notification, started.getParcelableExtra(BaseScanService.notificationExtra));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(BleScanService.class));
        // isScanning follows the activity manager's running services, not the start request: false
        // until the started component is listed as running.
        assertFalse(controller.isScanning());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = started.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        assertTrue(controller.isScanning());
        // Enabling and disabling HCE flips the HceService component between enabled and disabled.
        controller.enableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(HceService.class));
        controller.disableHce();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(HceService.class));
        // The string is parsed to a Uri and passed to the network controller callback, where it
        // lands in opened.
        controller.openNetworkReader("https://reader.example/open?door=1");
        assertEquals(List.of(Uri.parse("https://reader.example/open?door=1")), opened);
    }
}
