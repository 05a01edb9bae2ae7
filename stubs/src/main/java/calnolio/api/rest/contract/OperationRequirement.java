package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.OperationRequirement}: whether an entry must, may or must not be given in an operation. */
public enum OperationRequirement {
	OBLIGATION, OPTIONAL, FORBIDDEN
}
