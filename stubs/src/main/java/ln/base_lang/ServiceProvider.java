package ln.base_lang;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.function.Supplier;

/** Stands in for the framework type {@code ln.base_lang.ServiceProvider}: implementations of services found by {@link ServiceLoader}. */
public final class ServiceProvider {

	private ServiceProvider() {
	}

	/** The first implementation of {@code service} that {@code loader} finds, or null. */
	public static <S> S getService(Class<S> service, Supplier<ServiceLoader<S>> loader) {
		Iterator<S> it = getServiceIterator(service, loader);
		return it.hasNext() ? it.next() : null;
	}

	/** All implementations of {@code service} that {@code loader} finds. */
	public static <S> Iterator<S> getServiceIterator(Class<S> service, Supplier<ServiceLoader<S>> loader) {
		return loader.get().iterator();
	}
}
