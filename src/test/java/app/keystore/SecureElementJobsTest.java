/*
 * Drives SeosConnection, EndpointReader and OtpReader over a ConnectionAdapter whose APDUs go to
 * applet(), which logs each instruction and P1 in seen and answers from fixed rules and the
 * objects map. Each test fills objects with the TLV answers it needs, runs a read, and checks the
 * command sequence, the parsed result or the exception, in several cases also that the connection
 * ends closed. The adapter creates its data file on load, and a MemoryVaultStore records what the
 * connection stores on close and removes.
 */
package app.keystore;

import static org.junit.Assert.*;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementException;
import com.assaabloy.mobilekeys.api.tsm.Environment;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.domain.SeosObject;
import com.assaabloy.seos.access.domain.SeosTag;
import com.assaabloy.seos.access.util.SeosConstants;
import com.assaabloy.seos.access.util.SeosException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Opening sessions to the credential applet and reading endpoint data and OTPs, against a scripted applet. */
public class SecureElementJobsTest {
    /**
     * Success status word 90 00, also appended to every GET DATA answer built by ok().
     */
    private static final byte[] OK = {(byte) 0x90, 0};
    /**
     * OID bytes used as the key's ADF identifier in the OTP reads.
     */
    private static final byte[] ADF = {0x2B, 6, 1, 4};

    /** Applet stand-in: answers selects with sw, GET DATA from objects (tag -> whole response). */
    private final Map<Integer, byte[]> objects = new HashMap<>();
    /**
     * Instruction and P1 of each APDU, in order, as four hex digits, e.g. A404 for a select by
     * AID.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Answer to instruction A5 with P1 06; one test sets it to 6A82 to make that select fail.
     */
    private byte[] globalAdfAnswer = OK;

    /**
     * A4 always gets 9000, A5 gets 9000 except with P1 06, CB gets the object registered under its
     * two-byte tag or 6A82 when none is, and any other instruction gets 6D00.
     */
    private byte[] applet(byte[] apdu) {
        int ins = apdu[1] & 0xFF;
        seen.add(String.format("%02X%02X", ins, apdu[2]));
        if (ins == 0xA4) return OK;
        if (ins == 0xA5) return apdu[2] == 0x06 ? globalAdfAnswer : OK;
        if (ins == 0xCB) {
            // The tag list starts at index 5, after the 5-byte header CLA INS P1 P2 Lc, e.g. data
            // DF 20 gives 0xDF20.
            int tag = ((apdu[5] & 0xFF) << 8) | (apdu[6] & 0xFF);
            byte[] r = objects.get(tag);
            return r != null ? r : new byte[] {0x6A, (byte) 0x82};
        }
        return new byte[] {0x6D, 0};
    }

    /**
     * TLV-encodes value under tag and appends 90 00, the shape of a successful GET DATA answer.
     */
    private static byte[] ok(int tag, byte[] value) {
        byte[] tlv = new SeosObject(new SeosTag(tag), value).tlvEncode();
        // copyOf pads two zero bytes; the first becomes 0x90 and the second stays 0.
        byte[] r = Arrays.copyOf(tlv, tlv.length + 2);
        r[tlv.length] = (byte) 0x90;
        return r;
    }

    private final MemoryVaultStore vault = new MemoryVaultStore();

    // The data file is made plain here: SecurePageStore.initSession looks up a hidden method name, which fails
    private final SeosConnection connection = new SeosConnection(new ConnectionAdapter(null, this::applet) {
        // Null until load runs, so isLoaded reports whether a load has happened; getDataFile then
        // returns that same store.
        private EncryptedPageStore file;
        public boolean isLoaded() { return file != null; }
        public void load(KeyMaterial key, StoredKeyData stored) { file = new EncryptedPageStore((short) 2); }
        public EncryptedPageStore getDataFile() { return file; }
    }, vault);

    /**
     * Reader over a fresh channel on the shared connection; configured is the environment the
     * endpoint code must agree with, or null when none is set.
     */
    private EndpointReader reader(Environment configured) {
        return new EndpointReader(new SecureElementChannel(connection),
                new EndpointSettings(new ApiConfiguration()), configured);
    }

    /**
     * Registers a DF20 answer with value 1 and an endpoint-data object holding an 0x80 element
     * whose single byte is envCode.
     */
    private void endpoint(int envCode) {
        objects.put(0xDF20, ok(0xDF20, new byte[] {1}));
        objects.put(EndpointData.ENDPOINT_DATA_ID, ok(EndpointData.ENDPOINT_DATA_ID, new byte[] {(byte) 0x80, 1, (byte) envCode}));
    }

    @Test
    public void connectionSelectsSendsStoresItsFileOnCloseAndRemovesTheVault() throws Exception {
        int[] changes = new int[1];
        // Counts listener calls: one when close stores the data file, one more on removeVault.
        connection.registerListener(() -> changes[0]++);
        connection.open();
        assertTrue(connection.isConnectionOpen());
        assertArrayEquals(OK, connection.select(SeosConstants.getSeosAppletAid()).toBytes());
        assertEquals(Arrays.asList("A404"), seen);
        assertTrue(connection.send(ApduCommand.parse(new byte[] {0, (byte) 0xA4, 4, 0, 1, 7})).status().toHexString().equals("6A82"));
        objects.put(0xDF20, ok(0xDF20, new byte[] {5}));
        // A GET DATA sent through send comes back byte for byte as the registered answer.
        assertArrayEquals(ok(0xDF20, new byte[] {5}),
                connection.send(ApduCommand.parse(new byte[] {0, (byte) 0xCB, 0x3F, (byte) 0xFF, 2, (byte) 0xDF, 0x20})).toBytes());
        // Closing stores the data file into the vault, seen as a key chain, and notifies the
        // listener; removeVault clears it and notifies again.
        connection.close();
        assertFalse(connection.isConnectionOpen());
        assertTrue("data file stored on close", vault.getStoredData().hasKeyChain());
        assertEquals(1, changes[0]);
        assertTrue(connection.removeVault());
        assertFalse(vault.getStoredData().hasKeyChain());
        assertEquals(2, changes[0]);
    }

    @Test
    public void readsEndpointInfoAndOtpThroughSessions() throws Exception {
        // Environment code 1 is accepted with no configured environment.
        endpoint(1);
        assertTrue(reader(null).loadEndpointInfo().isPersonalized());
        // A session selects the applet, selects with A5 and P1 06, issues two GET DATA commands,
        // and closes the connection afterwards.
        assertEquals(Arrays.asList("A404", "A506", "CB3F", "CB3F"), seen);
        assertFalse("session closes its connection", connection.isConnectionOpen());

        // DF30 holds the OTP digits as ASCII and DF31 the counter bytes 01 00, read as 256, so the
        // counter is big-endian.
        objects.put(0xDF30, ok(0xDF30, "123456".getBytes()));
        objects.put(0xDF31, ok(0xDF31, new byte[] {1, 0}));
        OtpReader otp = new OtpReader(new SecureElementChannel(connection), new MobileKey(new MobileKey.Identifier(new Oid(ADF))));
        assertEquals("123456", otp.readOtpValue());
        assertEquals(256L, otp.readOtpCounter());
        // The OTP session selects the key's ADF with A5 and P1 04.
        assertTrue(seen.contains("A504"));
    }

    @Test
    public void fallsBackToEmptySelectionWhenAdminSelectIsRefused() throws Exception {
        // When the P1 06 select fails the reader selects the applet again and goes on; endpoint
        // data that is only 9000 carries no value, so the result is not personalized.
        globalAdfAnswer = new byte[] {0x6A, (byte) 0x82};
        objects.put(0xDF20, ok(0xDF20, new byte[] {1}));
        objects.put(EndpointData.ENDPOINT_DATA_ID, OK);
        assertFalse("no endpoint data: not personalized", reader(null).loadEndpointInfo().isPersonalized());
        assertEquals(Arrays.asList("A404", "A506", "A404", "CB3F", "CB3F"), seen);
        assertFalse(connection.isConnectionOpen());
    }

    @Test
    public void statusWordsAndMissingDataFailTheRead() throws Exception {
        // A bare error status fails the read with a message ending in that status in hex, and the
        // connection is still closed.
        objects.put(0xDF20, new byte[] {0x69, (byte) 0x82});
        try {
            reader(null).loadEndpointInfo();
            fail();
        } catch (SecureElementException e) {
            assertTrue(e.getMessage().endsWith("6982"));
        }
        assertFalse("closed after a failure too", connection.isConnectionOpen());

        // Empty successful answers for both objects also fail the read, and so does an OTP read
        // when DF30 is not registered and applet answers 6A82.
        objects.put(0xDF20, OK);
        objects.put(EndpointData.ENDPOINT_DATA_ID, OK);
        assertThrows(SecureElementException.class, () -> reader(null).loadEndpointInfo());
        MobileKey key = new MobileKey(new MobileKey.Identifier(new Oid(ADF)));
        assertThrows(SecureElementException.class, () -> new OtpReader(new SecureElementChannel(connection), key).readOtpValue());
    }

    @Test
    public void malformedObjectsAreParseErrors() {
        // A declared length of 5 with one value byte present is a parse error, as is a DF31 object
        // returned for the DF20 request; EndpointData.parse also refuses an 80 element of length 3
        // holding one byte.
        objects.put(0xDF20, new byte[] {(byte) 0xDF, 0x20, 5, 1, (byte) 0x90, 0});
        assertThrows(SeosException.class, () -> reader(null).loadEndpointInfo());
        objects.put(0xDF20, ok(0xDF31, new byte[] {1}));
        assertThrows("object under another tag", SeosException.class, () -> reader(null).loadEndpointInfo());
        assertThrows(ApiException.class, () -> EndpointData.parse(new byte[] {(byte) 0x80, 3, 1}));
    }

    @Test
    public void environmentRules() throws Exception {
        // Code 2 must equal the configured environment when one is set, code 4 needs a configured
        // one, and code 9 is refused with none configured.
        endpoint(2);
        assertThrows("configured environment differs", ApiException.class, () -> reader(new Environment(1)).loadEndpointInfo());
        assertTrue(reader(new Environment(2)).loadEndpointInfo().isPersonalized());
        endpoint(4);
        assertThrows("code 4 needs a configured environment", ApiException.class, () -> reader(null).loadEndpointInfo());
        assertTrue(reader(new Environment(4)).loadEndpointInfo().isPersonalized());
        endpoint(9);
        assertThrows(ApiException.class, () -> reader(null).loadEndpointInfo());
    }

    @Test
    public void parsesSetupCommandsByType() {
        // Commands are chosen by the value under the empty JSON key; an unknown value is an
        // IllegalArgumentException.
        assertTrue(CommandParser.parseCommand("{\"\":\"AKE\"}") instanceof AkeCommand);
        assertThrows(IllegalArgumentException.class, () -> CommandParser.parseCommand("{\"\":\"NOPE\"}"));
    }
}
