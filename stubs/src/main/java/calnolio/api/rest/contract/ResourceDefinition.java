package calnolio.api.rest.contract;

import java.util.List;

import com.calnolio.base.collection.list.RList;
import com.calnolio.base.collection.list.WList;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ResourceDefinition}: a resource of a REST contract. */
public interface ResourceDefinition {
	/** {@code true} when the resource is only known at run time (its children are not part of the contract). */
	boolean isDynamic();

	String getResourceDescription();

	/** The operation of the type the resource supports; {@code null} when it does not support it. */
	default Operation getOperation(OperationType type) {
		return null;
	}

	/** The resources directly below this one; none by default. */
	default List<? extends ResourceDefinition> getResourceDefinitionChildren() {
		return List.of();
	}

	/** The resources linked below this one in the URI tree of the root; none by default. */
	default RList<? extends ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot root) {
		return WList.of();
	}

	/** The root of the contract the resource belongs to; a root is its own. */
	default ResourceDefinitionRoot getResourceDefinitionRoot() {
		return this instanceof ResourceDefinitionRoot root ? root : null;
	}
}
