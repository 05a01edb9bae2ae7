package com.calnolio.lisa.widgets.dialogs.pleasewait;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFinisher}: ends a
 * please-wait display early. The first {@link #tryFinish()} runs the registered finishers (closing the display);
 * finishers added after that run at once.
 */
public class PleaseWaitFinisher {

	private final List<Runnable> finishers = new ArrayList<>();
	private boolean finished;

	public PleaseWaitFinisher() {
	}

	public void addFinisher(Runnable finisher) {
		boolean runNow;
		synchronized (this) {
			runNow = finished;
			if (!runNow) {
				finishers.add(finisher);
			}
		}
		if (runNow) {
			finisher.run();
		}
	}

	/** Finishes, unless already finished. */
	public void tryFinish() {
		List<Runnable> toRun;
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = true;
			toRun = new ArrayList<>(finishers);
			finishers.clear();
		}
		toRun.forEach(Runnable::run);
	}

	public synchronized boolean isFinished() {
		return finished;
	}
}
