package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ContainerResourceDefinition}: a resource whose content is kept in a generated container class. */
public interface ContainerResourceDefinition extends ResourceDefinition, DataStructureEntriesProvider {
	/** The simple name of the resource's class; its container class is named after it (see {@code ContainerUtil}). */
	String getClassName();

	/** The package of the resource's classes, dot-separated; the container classes go to its sub-package {@code _message}. */
	String getContainerPath();
}
