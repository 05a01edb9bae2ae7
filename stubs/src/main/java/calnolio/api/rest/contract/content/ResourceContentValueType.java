package calnolio.api.rest.contract.content;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.ResourceContentValueType}: content of a resource. */
public abstract class ResourceContentValueType extends DataProvidingContentValueType {
	private final Object element;

	protected ResourceContentValueType(Object element, Name name, String description, boolean contentTable) {
		super(name, description, contentTable);
		this.element = element;
	}

	/** The resource. */
	public Object getElement() {
		return element;
	}
}
