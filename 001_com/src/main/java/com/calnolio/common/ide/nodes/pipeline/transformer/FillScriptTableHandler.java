package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.nodes.pipeline.util.ScriptTableUtil;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.text.Name;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class for filling script tables
 *
 */
public final class FillScriptTableHandler
{
	private final DashboardDataKey dataKey;
	private DataProvider provider;
	@NotNull
	private final ScriptTable table;
	@Nullable
	private DataRowMetaData metaData;
	
	/**
	 * Constructs the FillScriptTableHandler with <tt>provider</tt> and
	 * <tt>dataKey</tt>
	 *
	 * @param provider the DataProvider
	 * @param dataKey  the DashboardDataKey for the output table
	 */
	public FillScriptTableHandler(@NotNull DataProvider provider, DashboardDataKey dataKey)
	{
		this.provider = provider;
		this.dataKey = dataKey;
		// Cast fails if the provider returns a table that is not a ScriptTable.
		this.table = (ScriptTable) provider.getTable(dataKey);
	}
	
	/**
	 * Must be called before add(InputDataRow). The output columns are colIds in the given order,
	 * and each one takes its data type from the incoming metadata.
	 */
	public void initDataRowMetaData(List<String> colIds, DataRowMetaData incolMetaData)
	{
		ArrayList<DataColumn> cols = new ArrayList<>(colIds.size());
		colIds.forEach(id -> cols.add(new DataColumn(id, incolMetaData.getDataType(id))));
		metaData = new DataRowMetaData(cols);
	}
	
	public void add(InputDataRow row)
	{
		assert (metaData != null);
		add(metaData, row);
	}
	
	public void add(DataRowMetaData metaData, InputDataRow row)
	{
		// Each row is copied into a new row that has the given metadata, so only those columns are
		// kept.
		MutableInputDataRow myRow = new MutableInputDataRow(metaData);
		myRow.load(row);
		table.add(myRow);
	}
	
	public void add(ReadableDataMap<Name, Data> row)
	{
		table.add(ScriptTableUtil.convertToInputDataRow(row));
	}
	/**
	 * forces a write of the internal table to dataprovider
	 */
	
	public void setTable()
	{
		// setTable expects a ListBasedTable, so this cast assumes the ScriptTable is also one.
		provider.setTable(dataKey, (ListBasedTable) table);
	}
	/**
	 * @return the metadata of the internal table
	 */
	public DataRowMetaData getTableMetaData()
	{
		return table.getMetaData();
	}
	/**
	 * clears the internal table
	 */
	public void clearTable()
	{
		table.clear();
	}
	/**
	 * must be called as the last action on this object - sets the dataprovider to
	 * null 
	 */
	public void cleanup()
	{
		// Every later call that touches the provider, such as setTable, fails with
		// NullPointerException.
		provider = null;
	}
	
}
