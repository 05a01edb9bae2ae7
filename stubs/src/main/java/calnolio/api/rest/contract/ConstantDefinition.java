package calnolio.api.rest.contract;

import ln.base_data.Data;
import ln.base_data.text.Name;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ConstantDefinition}: a constant resource of a REST contract, with fixed values. */
public interface ConstantDefinition {
	Name getName();

	/** Stands in for the framework type {@code calnolio.api.rest.contract.ConstantDefinition.ConstantValueEntry}: a value of a constant, for an entry. */
	interface ConstantValueEntry {
		Data getDataValue();

		/** The enum entry the value belongs to; {@code null} for none. */
		Object getCorrespondingEnumEntry();
	}
}
