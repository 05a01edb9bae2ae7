package ln.base_data;

import ln.base_data.constraints.DataConstraint;

/**
 * Stands in for the framework type {@code ln.base_data.JDBCCapableDataType}: a data type whose values can be stored in a
 * database column.
 */
public interface JDBCCapableDataType {

	/**
	 * The SQL column type for values of this type restricted by the constraint.
	 *
	 * @throws InvalidDataException if such values can't be stored in a column
	 */
	String createJDBCType(DataConstraint<?> constraint, JDBCTypeFactory factory);
}
