package ln.application;

import java.util.Objects;

/** Stands in for the framework type {@code ln.application.ApplicationComponentID}: identifies an application component by the class it is known as. */
public final class ApplicationComponentID {
	private final Class<?> componentClass;

	private ApplicationComponentID(Class<?> componentClass) {
		this.componentClass = Objects.requireNonNull(componentClass);
	}

	public static ApplicationComponentID createWithApplicationComponentClass(Class<?> componentClass) {
		return new ApplicationComponentID(componentClass);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ApplicationComponentID id && id.componentClass == componentClass;
	}

	@Override
	public int hashCode() {
		return componentClass.hashCode();
	}

	@Override
	public String toString() {
		return componentClass.getName();
	}
}
