package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ActivatableResource}. */
public interface ActivatableResource {
}
