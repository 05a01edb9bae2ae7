package ln.source.java;

import java.util.concurrent.atomic.AtomicBoolean;

import ln.base_data.text.Text;
import ln.source.api.AbstractScriptExecutionRuntimeException;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code ln.source.java.CallStack}: the call depth of the tasks and methods of the
 * running program, per thread; a run that goes too deep (endless recursion) is stopped, and so is a run the user
 * aborts (see {@link #getInterruptable()}).
 */
public final class CallStack {
	/** The deepest call depth allowed. */
	public static final int MAX_LEVEL = 1000;

	private static final ThreadLocal<int[]> LEVEL = ThreadLocal.withInitial(() -> new int[1]);
	/** The abort request of the runs started since the last {@link #getInterruptable()}. */
	private static volatile AtomicBoolean abortRequest = new AtomicBoolean();

	private CallStack() {
	}

	/**
	 * One level deeper; fails when the call is too deep or the user aborted the run. Compiled user methods call it
	 * whatever they declare, so the failure comes unchecked: a {@link AbstractScriptExecutionRuntimeException} that
	 * carries the {@link ScriptExecutionException}.
	 */
	public static void incAndCheckStackLevel(String caller) {
		if (abortRequest.get()) {
			throw new StackLevelException(new ScriptExecutionAbortedException(Text.valueOf("Die Ausführung wurde vom Benutzer abgebrochen.")));
		}
		int[] level = LEVEL.get();
		if (++level[0] > MAX_LEVEL) {
			level[0]--;
			throw new StackLevelException(new ScriptExecutionException(Text.valueOf("Die maximale Aufruftiefe von " + MAX_LEVEL + " wurde bei '" + caller + "' überschritten!")));
		}
	}

	private static final class StackLevelException extends AbstractScriptExecutionRuntimeException {
		private static final long serialVersionUID = 1L;

		StackLevelException(ScriptExecutionException cause) {
			super(cause);
		}
	}

	/** One level back; when an aborted run is back at the top, the abort request is done. */
	public static void decStackLevel() {
		int[] level = LEVEL.get();
		if (level[0] > 0) {
			level[0]--;
		}
		if (level[0] == 0 && abortRequest.get()) {
			abortRequest = new AtomicBoolean();
		}
	}

	public static int getStackLevel() {
		return LEVEL.get()[0];
	}

	/**
	 * What aborts the run that is started next (on whatever thread it runs), when run from any thread: every further call
	 * level of that run fails with {@link ScriptExecutionAbortedException} until the run is back at the top.
	 */
	public static Runnable getInterruptable() {
		AtomicBoolean request = new AtomicBoolean();
		abortRequest = request;
		return () -> request.set(true);
	}
}
