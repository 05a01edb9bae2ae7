package ln.application;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;

import ln.application.spi.ApplicationComponentBuilder;

/** Stands in for the framework type {@code ln.application.Application}: the running application: its components (built by their builders, found as services or registered), its paths and its end. */
public final class Application {
	/** Where the application keeps its files. */
	public static final class ApplicationPaths {
		private final File configDir;

		ApplicationPaths(File configDir) {
			this.configDir = configDir;
		}

		/** The directory of the configuration files; the system property {@code application.config.dir}, else {@code ~/.config}. */
		public File getConfigDir() {
			return configDir;
		}
	}

	private static final Map<ApplicationComponentID, ApplicationComponentBuilder> BUILDERS = new LinkedHashMap<>();
	private static final Map<ApplicationComponentID, ApplicationComponent> COMPONENTS = new LinkedHashMap<>();
	private static boolean servicesLoaded;

	private Application() {
	}

	/** Registers a builder (it replaces one with the same ID); an eager component is created at once. */
	public static synchronized void registerApplicationComponentBuilder(ApplicationComponentBuilder builder) {
		BUILDERS.put(builder.getApplicationComponentID(), builder);
		if (builder.isStartEager()) {
			getApplicationComponent(builder.getApplicationComponentID());
		}
	}

	private static void loadServices() {
		if (!servicesLoaded) {
			servicesLoaded = true;
			for (ApplicationComponentBuilder builder : ServiceLoader.load(ApplicationComponentBuilder.class)) {
				BUILDERS.putIfAbsent(builder.getApplicationComponentID(), builder);
			}
		}
	}

	/** The component with the ID, created and started on first use; fails when no builder is known for it. */
	public static synchronized ApplicationComponent getApplicationComponent(ApplicationComponentID id) {
		ApplicationComponent component = COMPONENTS.get(id);
		if (component == null) {
			loadServices();
			ApplicationComponentBuilder builder = BUILDERS.get(id);
			if (builder == null) {
				throw new IllegalStateException("no application component registered for " + id);
			}
			component = builder.createApplicationComponentInstance();
			COMPONENTS.put(id, component);
			component.start();
		}
		return component;
	}

	public static ApplicationPaths getApplicationPaths() {
		String dir = System.getProperty("application.config.dir");
		return new ApplicationPaths(dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".config"));
	}

	/** Stops the components and ends the application with the status. */
	public static void shutdown(int status) {
		synchronized (Application.class) {
			for (ApplicationComponent c : COMPONENTS.values()) {
				c.prepareStop();
			}
			COMPONENTS.clear();
		}
		System.exit(status);
	}
}
