package ln.base_data;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * Stands in for the framework type {@code ln.base_data.JDBCTypeFactory}: makes the SQL column type for a JDBC type code
 * ({@link Types}) with its length or precision and scale. The default gives standard SQL; a factory for a particular
 * database overrides {@link #createType(int, int, int)}.
 */
public interface JDBCTypeFactory {

	/**
	 * The SQL column type, e.g. {@code VARCHAR(20)} or {@code DECIMAL(18,2)}.
	 *
	 * @param sqlType the code of {@link Types}
	 * @param length  the length or precision, negative if the type has none
	 * @param scale   the scale, negative if the type has none
	 * @throws InvalidDataException if there is no such column type
	 */
	default String createType(int sqlType, int length, int scale) {
		String name;
		try {
			name = JDBCType.valueOf(sqlType).getName();
		} catch (IllegalArgumentException e) {
			throw new InvalidDataException("Kein SQL-Typ: " + sqlType, e);
		}
		if (length < 0) {
			return name;
		}
		return scale < 0 ? name + "(" + length + ")" : name + "(" + length + "," + scale + ")";
	}
}
