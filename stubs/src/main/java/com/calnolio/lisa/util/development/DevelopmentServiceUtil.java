package com.calnolio.lisa.util.development;

/** Stands in for the framework type {@code com.calnolio.lisa.util.development.DevelopmentServiceUtil}. */
public class DevelopmentServiceUtil {

	private DevelopmentServiceUtil() {
	}

	/** Whether a {@link DevelopmentService} is installed. */
	public static boolean isDevelopmentEnvironment() {
		return DevelopmentService.get().isPresent();
	}

	/** Daily jobs don't run in a development environment. */
	public static boolean isDailyJobsDisabled() {
		return isDevelopmentEnvironment();
	}
}
