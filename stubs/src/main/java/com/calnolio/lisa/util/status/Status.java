package com.calnolio.lisa.util.status;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.util.status.Status}: the progress of a long operation. */
public class Status {

	private final Data<?> message;
	private final int progress;
	private final int maximum;
	private final Data<?> details;

	/**
	 * @param message  what is being done
	 * @param progress how far it is, out of {@code maximum}
	 * @param maximum  the value of {@code progress} when done
	 * @param details  more about it (NIL for nothing)
	 */
	public Status(Data<?> message, int progress, int maximum, Data<?> details) {
		this.message = message;
		this.progress = progress;
		this.maximum = maximum;
		this.details = details;
	}

	public Data<?> getMessage() {
		return message;
	}

	public int getProgress() {
		return progress;
	}

	public int getMaximum() {
		return maximum;
	}

	public Data<?> getDetails() {
		return details;
	}
}
