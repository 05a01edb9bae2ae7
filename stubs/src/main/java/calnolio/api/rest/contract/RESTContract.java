package calnolio.api.rest.contract;

import com.calnolio.base.collection.iterate.ObjectIterable;

import ln.base_data.text.Identifier;

/** Stands in for the framework type {@code calnolio.api.rest.contract.RESTContract}: a REST contract: its schemas (resource roots), modules and roles. */
public interface RESTContract {
	/** The root with the schema ID; {@code null} when there is none. */
	ResourceDefinitionRoot getResourceDefinitionRoot(Identifier schemaID);

	ObjectIterable<? extends ResourceDefinitionRoot> getResourceDefinitionRoots();

	ObjectIterable<? extends ResourceModule> getResourceModules();

	ObjectIterable<ResourceRole> getResourceRoles();
}
