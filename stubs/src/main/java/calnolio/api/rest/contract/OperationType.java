package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.OperationType}. */
public enum OperationType {
	CREATE, DELETE, EXECUTE, READ, UPDATE;
}
