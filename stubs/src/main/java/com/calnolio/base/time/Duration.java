package com.calnolio.base.time;

/** Stands in for the framework type {@code com.calnolio.base.time.Duration}: a span of time. */
public final class Duration {

	private final java.time.Duration duration;

	private Duration(java.time.Duration duration) {
		this.duration = duration;
	}

	/** A duration of {@code seconds} seconds. */
	public static Duration of(long seconds) {
		return new Duration(java.time.Duration.ofSeconds(seconds));
	}

	/** The JDK form. */
	public java.time.Duration toJdkDuration() {
		return duration;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Duration && ((Duration) obj).duration.equals(duration);
	}

	@Override
	public int hashCode() {
		return duration.hashCode();
	}

	@Override
	public String toString() {
		return duration.toString();
	}
}
