package calnolio.api.rest.contract;

import ln.base_data.text.IdentifierPath;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ContainerResourceDefinition}: a resource whose content is kept in a generated container class. */
public interface ContainerResourceDefinition extends ResourceDefinition, DataStructureEntriesProvider {
	/** The simple name of the container class. */
	String getClassName();

	/** The package path of the container class. */
	IdentifierPath getContainerPath();
}
