package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.EnumDefinition}: an enum of a REST contract. */
public interface EnumDefinition {
}
