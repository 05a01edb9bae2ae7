package com.calnolio.lisa.olap.xmla.assl;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLMeasure}.
 * <p>
 * A measure of a cube: the sum of a column of the fact table.
 */
public class ASSLMeasure {
	private final String name;
	private final SQLTable table;
	private final SQLTable.SQLColumn column;
	private final DataType dataType;
	private final boolean visible;

	public ASSLMeasure(String name, SQLTable table, SQLTable.SQLColumn column, DataType dataType, boolean visible) {
		this.name = name;
		this.table = table;
		this.column = column;
		this.dataType = dataType;
		this.visible = visible;
	}

	public String getName() {
		return name;
	}

	LNElement createElement() {
		LNElement element = new LNElement("Measure");
		element.addChild(ASSLElement.text("ID", ASSLElement.toID(name)));
		element.addChild(ASSLElement.text("Name", name));
		element.addChild(ASSLElement.text("AggregateFunction", "Sum"));
		element.addChild(ASSLElement.text("DataType", dataType == null ? "Double" : dataType.getASSLName()));
		element.addChild(ASSLElement.text("Visible", visible));
		element.addChild(new ASSLAttribute.TableColumnContainer(table, column).createElement("Source"));
		return element;
	}
}
