package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.InterfaceDefinition}: an interface resource of a REST contract. */
public interface InterfaceDefinition {
}
