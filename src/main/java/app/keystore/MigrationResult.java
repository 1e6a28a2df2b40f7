package app.keystore;

/** What a {@link KeyEvent} step ended with. */
public interface MigrationResult {

    /** Whether the steps after this one may run. */
    boolean shouldContinue();

    /** Tells whoever waits for the job how it ended; run on the caller's executor. */
    void deliver();
}
