/*
 * Robolectric tests of credential migration and two small helpers. Stub credential stores each
 * report one fixed state or throw when asked, and the listener keeps only result events, so the
 * tests check both the returned outcome and what was reported. A run over MOVED and MIGRATED items
 * succeeds and reports the moved ones. A REMOVED item or an unreadable state ends in a
 * MigrationException after an error event. The other tests cover the copy rules for the sync date
 * and ending the app's own process.
 */
package app.keystore;

import static org.junit.Assert.*;

import android.os.Process;

import com.assaabloy.mobilekeys.api.MigrationException;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MigrationJobsTest {

    /**
     * The reported item names are these class names, which the assertions below compare against.
     */
    static class Moved implements CredentialStore {
        public ItemState getState() { return ItemState.MOVED; }
    }

    static class Migrated implements CredentialStore {
        public ItemState getState() { return ItemState.MIGRATED; }
    }

    static class Removed implements CredentialStore {
        public ItemState getState() { return ItemState.REMOVED; }
    }

    static class Broken implements CredentialStore {
        public ItemState getState() { throw new ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED); }
    }

    private final List<Event> events = new ArrayList<>();

    private final ChannelCallbacks listener = new ChannelCallbacks() {
        public void onStarted() { }
        public void onStatus(String msg, int level) { }
        public void onMessage(String msg) { }
        public void onResult(Event outcome) { events.add(outcome); }
        public void onFailure(Event.EventType fault) { }
    };

    @Test
    public void movedCredentialsAreReportedAndTheCallerToldOfTheEnd() {
        List<String> told = new ArrayList<>();
        MobileKeysCallback callback = new MobileKeysCallback() {
            public void handleMobileKeysTransactionCompleted() { told.add("completed"); }
            public void handleMobileKeysTransactionFailed(MobileKeysException e) { told.add("failed"); }
        };
        // Two MOVED items and one MIGRATED item: the success event lists only the moved ones, in
        // order, and the callback hears completed once deliver runs.
        MigrationResult result = new MigrationProcessor(
                Arrays.asList(new Moved(), new Migrated(), new Moved()), listener, callback).process();
        result.deliver();

        assertTrue(result.shouldContinue());
        assertEquals(Collections.singletonList("completed"), told);
        assertTrue(events.get(0) instanceof SuccessEvent);
        // The attribute name is a hidden string, "" here.
        assertEquals(Arrays.asList("Moved", "Moved"), events.get(0).attributes().get(""));
        // With only a MIGRATED item and no callback, the result is a BooleanResult and no event is
        // added, as the count stays at one.
        assertTrue(new MigrationProcessor(Collections.singletonList(new Migrated()), listener, null).process()
                instanceof BooleanResult);
        assertEquals(1, events.size());
    }

    @Test
    public void removedOrBrokenCredentialStopsTheMigration() {
        assertThrows(MigrationException.class, () -> new MigrationProcessor(
                Arrays.asList(new Moved(), new Removed(), new Moved()), listener, null).process());
        MigrationException broken = assertThrows(MigrationException.class, () -> new MigrationProcessor(
                Collections.singletonList(new Broken()), listener, null).process());

        // Each failing run adds exactly one event: the REMOVED run a MigrationErrorEvent naming
        // the item, the unreadable store an ERROR event, and that exception keeps the ApiException
        // as its cause.
        assertTrue(broken.getCause() instanceof ApiException);
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof MigrationErrorEvent);
        assertEquals(Event.EventType.ERROR, events.get(1).getKind());
        // Both attribute names are hidden strings, so the failed item's name is the one kept.
        assertEquals("Removed", events.get(0).attributes().get(""));
    }

    @Test
    public void syncStatusKeepsItsDateUnlessUnknown() {
        SyncStatus status = new SyncStatus();
        // The setter ignores -1 and the getter returns a copy, so changing the returned Date
        // leaves the stored 1000 ms.
        status.setLastServerSyncDate(1000L);
        status.setLastServerSyncDate(-1);
        status.getLastServerSyncDate().setTime(5);
        assertEquals(1000L, status.getLastServerSyncDate().getTime());
    }

    @Test
    public void processKillerEndsTheOwnProcess() {
        // Robolectric's ShadowProcess records the kill instead of ending the test JVM.
        ProcessKiller.killOwnProcess();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
