package com.calnolio.lisa.service;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.service.ServiceUtils}.
 * <p>
 * Facts about how the application was started.
 */
public final class ServiceUtils {

	/** System property set ({@code true}) by the service wrapper that starts the application as system service. */
	public static final String SERVICE_PROPERTY = "lisa.launchedAsService";

	private ServiceUtils() {
	}

	/** @return whether the application runs as a system service (no user at the screen) */
	public static boolean isLaunchedAsService() {
		return Boolean.getBoolean(SERVICE_PROPERTY);
	}
}
