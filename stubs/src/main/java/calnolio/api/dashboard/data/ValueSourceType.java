package calnolio.api.dashboard.data;

import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code calnolio.api.dashboard.data.ValueSourceType}: where a dashboard field takes its value from. */
public enum ValueSourceType {
	Input(Symbol.SMALL_EDIT_16),
	ScriptTable(Symbol.SMALL_VIEW_16),
	FI_DataModel(Symbol.SMALL_PLUG),
	Systemvariable(Symbol.SMALL_GEAR_16),
	SelectedRowKey(Symbol.SMALL_OK_16),
	Resource(Symbol.SMALL_IMPORT);

	private final Symbol overlayIcon;

	ValueSourceType(Symbol overlayIcon) {
		this.overlayIcon = overlayIcon;
	}

	/** The small symbol laid over a field's symbol to show its value source. */
	public Symbol getOverlayIcon() {
		return overlayIcon;
	}

	/** The type stored under its name; {@link #Input} when nothing is stored. */
	public static ValueSourceType readValue(Text text) {
		return text == null || text.isNIL() ? Input : valueOf(text.stringValue());
	}
}
