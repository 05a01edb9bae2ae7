package com.calnolio.lisa.datawrapper.api.impl;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.datawrapper.api.impl.DataRowMetaDataImpl}.
 * <p>
 * The columns of rows as compiled user code sees them (see {@link DataRowMetaData#toRT()}): names, positions and
 * types.
 */
public class DataRowMetaDataImpl extends ln.source.api.DataRowMetaData {
	private final DataRowMetaData metaData;

	public DataRowMetaDataImpl(DataRowMetaData metaData) {
		this.metaData = metaData;
	}

	/** @return the columns behind this view */
	public DataRowMetaData getDataRowMetaData() {
		return metaData;
	}

	public int getColumnCount() {
		return metaData.getColumnCount();
	}

	public String getColumnName(int index) {
		return metaData.getColumnName(index);
	}

	/** @return the position of the column, -1 if there is none of that name */
	public int getColumnIndex(String columnName) {
		return metaData.getColumnIndex(columnName);
	}

	public boolean containsColumn(String columnName) {
		return metaData.containsColumn(columnName);
	}

	public DataTypeImpl getDataType(int index) {
		return new DataTypeImpl(metaData.getDataType(index));
	}

	public DataTypeImpl getDataType(String columnName) {
		return new DataTypeImpl(metaData.getDataType(columnName));
	}

	public boolean isPrimaryKey(int index) {
		return metaData.getDataColumn(index).isPrimaryKey();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataRowMetaDataImpl && metaData.equals(((DataRowMetaDataImpl) obj).metaData);
	}

	@Override
	public int hashCode() {
		return metaData.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(metaData);
	}
}
