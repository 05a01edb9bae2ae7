package com.calnolio.lisa.olap.xmla.assl;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.DataType}.
 * <p>
 * The data types of columns in ASSL.
 */
public enum DataType {
	WCHAR, LONG("BigInt"), INTEGER("Integer"), DOUBLE("Double"), DECIMAL("Currency"), DATE("Date"), BOOLEAN("Boolean");

	private final String asslName;

	DataType() {
		this("WChar");
	}

	DataType(String asslName) {
		this.asslName = asslName;
	}

	/** @return the name of the type in ASSL, e.g. "WChar" */
	public String getASSLName() {
		return asslName;
	}
}
