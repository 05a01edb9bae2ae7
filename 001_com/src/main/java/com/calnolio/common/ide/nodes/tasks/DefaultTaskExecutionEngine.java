/*
 * Runs tasks under a reentrant lock and defers exclusive actions while tasks are in progress. The
 * depth counter, guarded by the pendingActions monitor, counts running executeLocked calls, and
 * queued actions are drained when the outermost one finishes. parkLock and unparkLock must be used
 * as a pair to release and later regain every hold the current thread has.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import ln.source.api.ScriptExecutionException;

public class DefaultTaskExecutionEngine implements TaskExecutionEngine {

	private final IDEExecutionContext context;

	private final List<Runnable> pendingActions = new ArrayList<>();
	/**
	 * Counts executeLocked calls in progress across all threads, including nested ones; it is 0
	 * when no task is running.
	 */
	private int depth = 0;

	private final ReentrantLock lock = new ReentrantLock();

	public DefaultTaskExecutionEngine(IDEExecutionContext context) {
		this.context = context;
	}

	@Override
	public void executeTask(Task task) throws ScriptExecutionException {
		try {
			executeLocked(task);
		} catch (InterruptedException e) {
			throw new ScriptExecutionException(e);
		}
	}

	@Override
	public void executeExclusively(Runnable action) {

		final boolean idle;
		synchronized (pendingActions) {
			pendingActions.add(action);
			idle = depth == 0;
		}

		// Drains at once when no task is running or nobody holds the lock; otherwise the outermost
		// executeLocked drains later. Each drain runs all queued actions, not just this one.
		if (idle || lock.isLocked() == false) {
			drainPending();
		}
	}

	@Override
	public int parkLock() {
		// For example, a hold count of 3 is unlocked three times and 3 is returned, and
		// unparkLock(3) locks three times again. A thread without the lock gets 0.
		if (lock.isHeldByCurrentThread()) {
			int holdCount = lock.getHoldCount();
			int remaining = holdCount;
			while(remaining > 0) {
				lock.unlock();
				--remaining;
			}
			return holdCount;
		}
		return 0;
	}

	@Override
	public void unparkLock(int parkLockCount) {
		while(parkLockCount>0) {
			lock.lock();
			--parkLockCount;
		}
	}

	private void executeLocked(Task task) throws InterruptedException, ScriptExecutionException {

		// Waits up to five seconds. The task runs whether or not the lock was obtained, and only
		// an obtained lock is released.
		final boolean lockAcquired = lock.tryLock(5, TimeUnit.SECONDS);

		synchronized (pendingActions) {
			depth += 1;
		}

		try {
			task.execute(context);
		} finally {

			if (lockAcquired) {
				lock.unlock();
			}

			final boolean outermost;
			synchronized (pendingActions) {
				depth -= 1;
				outermost = depth == 0;
			}

			// Only the call that brings depth back to 0 drains, so nested tasks never run queued
			// actions halfway through.
			if (outermost) {
				drainPending();
			}
		}
	}

	private void drainPending() {

		// Takes a snapshot under the monitor and runs it outside, so an action can queue further
		// actions; those are not part of this snapshot.
		final List<Runnable> actions = new ArrayList<>();

		synchronized (pendingActions) {
			actions.addAll(pendingActions);
			pendingActions.clear();
		}

		actions.forEach(Runnable::run);
	}

}
