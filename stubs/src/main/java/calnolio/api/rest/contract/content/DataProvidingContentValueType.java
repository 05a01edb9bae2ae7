package calnolio.api.rest.contract.content;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.DataProvidingContentValueType}: content made of entries, either one record or a table of them. */
public abstract class DataProvidingContentValueType implements ContentValueType {
	private final Name name;
	private final String description;
	private final boolean contentTable;

	protected DataProvidingContentValueType(Name name, String description, boolean contentTable) {
		this.name = name;
		this.description = description;
		this.contentTable = contentTable;
	}

	@Override
	public Name getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	/** {@code true} for a table of records. */
	public boolean isContentTable() {
		return contentTable;
	}
}
