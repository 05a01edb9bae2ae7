package calnolio.api.dashboard.fidataaccess.ficategorypanels;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.ficategorypanels.FICategoryElementsPanel}. */
public class FICategoryElementsPanel {
}
