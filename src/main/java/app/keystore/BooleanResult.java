package app.keystore;

/** A result that only says whether to go on. */
public class BooleanResult implements MigrationResult {

    private final boolean proceed;

    public BooleanResult(boolean proceed) {
        this.proceed = proceed;
    }

    @Override
    public boolean shouldContinue() {
        return proceed;
    }

    @Override
    public void deliver() {
    }
}
