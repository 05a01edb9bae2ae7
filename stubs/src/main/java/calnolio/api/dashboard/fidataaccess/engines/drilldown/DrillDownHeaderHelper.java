package calnolio.api.dashboard.fidataaccess.engines.drilldown;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.drilldown.DrillDownHeaderHelper}. */
public class DrillDownHeaderHelper {
}
