package com.calnolio.lisa.datawrapper.data;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.ScriptTable}.
 * <p>
 * A table value of a script: a list of rows that share one {@link DataRowMetaData}. It can be written to an XML
 * element (one {@code Row} child per row, one {@code Cell} per column with the encoded value) and read back.
 */
public class ScriptTable extends ArrayList<MutableInputDataRow> {
	private static final long serialVersionUID = 1L;

	private DataRowMetaData metaData;

	public ScriptTable() {
		this(DataRowMetaData.EMPTY);
	}

	public ScriptTable(DataRowMetaData metaData) {
		this.metaData = metaData;
	}

	/** Reads the rows from an element written by {@link #getXMLElement(String, boolean)}; null gives no rows. */
	public ScriptTable(DataRowMetaData metaData, LNElement element) {
		this(metaData);
		if (element != null) {
			for (LNElement rowElement : element.<LNElement> getChildren("Row")) {
				MutableInputDataRow row = new MutableInputDataRow(metaData);
				for (LNElement cell : rowElement.<LNElement> getChildren("Cell")) {
					int index = metaData.getColumnIndex(cell.getAttribute("column"));
					if (index >= 0) {
						row.set(index, metaData.getDataType(index).decode(cell.getAttribute("value")));
					}
				}
				add(row);
			}
		}
	}

	public DataRowMetaData getMetaData() {
		return metaData;
	}

	/** Sets new columns; call {@link #refreshRows()} to fit the rows to them. */
	public void setMetaData(DataRowMetaData metaData) {
		this.metaData = metaData;
	}

	/** Rebuilds every row for the current columns, keeping the values of the columns of the same name. */
	public void refreshRows() {
		for (int i = 0; i < size(); i++) {
			MutableInputDataRow row = get(i);
			if (row.getMetaData() != metaData) {
				MutableInputDataRow newRow = new MutableInputDataRow(metaData);
				newRow.load(row);
				set(i, newRow);
			}
		}
	}

	/** @return the rows themselves */
	public List<MutableInputDataRow> getRowList() {
		return this;
	}

	public MutableInputDataRow getRow(int index) {
		return get(index);
	}

	public int getRowCount() {
		return size();
	}

	/** @return a table with the same columns and copies of the rows */
	public ScriptTable createCopy() {
		ScriptTable copy = new ScriptTable(metaData);
		for (MutableInputDataRow row : this) {
			copy.add(row.createCopy());
		}
		return copy;
	}

	/**
	 * @param writeNILValues whether empty (NIL) cells are written too
	 * @return the rows as an element of the given name
	 */
	public LNElement getXMLElement(String name, boolean writeNILValues) {
		LNElement element = new LNElement(name);
		for (MutableInputDataRow row : this) {
			LNElement rowElement = new LNElement("Row");
			for (int i = 0; i < row.getColumnCount(); i++) {
				Data<?> value = row.getData(i);
				if (value != null && (writeNILValues || !value.isNIL())) {
					LNElement cell = new LNElement("Cell");
					cell.setAttribute("column", row.getMetaData().getColumnName(i));
					cell.setAttribute("value", value.encode());
					rowElement.addChild(cell);
				}
			}
			element.addChild(rowElement);
		}
		return element;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj) && obj instanceof ScriptTable && metaData.equals(((ScriptTable) obj).metaData);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
