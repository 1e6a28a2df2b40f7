/*
 * Robolectric tests of NFC card emulation through HceService. Each test initializes the mobile
 * keys API with a key store whose personalization and key count it chooses, and with a BLE reader
 * controller holding the NFC parameters, then creates the service. A proxy secure element logs
 * every method called on it, and an EventRegistrar collects broadcast events in order. The tests
 * cover answering and reporting a tap, refusing readers, the NFC timeout, one reader at a time on
 * the secure element, and a stale timeout.
 */
package app.keystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.PowerManager;

import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType;
import com.assaabloy.mobilekeys.api.ble.RootOpeningTrigger;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.hce.NfcParameters;
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent;
import com.assaabloy.mobilekeys.api.network.NetworkParameters;
import com.assaabloy.mobilekeys.api.network.NetworkReaderController;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.util.encoders.Hex;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NfcCardEmulationJobsTest {

    private static final byte[] SELECT = Hex.decode("00A4040009F04B455953544F524500");
    private static final byte[] READ = Hex.decode("0CCB3FFF00");

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> seCalls = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();
    /**
     * Registered before each test and unregistered after it; List::add appends each received event
     * to the list given at registration.
     */
    private final EventRegistrar<List<Object>> registrar = new EventRegistrar<>(context, Object.class, List::add);
    /** Its secure element answers a select with 6F00 9000 and any other command with 6A82. */
    private final ReaderPolicy policy = new ReaderPolicy((SecureElementConnection) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {SecureElementConnection.class}, (proxy, method, args) -> {
                seCalls.add(method.getName());
                boolean select = method.getName().equals("send") && ((ApduCommand) args[0]).isSelectAid();
                // Methods other than send, such as open, select and close, return null and are
                // only logged.
                return method.getName().equals("send") ? new ApduResult(Hex.decode(select ? "6F009000" : "6A82")) : null;
            }));

    /**
     * Each call reinitializes the singleton API and builds a new service, so the latest start
     * decides the keys and NFC parameters, while all starts share one policy and secure element
     * proxy.
     */
    private HceService start(boolean personalized, int keyCount, NfcParameters nfc) {
        class Keys implements MobileKeys, ReaderPolicyProvider {
            public EndpointInfo getEndpointInfo() { return new EndpointInfo(personalized); }
            /**
             * nCopies gives keyCount references to one empty key, and zero means no keys at all.
             */
            public List<MobileKey> listMobileKeys() { return Collections.nCopies(keyCount, new MobileKey() { }); }
            public ReaderPolicy getReaderPolicy() { return policy; }
        }
        ScanConfiguration scan = new ScanConfiguration(new RootOpeningTrigger(), true);
        MobileKeysApi.getInstance().initialize(new Keys(), new BleReaderController(context, scan, nfc,
                new NetworkReaderController() {
                    public NetworkParameters networkConfiguration() { return null; }
                    public void openNetworkReader(Uri uri) { }
                }));
        return Robolectric.buildService(HceService.class).create().get();
    }

    @Before
    public void setUp() {
        registrar.registerReceiver(events);
    }

    @After
    public void tearDown() {
        registrar.unregisterReceiver();
        // Resetting the API keeps one test's keys and controller from reaching the next test.
        MobileKeysApi.getInstance().initialize(null, null);
    }

    @Test
    public void readerTapIsAnsweredBySecureElementAndReportedOnTheEventBus() {
        HceService service = start(true, 1, new NfcParameters(false, 0));
        // Trace: the select opens the secure element, selects and sends, the read sends again and
        // link loss closes it; the events are opened, SUCCESS for the first answer, FILE_NOT_FOUND
        // for the second, and the deactivation reason.
        assertArrayEquals(Hex.decode("6F009000"), service.processCommandApdu(SELECT, null));
        assertArrayEquals(Hex.decode("6A82"), service.processCommandApdu(READ, null));
        service.onDeactivated(HceService.DEACTIVATION_LINK_LOSS);

        assertEquals(List.of("open", "select", "send", "send", "close"), seCalls);
        assertEquals(ResponseFactory.Type.OPENED, ((ResponseFactory) events.get(0)).getType());
        assertEquals(ReaderConnectionInfoType.SUCCESS, ((ResponseFactory) events.get(1)).getInfoType());
        assertEquals(ReaderConnectionInfoType.FILE_NOT_FOUND, ((ResponseFactory) events.get(2)).getInfoType());
        assertEquals(HceService.DEACTIVATION_LINK_LOSS, ((ResponseFactory) events.get(3)).getDeactivationReason());
        // Once unregistered, the receiver gets no event from a further deactivation.
        registrar.unregisterReceiver();
        service.onDeactivated(HceService.DEACTIVATION_DESELECTED);
        assertEquals(4, events.size());
    }

    @Test
    public void readersAreIgnoredWithoutPersonalizedKeysOrWithTheScreenOff() {
        // Each refused tap returns null without touching the secure element: an unpersonalized
        // endpoint, no keys, or the screen off with the first NFC flag false; with that flag true
        // the same screen-off tap is answered.
        assertNull(start(false, 1, new NfcParameters(true, 0)).processCommandApdu(SELECT, null));
        assertNull(start(true, 0, new NfcParameters(true, 0)).processCommandApdu(SELECT, null));
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        assertNull(start(true, 1, new NfcParameters(false, 0)).processCommandApdu(SELECT, null));
        assertTrue(seCalls.isEmpty());
        assertNotNull(start(true, 1, new NfcParameters(true, 0)).processCommandApdu(SELECT, null));
    }

    @Test
    public void nfcTimeoutClosesTheSessionAndTheSecureElementIsHeldByOneReaderAtATime() {
        HceService service = start(true, 1, new NfcParameters(false, 500));
        assertNotNull(service.processCommandApdu(SELECT, null));
        // Idling 500 ms lets the timeout close the secure element; a new tap and the network
        // reader are then refused, and the later link loss does not close it again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals("close", seCalls.get(seCalls.size() - 1));
        assertNull(service.processCommandApdu(SELECT, null));
        ReaderConnectionImpl network = new ReaderConnectionImpl("reader-7", ConnectionConfig.getInstance(context));
        assertFalse(policy.activate(network));
        service.onDeactivated(HceService.DEACTIVATION_LINK_LOSS);
        assertEquals(1, seCalls.stream().filter("close"::equals).count());

        // Two seconds later the network reader can take the secure element, and while it holds it
        // NFC taps are refused.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertTrue(policy.activate(network));
        assertNull(service.processCommandApdu(SELECT, null));
        events.clear();
        ReaderSession session = ReaderSessionFactory.createSession(MobileKeysApi.getInstance().getMobileKeys(), network);
        session.process(ApduCommand.parse(READ));
        session.close();
        // The network session's read and close broadcast events: the second carries the reader id
        // and FILE_NOT_FOUND, the third is CLOSED.
        NetworkConnectionEvent info = (NetworkConnectionEvent) events.get(1);
        assertEquals("reader-7", info.reader);
        assertEquals(ReaderConnectionInfoType.FILE_NOT_FOUND, info.infoType);
        assertEquals(NetworkConnectionEvent.Type.CLOSED, ((NetworkConnectionEvent) events.get(2)).type);
        // Releasing the network reader lets the NFC tap through again.
        assertTrue(policy.deactivate(network, 0));
        assertNotNull(service.processCommandApdu(SELECT, null));
    }

    @Test
    public void timeoutOfASessionThatEndedEarlyLeavesTheNextSessionOpen() {
        // Trace with a 5000 ms timeout: the first session is deselected right after its tap and a
        // second starts 2000 ms later; 3000 ms on, the first timeout is due, yet the only close is
        // the first session's and the second still answers a read.
        HceService service = start(true, 1, new NfcParameters(false, 5000));
        assertNotNull(service.processCommandApdu(SELECT, null));
        service.onDeactivated(HceService.DEACTIVATION_DESELECTED);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNotNull(service.processCommandApdu(SELECT, null));
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(1, seCalls.stream().filter("close"::equals).count());
        assertArrayEquals(Hex.decode("6A82"), service.processCommandApdu(READ, null));
    }
}
