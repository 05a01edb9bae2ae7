package calnolio.plaf.jre.service.res.messaging;

import calnolio.api.rest.contract.ClassNameProvider;
import calnolio.api.rest.contract.ContainerResourceDefinition;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.messaging.ContainerUtil}: the names of the
 * generated container classes. The container of a resource {@code X} is the class {@code XContainer} in the package
 * {@code <container path>._message}.
 */
public final class ContainerUtil {
	/** The sub-package of the container path the containers go to. */
	public static final String MESSAGE_PACKAGE = "_message";
	/** What the container class name adds to the resource's class name. */
	public static final String CONTAINER_SUFFIX = "Container";

	private ContainerUtil() {
	}

	/** The simple name of the resource's container class. */
	public static String getResourceContainerClassName(ContainerResourceDefinition resource) {
		return getClassNameWithoutPackage(resource.getClassName()) + CONTAINER_SUFFIX;
	}

	/** The package of the resource's container class. */
	public static String getResourceContainerPackage(ContainerResourceDefinition resource) {
		String path = resource.getContainerPath();
		return path == null || path.isEmpty() ? MESSAGE_PACKAGE : path + "." + MESSAGE_PACKAGE;
	}

	/** The fully qualified name of the resource's container class. */
	public static String getResourceContainerFullClassName(ContainerResourceDefinition resource) {
		return getResourceContainerPackage(resource) + "." + getResourceContainerClassName(resource);
	}

	/** The class name without its package. */
	public static String getClassNameWithoutPackage(ClassNameProvider classNameProvider) {
		return getClassNameWithoutPackage(classNameProvider.getExpandedJavaClassName());
	}

	/** The class name without its package ({@code a.b.C} gives {@code C}). */
	public static String getClassNameWithoutPackage(String className) {
		return className == null ? null : className.substring(className.lastIndexOf('.') + 1);
	}

	/** The package of the class name ({@code a.b.C} gives {@code a.b}, {@code C} the empty string). */
	public static String getPackage(String className) {
		int dot = className == null ? -1 : className.lastIndexOf('.');
		return dot < 0 ? "" : className.substring(0, dot);
	}
}
