package calnolio.api.rest.contract.content;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.ContainerResourceContentValueType}: content of a resource kept in a container class: one object or a table of them. */
public class ContainerResourceContentValueType extends ResourceContentValueType {
	public ContainerResourceContentValueType(Object element, Name name, String description, boolean contentTable) {
		super(element, name, description, contentTable);
	}
}
