package calnolio.api.rest.contract;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ResourceModule}: a module of a program that brings a schema of resources, under an alias. */
public interface ResourceModule {
	Name getAlias();

	ResourceDefinitionRoot getSchema();
}
