package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ServiceDefinition}: a service of a REST contract. */
public interface ServiceDefinition {
}
