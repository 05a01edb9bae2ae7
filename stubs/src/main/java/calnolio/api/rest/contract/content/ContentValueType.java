package calnolio.api.rest.contract.content;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.content.ContentValueType}: the type of the content of an entry or operation: a data type, a data structure or a resource. */
public interface ContentValueType {
	Name getName();

	String getDescription();
}
