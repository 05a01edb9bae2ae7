package com.calnolio.lisa.olap.xmla.assl;

/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLAttribute}. */
public class ASSLAttribute {

	/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLAttribute.AttributeUsage}. */
	public enum AttributeUsage {
		KEY, PARENT, REGULAR;
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLAttribute.TableColumnContainer}. */
	public static class TableColumnContainer {
	}
}
