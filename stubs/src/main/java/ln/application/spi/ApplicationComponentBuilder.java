package ln.application.spi;

import ln.application.ApplicationComponent;
import ln.application.ApplicationComponentID;

/** Stands in for the framework type {@code ln.application.spi.ApplicationComponentBuilder}: creates an application component; found as a service ({@link java.util.ServiceLoader}) or registered with the application. */
public interface ApplicationComponentBuilder {
	ApplicationComponentID getApplicationComponentID();

	ApplicationComponent createApplicationComponentInstance();

	/** {@code true} when the component is created when the application starts, not when it is first asked for. */
	boolean isStartEager();
}
