package calnolio.api.rest.contract;

/** Stands in for the framework type {@code calnolio.api.rest.contract.ConstantDefinition}. */
public interface ConstantDefinition {

	/** Stands in for the framework type {@code calnolio.api.rest.contract.ConstantDefinition.ConstantValueEntry}. */
	public interface ConstantValueEntry {
	}
}
