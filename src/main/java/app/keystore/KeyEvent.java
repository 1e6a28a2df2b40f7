package app.keystore;

/** One step of a key job: runs, and says with its result whether the next step may run. */
public interface KeyEvent {
    MigrationResult process();
}
