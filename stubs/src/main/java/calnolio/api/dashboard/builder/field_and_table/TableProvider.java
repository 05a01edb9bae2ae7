package calnolio.api.dashboard.builder.field_and_table;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.TableProvider}. */
public interface TableProvider {
}
