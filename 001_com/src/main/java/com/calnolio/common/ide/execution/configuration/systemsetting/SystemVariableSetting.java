/*
 * Holds one Data value for a SystemVariableType, with the type's NIL standing for "not set".
 * setValue turns null into that NIL and asserts that the value's data type equals the type's data
 * type. Persistence returns the object itself, and the creator passes the stored segment through.
 */
package com.calnolio.common.ide.execution.configuration.systemsetting;

import com.calnolio.common.ide.IDEContext;

import ln.base_data.Data;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;

/**
 * A system setting representing a {@link SystemVariableType}.
 */
public class SystemVariableSetting implements SystemSetting<SystemVariableSetting, SystemVariableType, Data> {

	private final SystemVariableType type;
	private Data value;

	public SystemVariableSetting(SystemVariableType type) {
		this.type = type;
		// Starts as the typed NIL, so isSet is false until a value is assigned.
		this.value = type.getDataType().NIL();
	}

	public SystemVariableSetting(SystemVariableType type, Data data) {
		this.type = type;
		setValue(data);
	}

	@Override
	public SystemVariableType getType() {
		return this.type;
	}
	
	@Override
	public boolean isSet() {
		return !value.isNIL();
	}
	
	@Override
	public Data getValue() {
		return value;
	}

	@Override
	public void setValue(Data value) {
		if (value == null) {
			// Null becomes the typed NIL, so a null clears the setting and value never holds null,
			// which keeps isSet safe to call.
			value = type.getDataType().NIL();
		}
		assert type.getDataType().equals(value.getDataType());
		this.value = value;
	}

	@Override
	public SystemVariableSetting createCopy() {
		// The copy holds the same Data instance as this setting.
		return new SystemVariableSetting(type, value);
	}

	@Override
	public void kill(IDEContext context) {
	}
	
	@NotNull
	@Override
	public ObjectCreator<SystemVariableSetting> getObjectCreator() {
		return (context, node, segment) -> segment;
	}

	@Override
	public SystemVariableSetting getPersistentRepresentation() {
		return this;
	}

}
