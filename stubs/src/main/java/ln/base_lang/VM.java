package ln.base_lang;

import java.util.ServiceLoader;
import java.util.function.Supplier;

/** Stands in for the framework type {@code ln.base_lang.VM}: services of the running JVM. */
public final class VM {

	private VM() {
	}

	/**
	 * The first implementation of {@code service} that {@code loader} finds.
	 *
	 * @throws IllegalStateException if there is none
	 */
	public static <S> S getServiceThrowError(Class<S> service, Supplier<ServiceLoader<S>> loader) {
		S found = ServiceProvider.getService(service, loader);
		if (found == null) {
			throw new IllegalStateException("no implementation of " + service.getName() + " installed");
		}
		return found;
	}
}
