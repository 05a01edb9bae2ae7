/*
 * Pairs one named statement parameter with the input column whose value is bound to it, and saves
 * that pair as a two-key map that the ObjectCreator turns back into a container. Value equality
 * over both fields lets the node compare a rebuilt parameter list with the current one.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.jdbc;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

public class ParameterColumnContainer implements ComplexProperty<ReadableDataMap<Text, Data>> {
	private static final Text PARAMETER_KEY = Text.valueOf("parameter");
	private static final Text COLUMN_NAME_KEY = Text.valueOf("columnName");
	
	private final VarChar parameter;
	/**
	 * Mutable so a column can be carried over, assigned or reset to NIL while the parameter name
	 * stays fixed.
	 */
	private Name column;
	
	public ParameterColumnContainer(VarChar parameter) {
		this.parameter = parameter;
		// A new parameter starts unassigned until a column is chosen or carried over.
		this.column = Name.NIL;
	}
	
	public ParameterColumnContainer(ReadableDataMap<Text, Data> persistentRepresentation) {
		// Reads back the keys written by getPersistentRepresentation; the casts assume those value
		// types.
		this.parameter = (VarChar) persistentRepresentation.get(PARAMETER_KEY);
		this.column = (Name) persistentRepresentation.get(COLUMN_NAME_KEY);
	}
	
	@Override
	public void kill(IDEContext context) {
		// nothing to do
	}
	
	public @NotNull VarChar getParameter() {
		return parameter;
	}
	
	public @NotNull Name getColumn() {
		return column;
	}
	
	public void setColumn(Name column) {
		this.column = column;
	}
	
	@Override
	public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
		// Rebuilds a container from its stored map.
		return (context, node, persistentRepresentation) -> new ParameterColumnContainer(persistentRepresentation);
	}
	
	@Override
	public ReadableDataMap<Text, Data> getPersistentRepresentation() {
		// A linked map keeps the keys in insertion order: parameter first, then column name.
		return ReadableDataMap.valueOf(ILinkedMapBuilder.of()
				.inject(PARAMETER_KEY, parameter)
				.inject(COLUMN_NAME_KEY, column).build());
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		
		ParameterColumnContainer that = (ParameterColumnContainer) o;
		
		// Both the column and the parameter must match, so the same name with a different column
		// counts as a change.
		if (!column.equals(that.column)) {
			return false;
		}
		if (!parameter.equals(that.parameter)) {
			return false;
		}
		
		return true;
	}
	
	@Override
	public int hashCode() {
		int result = parameter.hashCode();
		result = (31 * result) + column.hashCode();
		return result;
	}
	
}
