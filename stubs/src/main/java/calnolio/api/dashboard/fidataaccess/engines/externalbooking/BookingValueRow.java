package calnolio.api.dashboard.fidataaccess.engines.externalbooking;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.time.point.Date;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingValueRow}:
 * a booked row: its values by column (numbers with their decimal places, days, texts) and the technical ID of its
 * posting.
 */
public class BookingValueRow {
	private final String key;
	private final Map<BookingBuilderColumnUtil.Column, Object> values = new LinkedHashMap<>();
	private String technicalPostingID;

	BookingValueRow(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/** The number, rounded to its decimal places. */
	public void putValue(BookingBuilderColumnUtil.NumberValueColumn column, double value, int decimalPlaces) {
		BigDecimal number = Double.isFinite(value) ? BigDecimal.valueOf(value).setScale(Math.max(0, decimalPlaces), java.math.RoundingMode.HALF_UP) : null;
		values.put(column, number);
	}

	public void putDay(BookingBuilderColumnUtil.DayColumn column, Date day) {
		values.put(column, day);
	}

	public void putStringValue(BookingBuilderColumnUtil.StringColumn column, String value) {
		values.put(column, value);
	}

	public void setTechnicalPostingID(String technicalPostingID) throws ScriptExecutionException {
		this.technicalPostingID = technicalPostingID;
	}

	public String getTechnicalPostingID() {
		return technicalPostingID;
	}

	/** The value of the column ({@link BigDecimal}, {@link Date} or {@link String}); {@code null} when none was put. */
	public Object getValue(BookingBuilderColumnUtil.Column column) {
		return values.get(column);
	}

	public Map<BookingBuilderColumnUtil.Column, Object> getValues() {
		return Collections.unmodifiableMap(values);
	}
}
