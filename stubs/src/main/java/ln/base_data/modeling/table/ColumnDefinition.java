package ln.base_data.modeling.table;

/** Stands in for the framework type {@code ln.base_data.modeling.table.ColumnDefinition}. */
public class ColumnDefinition {

	/** Stands in for the framework type {@code ln.base_data.modeling.table.ColumnDefinition.Hint}. */
	public enum Hint {
		DISPLAY_NAME, LEVEL, NONE, SYMBOL;
	}
}
