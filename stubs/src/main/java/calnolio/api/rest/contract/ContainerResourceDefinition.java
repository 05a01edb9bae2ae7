package calnolio.api.rest.contract;

/**
 * Stands in for the framework type {@code calnolio.api.rest.contract.ContainerResourceDefinition}: a resource with a
 * Java class ({@link #getClassName()}, which may start with a relative package) whose content is kept in a generated
 * container class.
 */
public interface ContainerResourceDefinition extends ResourceDefinition, DataStructureEntriesProvider, ClassNameProvider {
	/** The package of the resource's classes, dot-separated; the container classes go to its sub-package {@code _message}. */
	String getContainerPath();
}
