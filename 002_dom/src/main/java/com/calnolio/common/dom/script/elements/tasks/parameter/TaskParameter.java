package com.calnolio.common.dom.script.elements.tasks.parameter;

import com.calnolio.common.dom.script.elements.DataTypeBuilder;

import java.io.Serializable;

import ln.base_data.Data;

import org.jetbrains.annotations.Nullable;

/**
 * An input or output parameter of a task: its name, its data type and the value it has when the
 * caller gives none.
 */
public class TaskParameter implements Serializable {

	private static final long serialVersionUID = -7017617392233566158L;

	private String name;
	@Nullable
	private DataTypeBuilder dataTypeBuilder;
	@Nullable
	private Data defaultValue;

	public TaskParameter(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the builder of the parameter's data type, or null while none is chosen
	 */
	@Nullable
	public DataTypeBuilder getDataTypeBuilder() {
		return dataTypeBuilder;
	}

	/**
	 * A default value is converted to the new type; one that does not fit it is dropped.
	 */
	public void setDataTypeBuilder(@Nullable DataTypeBuilder dataTypeBuilder) {
		this.dataTypeBuilder = dataTypeBuilder;
		// Reads the field, not getDefaultValue, so the old type's empty value is never carried
		// over as a default; a parameter without its own default stays without one.
		if (defaultValue != null) {
			try {
				// Removing the type (null) drops the default as well; otherwise the stored value
				// is replaced by what the new type's accept returns.
				defaultValue = dataTypeBuilder == null ? null : dataTypeBuilder.getDataType().accept(defaultValue);
			} catch (RuntimeException e) {
				defaultValue = null;
			}
		}
	}

	/**
	 * @return the default value; without one, the empty value of the parameter's type (null while
	 *         the parameter has no type)
	 */
	@Nullable
	public Data getDefaultValue() {
		if (defaultValue == null && dataTypeBuilder != null) {
			// The empty value is built on each call and never stored, so a later type change does
			// not treat it as a default that was set.
			return dataTypeBuilder.getDataType().NIL();
		}
		return defaultValue;
	}

	public void setDefaultValue(@Nullable Data defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String toString() {
		return name;
	}
}
