package ln.base_concurrency;

/** Stands in for the framework type {@code ln.base_concurrency.DaemonThread}: a named daemon thread that runs {@link #work()}. */
public abstract class DaemonThread extends Thread {

	protected DaemonThread(String name) {
		super(name);
		setDaemon(true);
	}

	/** What the thread does. */
	protected abstract void work();

	@Override
	public final void run() {
		work();
	}
}
