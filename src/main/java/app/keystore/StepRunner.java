/*
 * Runs a KeyEvent step once on the calling thread and passes its MigrationResult, wrapped in a
 * StepTask, to the executor.
 */
package app.keystore;

import java.util.concurrent.Executor;

public class StepRunner implements Runnable {

    private KeyEvent step;
    private final Executor executor;
    private boolean executed = false;

    public StepRunner(KeyEvent step, Executor executor) { 
        this.step = step ;
        this.executor = executor ;
    }

    @Override
    public void run() {
        // A second run throws; executed is set only after process returns, so if process throws,
        // the runner can run again.
        if (executed) {
            throw new IllegalStateException(StringDecoder.decodeRange("", '~', (char) 1));
        }
        final MigrationResult result = this.step.process();
        executed = true;
        executor.execute(new StepTask(result));
        // Drops the step reference once it has run.
        step = null;
    }

	public boolean isExecuted() {
        return executed;
    }
}
