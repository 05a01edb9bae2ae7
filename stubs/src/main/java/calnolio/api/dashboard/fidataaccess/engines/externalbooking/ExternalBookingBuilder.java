package calnolio.api.dashboard.fidataaccess.engines.externalbooking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.ExternalBookingBuilder}:
 * the rows a program books for the FI data model server (a drill-down's account rows or posting lines): the columns,
 * which of them hold the account, the value, the profit centre and the cost unit, and the rows by their keys.
 */
public class ExternalBookingBuilder {
	private final List<BookingBuilderColumnUtil.Column> columns = new ArrayList<>();
	private final Map<String, BookingValueRow> rows = new LinkedHashMap<>();

	/** Adds a column (after those registered before). */
	public void registerColumn(BookingBuilderColumnUtil.Column column) throws ScriptExecutionException {
		columns.add(column);
	}

	public List<BookingBuilderColumnUtil.Column> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/** A new row with the key (a row with the same key is replaced). */
	public BookingValueRow addRow(String key) {
		BookingValueRow row = new BookingValueRow(key);
		rows.put(key, row);
		return row;
	}

	public List<BookingValueRow> getRows() {
		return List.copyOf(rows.values());
	}

	public void setAccountColumnIndex(int index) {
	}

	public void setValueColumnIndex(int index) {
	}

	public void setProfitCenterIDIndex(int index) {
	}

	public void setCostUnitIDIndex(int index) {
	}
}
