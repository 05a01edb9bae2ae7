package calnolio.api.dashboard.data;

import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.data.TableValueSourceType}: where a dashboard table
 * takes its rows from: its own input, a system variable, or the selected/shown rows, columns or cells of a table view.
 */
public enum TableValueSourceType {
	Input(Symbol.SMALL_EDIT_16, false),
	SYSTEM_VARIABLE(Symbol.SMALL_GEAR_16, true),
	SelectedRows(Symbol.SMALL_OK_16, true),
	SelectedColumns(Symbol.SMALL_OK_16, true),
	SelectedCells(Symbol.SMALL_OK_16, true),
	ShownRows(Symbol.SMALL_VIEW_16, true),
	ShownColumns(Symbol.SMALL_VIEW_16, true);

	private final Symbol overlaySymbol;
	private final boolean readOnly;

	TableValueSourceType(Symbol overlaySymbol, boolean readOnly) {
		this.overlaySymbol = overlaySymbol;
		this.readOnly = readOnly;
	}

	public Symbol getOverlaySymbol() {
		return overlaySymbol;
	}

	/** {@code true} when the table's rows come from elsewhere and can't be edited in it. */
	public boolean isReadOnly() {
		return readOnly;
	}

	/** The sources a table of the IDE can choose. */
	public static List<TableValueSourceType> getIDETableValueSourceTypes() {
		return List.of(values());
	}

	public static boolean isSelectionSourceType(TableValueSourceType type) {
		return type == SelectedRows || type == SelectedColumns || type == SelectedCells;
	}

	public static boolean isShowSourceType(TableValueSourceType type) {
		return type == ShownRows || type == ShownColumns;
	}

	/** The type stored under its name; {@link #Input} when nothing is stored. */
	public static TableValueSourceType readValue(Text text) {
		return text == null || text.isNIL() ? Input : valueOf(text.stringValue());
	}
}
