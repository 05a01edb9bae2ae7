package com.calnolio.lisa.datawrapper.legacy;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.legacy.ScriptTable}.
 * <p>
 * A table of older stored scripts. In XML it is a {@code TableMetaData} child and one {@code Row} child per row
 * with one {@code DataValue} child per column.
 */
public class ScriptTable {
	private DataRowMetaData metaData;
	private final List<MutableInputDataRow> rows = new ArrayList<>();

	ScriptTable(LNElement element) {
		metaData = new DataRowMetaData(element.getChild("TableMetaData"));
		for (LNElement rowElement : element.<LNElement> getChildren("Row")) {
			MutableInputDataRow row = new MutableInputDataRow(metaData);
			List<LNElement> cells = rowElement.<LNElement> getChildren("DataValue");
			for (int i = 0; i < cells.size() && i < metaData.getColumnCount(); i++) {
				row.set(i, metaData.getDataType(i).fromXMLElement(cells.get(i)));
			}
			rows.add(row);
		}
	}

	void fillXMLElement(LNElement element) {
		element.addChild(metaData.getXMLElement());
		for (MutableInputDataRow row : rows) {
			LNElement rowElement = new LNElement("Row");
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				rowElement.addChild(row.getData(i).getXMLElement("DataValue", false));
			}
			element.addChild(rowElement);
		}
	}

	public DataRowMetaData getMetaData() {
		return metaData;
	}

	public void setMetaData(DataRowMetaData metaData) {
		this.metaData = metaData;
	}

	public List<MutableInputDataRow> getRows() {
		return rows;
	}
}
