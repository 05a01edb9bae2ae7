package ln.application;

/** Stands in for the framework type {@code ln.application.ApplicationComponent}: a component of the application, created by its builder and reached by its ID. */
public interface ApplicationComponent {
	/** Starts the component once it is created. */
	default void start() {
	}

	/** Prepares the component for the end of the application. */
	default void prepareStop() {
	}
}
