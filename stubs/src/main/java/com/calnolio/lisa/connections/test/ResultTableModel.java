package com.calnolio.lisa.connections.test;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;

import ln.base_data.Data;

/**
 * The rows of a result set shown in a table: column names as headers, values as formatted texts.
 */
final class ResultTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final DataRowMetaData metaData;
	private final List<Object[]> rows = new ArrayList<>();
	private boolean truncated;

	ResultTableModel(DataRowMetaData metaData) {
		this.metaData = metaData;
	}

	/** Reads up to {@code maxRows} rows of the result set (which it leaves open). */
	static ResultTableModel read(JDBCResultSet resultSet, int maxRows) throws Exception {
		DataRowMetaData metaData = resultSet.getDataRowMetaData();
		ResultTableModel model = new ResultTableModel(metaData);
		MutableInputDataRow row = new MutableInputDataRow(metaData);
		while (resultSet.next()) {
			if (model.rows.size() >= maxRows) {
				model.truncated = true;
				break;
			}
			resultSet.fillDataRow(row);
			Object[] values = new Object[metaData.getColumnCount()];
			for (int i = 0; i < values.length; i++) {
				Data value = row.getData(i);
				values[i] = value == null || value.isNIL() ? "" : DataUtil.format(value);
			}
			model.rows.add(values);
		}
		return model;
	}

	/** @return whether there were more rows than were read */
	boolean isTruncated() {
		return truncated;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return metaData.getColumnCount();
	}

	@Override
	public String getColumnName(int column) {
		return metaData.getColumnName(column);
	}

	@Override
	public Object getValueAt(int row, int column) {
		return rows.get(row)[column];
	}
}
