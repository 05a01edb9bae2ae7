package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ResourceRole}. */
public interface ResourceRole {
}
