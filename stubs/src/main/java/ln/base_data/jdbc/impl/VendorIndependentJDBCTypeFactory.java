package ln.base_data.jdbc.impl;

import ln.base_data.JDBCTypeFactory;

/**
 * Stands in for the framework type {@code ln.base_data.jdbc.impl.VendorIndependentJDBCTypeFactory}.
 * <p>
 * Creates column types in standard SQL, as {@link JDBCTypeFactory} does by default, for no database in particular;
 * used to check whether a data type can be stored in SQL at all.
 */
public class VendorIndependentJDBCTypeFactory implements JDBCTypeFactory {
	public VendorIndependentJDBCTypeFactory() {
	}
}
