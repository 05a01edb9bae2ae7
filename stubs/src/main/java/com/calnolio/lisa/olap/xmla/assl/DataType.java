package com.calnolio.lisa.olap.xmla.assl;

/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.DataType}. */
public enum DataType {
	DATE, DECIMAL, DOUBLE, INTEGER, LONG, WCHAR;
}
