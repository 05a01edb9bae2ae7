package calnolio.api.rest.contract;

import java.util.Collection;
import java.util.List;

import ln.base_data.text.Name;

/**
 * Stands in for the framework type {@code calnolio.api.rest.contract.ContainerResourceDefinition}: a resource with a
 * Java class ({@link #getClassName()}, which may start with a relative package) whose content is kept in a generated
 * container class.
 */
public interface ContainerResourceDefinition extends ResourceDefinition, DataStructureEntriesProvider, ClassNameProvider {
	/** The package of the resource's classes, dot-separated; the container classes go to its sub-package {@code _message}. */
	String getContainerPath();

	Name getName();

	List<? extends Operation> getSupportedOperations();

	/** The nodes that use the resource; none unless the resource keeps track of them. */
	default Collection<?> getUsages() {
		return List.of();
	}

	/** {@code true} when the resource's operations run in a writing transaction. */
	boolean runInWriteTransaction();
}
