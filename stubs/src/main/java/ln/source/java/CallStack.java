package ln.source.java;

import ln.base_data.text.Text;
import ln.source.api.ScriptExecutionException;

/** Stands in for the framework type {@code ln.source.java.CallStack}: the call depth of the tasks and methods of the running program, per thread; a run that goes too deep (endless recursion) is stopped. */
public final class CallStack {
	/** The deepest call depth allowed. */
	public static final int MAX_LEVEL = 1000;

	private static final ThreadLocal<int[]> LEVEL = ThreadLocal.withInitial(() -> new int[1]);
	private static final ThreadLocal<Thread> INTERRUPTABLE = ThreadLocal.withInitial(Thread::currentThread);

	private CallStack() {
	}

	/** One level deeper; fails when the call is too deep. */
	public static void incAndCheckStackLevel(String caller) throws ScriptExecutionException {
		int[] level = LEVEL.get();
		if (++level[0] > MAX_LEVEL) {
			level[0]--;
			throw new ScriptExecutionException(Text.valueOf("Die maximale Aufruftiefe von " + MAX_LEVEL + " wurde bei '" + caller + "' überschritten!"));
		}
	}

	/** One level back. */
	public static void decStackLevel() {
		int[] level = LEVEL.get();
		if (level[0] > 0) {
			level[0]--;
		}
	}

	public static int getStackLevel() {
		return LEVEL.get()[0];
	}

	/** The thread to interrupt to stop the current run. */
	public static Thread getInterruptable() {
		return INTERRUPTABLE.get();
	}
}
