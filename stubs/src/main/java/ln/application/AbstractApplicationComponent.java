package ln.application;

/** Stands in for the framework type {@code ln.application.AbstractApplicationComponent}: an application component with start and stop steps for subclasses. */
public abstract class AbstractApplicationComponent implements ApplicationComponent {
	private boolean started;

	protected AbstractApplicationComponent() {
	}

	@Override
	public final synchronized void start() {
		if (!started) {
			started = true;
			executeStart();
		}
	}

	@Override
	public final synchronized void prepareStop() {
		if (started) {
			started = false;
			executePrepareStop();
		}
	}

	/** What the component does when it starts; nothing by default. */
	protected void executeStart() {
	}

	/** What the component does before the application ends; nothing by default. */
	protected void executePrepareStop() {
	}
}
