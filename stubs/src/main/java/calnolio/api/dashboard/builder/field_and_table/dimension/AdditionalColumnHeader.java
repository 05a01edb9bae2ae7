package calnolio.api.dashboard.builder.field_and_table.dimension;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.dimension.AdditionalColumnHeader}. */
public class AdditionalColumnHeader {
}
