/*
 * Plain JUnit tests of a multi-step server exchange and of the chain that runs exchanges in order.
 * The helper builds an ExchangeTask whose first exchange reports progress and returns a canned
 * response. Each parsed body becomes the payload and context of the next request, and a server
 * stub answers those requests from a queue. Every stub, callback and finish call appends to one
 * shared log, so the tests assert the exact order of steps.
 */
package app.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysProgressCallback;
import com.assaabloy.mobilekeys.api.ProgressEvent;
import com.assaabloy.mobilekeys.api.ProgressType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExchangeJobsTest {

    private final List<String> log = new ArrayList<>();

    /**
     * Records each callback as a log line, so its order relative to server calls and finish can be
     * checked.
     */
    private final MobileKeysProgressCallback callback = new MobileKeysProgressCallback() {
        @Override public void handleMobileKeysTransactionProgress(ProgressEvent event) { log.add("progress " + event.getType()); }
        @Override public void handleMobileKeysTransactionCompleted() { log.add("completed"); }
        @Override public void handleMobileKeysTransactionFailed(MobileKeysException e) { log.add("failed"); }
    };

    /** A server that answers each step with the next of the given responses, logging what it was sent. */
    private ExchangeTask task(Response first, Response... next) {
        // A mutable copy, because each server call removes the head; a call beyond the given
        // responses would throw.
        List<Response> answers = new ArrayList<>(Arrays.asList(next));
        Request server = (contextId, payload, type) -> {
            log.add("sent " + contextId + ":" + payload);
            return answers.remove(0);
        };
        return new ExchangeTask(server, callback) {
            @Override public Response exchange(Request transport) {
                reportProgress(ProgressType.IN_PROGRESS);
                return first;
            }
            // A body b turns into payload-b sent under context ctx-b, which is what the server log
            // shows.
            @Override public StepPair parseResponse(String body) {
                return new StepPair("payload-" + body, "ctx-" + body);
            }
            @Override public void finish() { log.add("finish"); }
        };
    }

    @Test
    public void exchangeRunsEveryStepThenFinishesAndTellsTheCaller() {
        // Trace: body 1 with a true flag sends ctx-1:payload-1, the reply body 2 sends
        // ctx-2:payload-2, and the 204 reply with a false flag ends the loop; finish runs before
        // the caller hears completed.
        MigrationResult result = task(new Response(200, "1", true), new Response(200, "2", true),
                new Response(204, "", false)).process();
        result.deliver();

        assertTrue(result.shouldContinue());
        assertEquals(Arrays.asList("progress IN_PROGRESS", "sent ctx-1:payload-1", "sent ctx-2:payload-2",
                "finish", "completed"), log);
    }

    @Test
    public void refusedStepFailsTheExchangeWithoutFinishing() {
        // The 500 reply ends the exchange as a failure, so finish never runs, the caller hears
        // failed and shouldContinue is false.
        MigrationResult result = task(new Response(200, "1", true), new Response(500, "busy", false)).process();
        result.deliver();

        assertFalse(result.shouldContinue());
        assertEquals(Arrays.asList("progress IN_PROGRESS", "sent ctx-1:payload-1", "failed"), log);
    }

    @Test
    public void chainStopsAtTheFirstFailedStepAndRunnerDeliversOnItsExecutor() {
        KeyEvent ok = task(new Response(200, "a", false));
        KeyEvent refused = task(new Response(403, "", false));
        KeyEvent never = () -> { throw new AssertionError("ran after a failed step"); };

        // Runnable::run makes the runner deliver on the calling thread, so the log is complete
        // once run returns; the third step would throw if reached, which shows the chain stops at
        // the refused step.
        StepRunner runner = new StepRunner(new StepChain(Arrays.asList(ok, refused, never)), Runnable::run);
        runner.run();

        assertTrue(runner.isExecuted());
        assertEquals(Arrays.asList("progress IN_PROGRESS", "finish", "progress IN_PROGRESS", "failed"), log);
    }
}
