package calnolio.api.rest.contract.content;

import calnolio.api.rest.contract.DataStructureEntriesProvider;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.DataStructureContentValueType}: content of a data structure (one record). */
public class DataStructureContentValueType extends DataProvidingContentValueType {
	private final DataStructureEntriesProvider element;

	public DataStructureContentValueType(Name name, String description, DataStructureEntriesProvider element) {
		super(name, description, false);
		this.element = element;
	}

	/** The data structure. */
	public DataStructureEntriesProvider getElement() {
		return element;
	}
}
