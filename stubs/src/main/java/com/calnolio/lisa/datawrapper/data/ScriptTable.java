package com.calnolio.lisa.datawrapper.data;

import ln.base_data.Data;
import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.data.ScriptTable}.
 * <p>
 * A table value of a script: a list of rows that share one {@link DataRowMetaData}. It can be written to an XML
 * element (one {@code Row} child per row, one {@code Cell} per column with the encoded value) and read back.
 */
public class ScriptTable extends MutableInputListBasedTable implements ln.source.api.ScriptTable {
	private static final long serialVersionUID = 1L;

	public ScriptTable() {
		this(DataRowMetaData.EMPTY);
	}

	public ScriptTable(DataRowMetaData metaData) {
		super(metaData);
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

	/** Rebuilds every row for the current columns, keeping the values of the columns of the same name. */
	public void refreshRows() {
		for (int i = 0; i < size(); i++) {
			MutableInputDataRow row = get(i);
			if (row.getMetaData() != getMetaData()) {
				MutableInputDataRow newRow = new MutableInputDataRow(getMetaData());
				newRow.load(row);
				set(i, newRow);
			}
		}
	}

	/**
	 * Adds a row; a row that is not a {@link MutableInputDataRow} is added as a copy with its own columns.
	 *
	 * @return true
	 */
	public boolean add(InputDataRow row) {
		if (row instanceof MutableInputDataRow) {
			return super.add((MutableInputDataRow) row);
		}
		return super.add(copy(row));
	}

	/** Inserts a row at {@code index}; a row that is not a {@link MutableInputDataRow} is inserted as a copy. */
	public void add(int index, InputDataRow row) {
		super.add(index, row instanceof MutableInputDataRow ? (MutableInputDataRow) row : copy(row));
	}

	private static MutableInputDataRow copy(InputDataRow row) {
		MutableInputDataRow copy = new MutableInputDataRow(row.getMetaData());
		copy.load(row);
		return copy;
	}

	public MutableInputDataRow getRow(int index) {
		return get(index);
	}

	public int getRowCount() {
		return size();
	}

	/** @return a table with the same columns and copies of the rows */
	public ScriptTable createCopy() {
		ScriptTable copy = new ScriptTable(getMetaData());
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
}
