package ln.base_data.modeling.table;

/** Stands in for the framework type {@code ln.base_data.modeling.table.Table}. */
public class Table<T> {
}
