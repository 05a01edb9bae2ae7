/*
 * Records whether one named column is selected, and converts that pair to and from a string-keyed
 * map through getPersistentRepresentation and the ObjectCreator. Equality and hash code cover both
 * fields, so two configurations match only when the column and the flag both agree.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.jdbc;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class SelectedColumnConfiguration implements ComplexProperty<Map<String, Data>> {
	/**
	 * Map keys under which the flag and the column name are stored.
	 */
	public static final String PROPERTY_SELECTED = "selected"; //$NON-NLS-1$
	public static final String PROPERTY_COLUMN_NAME = "columnName"; //$NON-NLS-1$
	public static final String PROPERTY_DATA_TYPE = "dataType"; //$NON-NLS-1$
	
	/**
	 * Mutable so the selection can be toggled while the column name stays fixed.
	 */
	private Bool selected;
	private final Name columnName;
	
	public SelectedColumnConfiguration(Name columnName, Bool selected) {
		this.columnName = columnName;
		this.selected = selected;
	}
	
	public Name getColumnName() {
		return columnName;
	}
	
	public Bool isSelected() {
		return selected;
	}
	
	public void setSelected(Bool selected) {
		this.selected = selected;
	}
	
	@Override
	public void kill(IDEContext context) {
		// do nothing
	}
	
	/**
	 * Compares the column name and the selected flag; both must be equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		
		SelectedColumnConfiguration that = (SelectedColumnConfiguration) o;
		
		if (!columnName.equals(that.columnName)) {
			return false;
		}
		if (!selected.equals(that.selected)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = selected.hashCode();
		result = (31 * result) + columnName.hashCode();
		return result;
	}
	
	@Override
	public @NotNull ObjectCreator<Map<String, Data>> getObjectCreator() {
		// Reads the column name and flag back from the keys written by
		// getPersistentRepresentation; the casts assume those value types.
		return (context, n, persistentRepresentation) -> new SelectedColumnConfiguration((Name) persistentRepresentation.get(PROPERTY_COLUMN_NAME), (Bool) persistentRepresentation.get(PROPERTY_SELECTED));
	}
	
	@Override
	public Map<String, Data> getPersistentRepresentation() {
		// A fresh map is built on each call, holding only the selected flag and the column name.
		Map<String, Data> map = new HashMap<>();
		map.put(PROPERTY_SELECTED, selected);
		map.put(PROPERTY_COLUMN_NAME, columnName);
		return map;
	}
	
}
