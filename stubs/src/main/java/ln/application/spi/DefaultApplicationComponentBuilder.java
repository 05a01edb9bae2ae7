package ln.application.spi;

import java.util.function.Supplier;

import ln.application.ApplicationComponent;
import ln.application.ApplicationComponentID;

/** Stands in for the framework type {@code ln.application.spi.DefaultApplicationComponentBuilder}: an application component builder from an ID, the start mode and a factory. */
public class DefaultApplicationComponentBuilder implements ApplicationComponentBuilder {
	private final ApplicationComponentID id;
	private final boolean startEager;
	private final Supplier<?> factory;

	public DefaultApplicationComponentBuilder(ApplicationComponentID id, boolean startEager, Supplier<?> factory) {
		this.id = id;
		this.startEager = startEager;
		this.factory = factory;
	}

	@Override
	public ApplicationComponentID getApplicationComponentID() {
		return id;
	}

	@Override
	public ApplicationComponent createApplicationComponentInstance() {
		Object component = factory.get();
		if (!(component instanceof ApplicationComponent ac)) {
			throw new IllegalStateException("not an application component: " + component);
		}
		return ac;
	}

	@Override
	public boolean isStartEager() {
		return startEager;
	}
}
