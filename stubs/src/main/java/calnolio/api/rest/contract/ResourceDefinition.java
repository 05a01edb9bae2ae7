package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ResourceDefinition}: a resource of a REST contract. */
public interface ResourceDefinition {
	/** {@code true} when the resource is only known at run time (its children are not part of the contract). */
	boolean isDynamic();

	String getResourceDescription();
}
