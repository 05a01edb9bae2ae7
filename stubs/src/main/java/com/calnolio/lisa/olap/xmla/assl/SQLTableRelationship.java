package com.calnolio.lisa.olap.xmla.assl;

/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.SQLTableRelationship}. */
public class SQLTableRelationship {
}
