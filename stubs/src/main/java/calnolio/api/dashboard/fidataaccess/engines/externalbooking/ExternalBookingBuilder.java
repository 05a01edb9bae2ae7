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
	private int accountColumnIndex = -1;
	private int valueColumnIndex = -1;
	private int profitCenterIDIndex = -1;
	private int costUnitIDIndex = -1;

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
		this.accountColumnIndex = index;
	}

	/** The index of the account column; -1 for none. */
	public int getAccountColumnIndex() {
		return accountColumnIndex;
	}

	public void setValueColumnIndex(int index) {
		this.valueColumnIndex = index;
	}

	public int getValueColumnIndex() {
		return valueColumnIndex;
	}

	public void setProfitCenterIDIndex(int index) {
		this.profitCenterIDIndex = index;
	}

	public int getProfitCenterIDIndex() {
		return profitCenterIDIndex;
	}

	public void setCostUnitIDIndex(int index) {
		this.costUnitIDIndex = index;
	}

	public int getCostUnitIDIndex() {
		return costUnitIDIndex;
	}
}
