package com.calnolio.lisa.datawrapper.api.impl;

import com.calnolio.lisa.datawrapper.DataUtil;

import ln.base_data.other.UserDefinedDataType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.api.impl.DataTypeImpl}.
 * <p>
 * The type of a column as compiled user code sees it: its name and the Java type its values are handed over as.
 */
public class DataTypeImpl extends ln.source.api.DataType {
	private final UserDefinedDataType<?> dataType;

	public DataTypeImpl(UserDefinedDataType<?> dataType) {
		this.dataType = dataType;
	}

	/** @return the type behind this view */
	public UserDefinedDataType<?> getDataType() {
		return dataType;
	}

	/** @return the name of the type as shown to the user */
	public String getName() {
		return dataType == null ? null : DataUtil.format(dataType.getUIName());
	}

	/** @return the simple name of the Java type of its values (e.g. "String", "int") */
	public String getJavaTypeName() {
		return DataUtil.getJavaTypeName(dataType);
	}

	/** @return the full name of the Java class of its values */
	public String getJavaClassName() {
		return DataUtil.getJavaClassName(dataType);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataTypeImpl && java.util.Objects.equals(dataType, ((DataTypeImpl) obj).dataType);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(dataType);
	}

	@Override
	public String toString() {
		return String.valueOf(getName());
	}
}
