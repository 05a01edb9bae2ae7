package calnolio.api.dashboard.context;

/** Stands in for the framework type {@code calnolio.api.dashboard.context.DashboardTaskEngine}: runs the tasks of a dashboard; its lock can be parked while a task waits for the user. */
public interface DashboardTaskEngine {
	/** Parks the lock of the engine so other tasks may run; returns the stamp to unpark it with. */
	int parkLock();

	/** Takes the lock back that {@link #parkLock()} parked. */
	void unparkLock(int stamp);
}
