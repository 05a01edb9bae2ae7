package calnolio.api.rest.contract;

import calnolio.api.rest.contract.content.ContentValueType;

/** Stands in for the framework type {@code calnolio.api.rest.contract.DataStructureEntry}: an entry (field) of a data structure: its name, content type and what the operations require of it. */
public interface DataStructureEntry {
	/** The name of the entry as it is now. */
	String getCurrentName();

	ContentValueType getContentValueType();

	/** {@code true} when the entry holds a list of values. */
	boolean isArray();

	OperationRequirement getCreateOperationRequirement();

	OperationRequirement getReadOperationRequirement();

	OperationRequirement getUpdateOperationRequirement();
}
