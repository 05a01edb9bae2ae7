package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.OperationType}: an operation of a REST resource, and whether it takes a request body and gives a response body. */
public enum OperationType {
	CREATE(true, true), READ(false, true), UPDATE(true, true), DELETE(false, false), EXECUTE(true, true);

	private final boolean requestEnabled;
	private final boolean responseEnabled;

	OperationType(boolean requestEnabled, boolean responseEnabled) {
		this.requestEnabled = requestEnabled;
		this.responseEnabled = responseEnabled;
	}

	public boolean isRequestEnabled() {
		return requestEnabled;
	}

	public boolean isResponseEnabled() {
		return responseEnabled;
	}
}
