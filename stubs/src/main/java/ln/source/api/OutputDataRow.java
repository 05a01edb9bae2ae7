package ln.source.api;

/**
 * Stands in for the framework type {@code ln.source.api.OutputDataRow}: the row as compiled user code sees it (filled and written by
 * column index or name; the values as Java values or values of the script API).
 */
public abstract class OutputDataRow {
	public abstract void set(int columnIndex, Object value) throws ScriptExecutionException;
	public abstract void set(String columnName, Object value) throws ScriptExecutionException;
	/** Hands the row on to the next step and empties it. */
	public abstract void write() throws ScriptExecutionException;

	public abstract Object getObject(int columnIndex);
	public abstract Object getObject(String columnName);
	public abstract boolean isNull(int columnIndex);
	public abstract boolean isNull(String columnName);
	public abstract String getString(int columnIndex);
	public abstract String getString(String columnName);
	public abstract boolean getBoolean(int columnIndex);
	public abstract boolean getBoolean(String columnName);
	public abstract int getInt(int columnIndex);
	public abstract int getInt(String columnName);
	public abstract long getLong(int columnIndex);
	public abstract long getLong(String columnName);
	public abstract double getDouble(int columnIndex);
	public abstract double getDouble(String columnName);
	public abstract java.math.BigDecimal getBigDecimal(int columnIndex);
	public abstract java.math.BigDecimal getBigDecimal(String columnName);
	public abstract Date getDate(int columnIndex);
	public abstract Date getDate(String columnName);
	public abstract Time getTime(int columnIndex);
	public abstract Time getTime(String columnName);
	public abstract DateTime getDateTime(int columnIndex);
	public abstract DateTime getDateTime(String columnName);
	public abstract byte[] getBytes(int columnIndex);
	public abstract byte[] getBytes(String columnName);
	public abstract int getColumnCount();
}
