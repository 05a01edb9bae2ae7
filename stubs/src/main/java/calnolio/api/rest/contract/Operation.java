package calnolio.api.rest.contract;

import calnolio.api.rest.contract.content.ContentValueType;

/** Stands in for the framework type {@code calnolio.api.rest.contract.Operation}: an operation a resource supports, with the content of its request and response. */
public interface Operation {
	OperationType getOperationType();

	ContentValueType getRequestContentValueType();

	ContentValueType getResponseContentValueType();
}
