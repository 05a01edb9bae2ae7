/*
 * Holds a ScriptTable value for a SystemTableType whose table must carry the type's metadata. A
 * setting counts as set once the table has at least one row. Persistence keeps the setting object
 * itself: getPersistentRepresentation returns this and the ObjectCreator returns the stored
 * segment unchanged.
 */
package com.calnolio.common.ide.execution.configuration.systemsetting;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableRow;

import calnolio.api.dashboard.systemvariable.SystemTableType;

import org.jetbrains.annotations.NotNull;

/**
 * A system setting representing a {@link SystemTableType}.
 */
public class SystemTableSetting implements SystemSetting<SystemTableSetting, SystemTableType, ScriptTable> {

	private final SystemTableType type;
	private ScriptTable table;

	public SystemTableSetting(SystemTableType type) {
		this.type = type;
		this.table = new ScriptTable();
		// A new setting starts with an empty table that already has the type's metadata, so it is
		// not set but still matches the check in setValue.
		this.table.setMetaData(type.getMetaData());
	}

	public SystemTableSetting(SystemTableType type, ScriptTable table) {
		this.type = type;
		// Routing through setValue applies the metadata assertion to the supplied table.
		setValue(table);
	}
	
	public SystemTableSetting(SystemTableType type, ReadableDataList<ReadableRow> rows) {
		this(type);
		
		// copy each row into a new row with the type's meta data
		for (ReadableRow row : rows) {
			// Values are copied by column index, so the source row's columns must follow the order
			// of the type's metadata.
			MutableInputDataRow copiedRow = new MutableInputDataRow(type.getMetaData());
			for (int i = 0; i < row.getColumnCount(); i++) {
				copiedRow.set(i, row.getColumnData(i));
			}
			this.table.add(copiedRow);
		}
	}

	@Override
	public SystemTableType getType() {
		return this.type;
	}
	
	@Override
	public boolean isSet() {
		return !table.isEmpty();
	}
	
	@Override
	public ScriptTable getValue() {
		return table;
	}

	@Override
	public void setValue(ScriptTable value) {
		// The check runs only when assertions are enabled; otherwise a table with other metadata
		// is stored as is.
		assert type.getMetaData().equals(value.getMetaData());
		table = value;
	}

	@Override
	public SystemTableSetting createCopy() {
		// Takes table.createCopy() rather than sharing this setting's table reference.
		return new SystemTableSetting(type, table.createCopy());
	}

	@Override
	public void kill(IDEContext context) {
	}
	
	@NotNull
	@Override
	public ObjectCreator<SystemTableSetting> getObjectCreator() {
		return (context, node, segment) -> segment;
	}

	@Override
	public SystemTableSetting getPersistentRepresentation() {
		return this;
	}
}
