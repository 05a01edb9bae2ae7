package calnolio.api.dashboard.builder.pivot;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.pivot.PivotTableBuilder}. */
public class PivotTableBuilder {
}
