/*
 * Holds a datatable's column configurations in order and answers lookups by position or by column
 * name. The nested list keeps a name-to-position map in step with every change and rejects
 * duplicate names on single adds and sets. Columns come from row meta data, a list, varargs or
 * XML. They can be written back to XML, turned into row meta data, or copied. Listener
 * registration, kill notifications and validation are passed on to each column in list order.
 */
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.xml.LNElement;

/**
 * Encapsulates the meta data for every column of a datatable.
 */
public class ColumnMetaData {
	
	/**
	 * A shared instance that starts with no columns.
	 */
	public static final ColumnMetaData EMPTY = new ColumnMetaData();
	
	/***
	 * The column metadata
	 */
	public static class ColumnList extends ArrayList<ColumnConfiguration> {

		/**
		 * Maps each column name to its current position and must match the list after every
		 * change; for example, after adding "a" and then "b" it holds a→0 and b→1.
		 */
		private final Map<String, Integer> columnIndexes = new HashMap<>();

		@Override
		public boolean add(ColumnConfiguration column) {
			final String columnName = column.getColumnName();
			if (columnIndexes.containsKey(columnName)) {
				throw new IllegalArgumentException("duplicate columnName: " + columnName);
			}
			if (super.add(column)) {
				// The new column sits at the end, so its position is size() - 1; for example, a
				// third column gets position 2.
				columnIndexes.put(columnName, size() - 1);
				return true;
			}
			return false;
		}

		@Override
		public void add(int index, ColumnConfiguration element) {
			final String columnName = element.getColumnName();
			if (columnIndexes.containsKey(columnName)) {
				throw new IllegalArgumentException("duplicate columnName: " + columnName);
			}
			super.add(index, element);
			// Inserting shifts every later column up by one, so the whole map is rebuilt rather
			// than adding one entry.
			rebuildIndex();
		}

		@Override
		public ColumnConfiguration set(int index, ColumnConfiguration element) {
			final String columnName = element.getColumnName();
			// Reusing a name is allowed only for the slot being replaced: with [a, b], set(0, a')
			// passes, while set(1, a') throws because "a" maps to 0.
			if (columnIndexes.containsKey(columnName) && columnIndexes.get(columnName) != index) {
				throw new IllegalArgumentException("duplicate columnName: " + columnName);
			}
			final ColumnConfiguration retv = super.set(index, element);
			rebuildIndex();
			return retv;
		}

		@Override
		public boolean addAll(Collection<? extends ColumnConfiguration> c) {
			// Unlike the single-element add, this path does no duplicate-name check before
			// appending.
			final boolean retv = super.addAll(c);
			rebuildIndex();
			return retv;
		}

		@Override
		public void clear() {
			super.clear();
			rebuildIndex();
		}

		@Override
		public ColumnConfiguration remove(int index) {
			final ColumnConfiguration retv = super.remove(index);
			rebuildIndex();
			return retv;
		}

		@Override
		public boolean remove(Object elem) {
			final boolean retv = super.remove(elem);
			rebuildIndex();
			return retv;
		}
		
		/**
		 * Re-records each column's name as it currently is, so any later change to a column's name
		 * is missed by lookups until the next rebuild.
		 */
		private void rebuildIndex() {
			columnIndexes.clear();
			for (int i = 0; i < size(); ++i) {
				final ColumnConfiguration column = get(i);
				columnIndexes.put(column.getColumnName(), i);
			}
		}

		public boolean containsColumn(String columnName) {
			return columnIndexes.containsKey(columnName);
		}

		public Integer getColumnIndex(String columnName) {
			return columnIndexes.get(columnName);
		}
	}

	private final ColumnList columns = new ColumnList();
	
	public ColumnMetaData() {}

	public ColumnMetaData(DataRowMetaData dataRowMetaData) {
		// The raw-typed list from the row meta data is cast so each entry can be wrapped in its
		// own column configuration.
		for(DataColumn dc : (List<DataColumn>) (List) dataRowMetaData.getDataColumnList()) {
			this.columns.add(new ColumnConfiguration(dc));
		}
	}
	
	public ColumnMetaData(List<ColumnConfiguration> columns) {
		// Goes through addDataColumn, so a duplicate name in the given list throws
		// IllegalArgumentException.
		columns.forEach(this::addDataColumn);
	}
	
	public ColumnMetaData(ColumnConfiguration... columns) {
		for(ColumnConfiguration column : columns) {
			this.addDataColumn(column);
		}
	}

	public ColumnMetaData(DOMImportExportHandler domIEHandler, LNElement element) {
		super();
		this.importDataColumns(domIEHandler, element);
	}

	public void addDataColumn(ColumnConfiguration column) {
		columns.add(column);
	}
	
	public int getColumnCount() {
		return columns.size();
	}
	
	/**
	 * @throws IllegalArgumentException If the columnName was not found
	 */
	public int getColumnIndex(String columnName) {
		// A name missing from the index returns null, which is turned into an exception here
		// instead of failing on unboxing.
		final Integer index = columns.getColumnIndex(columnName);
		if(index == null) {
			throw new IllegalArgumentException("unknown columnName: " + columnName);
		}
		return index;
	}
	
	public String getColumnName(int columnIndex) {
		return columns.get(columnIndex).getColumnName();
	}
	
	public DataTypeBuilder getDataTypeBuilder(int columnIndex) {
		return columns.get(columnIndex).getDataTypeBuilder();
	}
	
	public DataTypeBuilder getDataTypeBuilder(String columnName) {
		return getDataTypeBuilder(getColumnIndex(columnName));
	}
	
	public boolean containsColumnName(String columnName) {
	    // Answers from the name index in constant time, while containsColumn below finds the same
	    // answer by scanning every column.
	    return columns.containsColumn(columnName);
	}
	
	public boolean containsColumn(String columnName) {
		for(ColumnConfiguration dc : columns) {
			if(dc.getColumnName().equals(columnName)) {
				return true;
			}
		}
		
		return false;
	}

	public ValueSourceConfiguration getValueSourceConfiguration(String columnName) {
		return getValueSourceConfiguration(getColumnIndex(columnName));
	}

	public ValueSourceConfiguration getValueSourceConfiguration(int columnIndex) {
		return columns.get(columnIndex).getValueSourceConfiguration();
	}

	public LNElement getXMLElement(String elementName) {
		LNElement retv = new LNElement(elementName);
		
		for(ColumnConfiguration dc : columns) {
			// Each column is written as a "DataColumn" child, which is the same child name
			// importDataColumns reads, so the two must change together.
			retv.addChild(dc.getLNXMLElement("DataColumn"));
		}
		
		return retv;
	}
	
	public DataRowMetaData createDataRowMetaData() {
		List<DataColumn> dataColumns = new ArrayList<>(this.columns.size());
		
		for(ColumnConfiguration cc : columns) {
			dataColumns.add(cc.createDataColumn());
		}
		
		return new DataRowMetaData(dataColumns);
	}
	
	public List<ColumnConfiguration> toColumnList() {
		// Returns a new list, so changes to it do not touch this object; getColumnList below
		// returns the live list instead.
		return new ArrayList<>(columns);
	}

	public ColumnList getColumnList() {
		return columns;
	}

	public void register(Set<DOMNodeListener.Subject> subjects) {
		for(ColumnConfiguration cc : columns) {
			cc.register(subjects);
			// Registers both the column and its value source configuration, because either may
			// depend on other nodes.
			cc.getValueSourceConfiguration().register(subjects);
		}
	}

	public List<String> subjectChanged(DOMNodeListener.Subject subject) {
		List<String> retv = new ArrayList<>();
		for (ColumnConfiguration cc : columns) {
			if (cc.subjectChanged(subject)) {
				retv.add(cc.getColumnName());
			}
		}
		return retv;
	}

	public boolean nodeKilled(AbstractDOMNode node) {
		boolean retv = false;

		for (ColumnConfiguration cc : columns) {
			// Uses |= rather than an early return so that every column is told about the killed
			// node.
			retv |= cc.nodeKilled(node);
		}

		return retv;
	}

	public void validate(List<Data> messages) {
		int i = 0;
		for(ColumnConfiguration cc : columns) {
			// A 1-based counter, so an unnamed third column is reported as column 3, since it has
			// no name to show.
			i++;
			List<Data> validationMessages = new ArrayList<>();
			cc.getValueSourceConfiguration().validate(validationMessages);
			if(!validationMessages.isEmpty()) {
				// One summary line names the column, then each detailed message follows, prefixed
				// with "- ".
				messages.add(UIText.textDE("Die Konfiguration der Werteherkunft f\u00fcr die Spalte '%1' ist unvollst\u00e4ndig!")
						.param("%1", (Data) Text.safeValueOf(cc.getColumnName())).build());
				for(Data d : validationMessages) {
					messages.add(UIText.textGlobal("- %1").param("%1", d).build());
				}
			}
			if(StringUtil.isEmpty(cc.getColumnName())) {
				messages.add(UIText.textDE("Bitte geben Sie den Spaltennamen f\u00fcr die Spalte '%1' an!")
						.param("%1", i).build());
			}
		}
	}

	public ColumnMetaData createCopy() {
		List<ColumnConfiguration> copy = new ArrayList<>(this.columns.size());
		for(ColumnConfiguration cc : columns) {
			// Each column is duplicated with its copy constructor, and the new object rebuilds its
			// own index through addDataColumn.
			copy.add(new ColumnConfiguration(cc));
		}
		return new ColumnMetaData(copy);
	}

	public void syncColumnData() {
		this.columns.rebuildIndex();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ColumnMetaData that = (ColumnMetaData) o;

		// Compares the columns in order; the name index is derived from them, so it is left out,
		// and hashCode matches.
		return columns.equals(that.columns);
	}

	@Override
	public int hashCode() {
		return columns.hashCode();
	}
	
	private void importDataColumns(DOMImportExportHandler domIEHandler, LNElement element) {
		for(LNElement columnElement : (List<LNElement>) (List) element.getChildren("DataColumn")) {
			addDataColumn(new ColumnConfiguration(domIEHandler, columnElement));
		}
	}
	
}
