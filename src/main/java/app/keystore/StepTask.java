package app.keystore;

/** Hands a finished job's result to its waiter. */
public class StepTask implements Runnable {

    private final MigrationResult result;

    public StepTask(MigrationResult result) {
        this.result = result;
    }

    @Override
    public void run() {
        result.deliver();
    }
}
