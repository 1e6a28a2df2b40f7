package app.keystore;

import java.util.List;

public class StepChain implements KeyEvent {
	private final List<KeyEvent> steps;

	public StepChain(List<KeyEvent> steps) {

		if (steps.isEmpty()) {
			throw new IllegalStateException(StringDecoder.decodeRange("", 'î', (char) 1));
		}
		
		this.steps = steps;
	}

	/**
	 * Runs the steps in order until one of them says not to continue.
	 *
	 * @return result of the last step that ran
	 */
	@Override
	public MigrationResult process() {
		MigrationResult result = null;
		for (final KeyEvent step : steps) {
			result = step.process();
			if (!result.shouldContinue()) {
				break;
			}
		}
		return result;
	}
}
