package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ResourceRole}: a role that may use resources of a REST contract. */
public interface ResourceRole {
}
