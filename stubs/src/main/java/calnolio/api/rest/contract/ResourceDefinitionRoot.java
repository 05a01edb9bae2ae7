package calnolio.api.rest.contract;

import java.util.Iterator;

import ln.base_data.text.Identifier;
import ln.base_data.text.URIPathSegment;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ResourceDefinitionRoot}: the root of the resources of a schema: knows all of them and their URI paths. */
public interface ResourceDefinitionRoot extends ResourceDefinition {
	Iterator<ResourceDefinition> getAllResourceDefinitions();

	Identifier getSchemaID();

	/** The URI path of the resource below this root. */
	String getURIPath(ResourceDefinition resource);

	/** The own segment of its URI path. */
	URIPathSegment getURIPathSegment(ResourceDefinition resource);

	/** The resource directly above the given one below this root, or {@code null} when it has none. */
	ResourceDefinition getResourceDefinitionParent(ResourceDefinition resource);
}
