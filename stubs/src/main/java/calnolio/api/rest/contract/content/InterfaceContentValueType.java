package calnolio.api.rest.contract.content;

import calnolio.api.rest.contract.InterfaceDefinition;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.InterfaceContentValueType}: content of an interface resource: one object or a table of them. */
public class InterfaceContentValueType extends ResourceContentValueType {
	public InterfaceContentValueType(InterfaceDefinition element, Name name, String description, boolean contentTable) {
		super(element, name, description, contentTable);
	}
}
