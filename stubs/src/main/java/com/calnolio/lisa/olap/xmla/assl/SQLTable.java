package com.calnolio.lisa.olap.xmla.assl;

/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.SQLTable}. */
public class SQLTable {

	/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.SQLTable.SQLColumn}. */
	public static class SQLColumn {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.SQLTable.SQLTableRelationship}. */
	public static class SQLTableRelationship {
	}
}
