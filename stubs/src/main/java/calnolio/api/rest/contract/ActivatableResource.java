package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ActivatableResource}: a resource that can be switched on and off. */
public interface ActivatableResource {
	boolean isActivated();
}
