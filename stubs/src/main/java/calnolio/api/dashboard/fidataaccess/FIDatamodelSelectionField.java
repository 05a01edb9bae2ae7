package calnolio.api.dashboard.fidataaccess;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FIDatamodelSelectionField}. */
public class FIDatamodelSelectionField extends com.calnolio.lisa.widgets.combobox.TreeSelectionField {
}
