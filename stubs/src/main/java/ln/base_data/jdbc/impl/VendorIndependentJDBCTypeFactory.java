package ln.base_data.jdbc.impl;

/** Stands in for the framework type {@code ln.base_data.jdbc.impl.VendorIndependentJDBCTypeFactory}. */
public class VendorIndependentJDBCTypeFactory {
}
