package com.calnolio.lisa.util.development;

import java.util.Optional;
import java.util.ServiceLoader;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.development.DevelopmentService}: a service that only a
 * development installation provides (registered through {@link ServiceLoader}); its presence marks a development
 * environment.
 */
public interface DevelopmentService {

	/** The development service, if one is installed. */
	static Optional<DevelopmentService> get() {
		return ServiceLoader.load(DevelopmentService.class).findFirst();
	}
}
