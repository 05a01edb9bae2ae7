/*
 * Groups input rows by the values of their group columns and aggregates the remaining columns,
 * producing one output row per group. The overridden GroupingAlg callbacks share one map:
 * groupCreated stores a GroupAccumulator holding the group's output row, addValueToGroup folds
 * each input row into it, and groupFinished writes that row. Each accumulator keeps one
 * DataWrapper per column, which its AggregateFunction replaces as rows arrive. For sorted input
 * the map is cleared after each finished group; executionFinished writes whatever groups are still
 * held.
 */
package com.calnolio.common.dom.script.elements.transformers.aggregatevalues;

import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.transformer.GroupingAlg;
import com.calnolio.lisa.transformer.aggregatevalues.AggregateFunction;
import com.calnolio.lisa.transformer.aggregatevalues.DataWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_util.MathUtil;
import ln.source.api.ScriptExecutionException;

public class AggregateGroupingAlg extends GroupingAlg
{
	/**
	 * One accumulator per group key, the list of group column values. LinkedHashMap keeps creation
	 * order, so executionFinished writes the groups in the order they were first seen.
	 */
	private final Map<List<Data>, GroupAccumulator> groups = new LinkedHashMap<List<Data>, GroupAccumulator>();
	/**
	 * Functions in the order of the aggregate configs; aggregate pairs them with nonGroupColumns
	 * by index.
	 */
	private final List<AggregateFunction> functions = new ArrayList<AggregateFunction>();
	/**
	 * Columns not used for grouping, kept in the order of allDataColumns.
	 */
	private final List<DataColumn> nonGroupColumns = new ArrayList<DataColumn>();
	/**
	 * Maps each aggregate's alias to its source column name.
	 */
	private final Map<String, String> aliasToColumnName = new HashMap<String, String>();

	public AggregateGroupingAlg(List<String> groupCols, boolean sortedData, List<AggregateConfigContainer> aggregates, List<DataColumn> allDataColumns)
	{
		super(groupCols, sortedData);

		// No summarized column can also be used as a group column!!
		for (AggregateConfigContainer aggregate : aggregates)
		{
			functions.add(aggregate.getFunction());
			aliasToColumnName.put(aggregate.getAlias(), aggregate.getColumnName());
		}

		// get all the columns which aren't in the group columns
		for (DataColumn column : allDataColumns)
		{
			if (!groupCols.contains(column.getColumnName()))
			{
				nonGroupColumns.add(column);
			}
		}
	}

	@Override
	protected boolean dataEquals(Data a, Data b)
	{
		// Float32 and Float64 pairs are compared with MathUtil.equalsPrecision6 instead of exact
		// equality. A Float32 against a Float64, and all other types, fall back to equals.
		if (a instanceof Float32 && b instanceof Float32) return MathUtil.equalsPrecision6(((Float32) a).floatValue(), ((Float32) b).floatValue());
		if (a instanceof Float64 && b instanceof Float64) return MathUtil.equalsPrecision6(((Float64) a).doubleValue(), ((Float64) b).doubleValue());
		return a.equals(b);
	}

	@Override
	protected void groupCreated(List<Data> group, InputDataRow inputDataRow, OutputDataRow outputDataRow)
	{
		// Each group key is created only once; the assertion is checked only when assertions are
		// enabled.
		assert !groups.containsKey(group) : "group already existing";
		groups.put(group, new GroupAccumulator(outputDataRow));
	}

	@Override
	protected void groupFinished(List<Data> group) throws ScriptExecutionException
	{
		try
		{
			// Writes the group's row. For sorted input the map is then emptied, so it holds only
			// the current group.
			groups.get(group).write(group);
			if (isSortedData())
			{
				groups.clear();
			}
		}
		catch (ScriptExecutionException e)
		{
			throw wrapException(e);
		}
	}

	@Override
	protected void addValueToGroup(List<Data> groupID, InputDataRow inputDataRow)
	{
		// Requires that groupCreated already ran for this groupID; otherwise get returns null.
		groups.get(groupID).aggregate(inputDataRow, functions, nonGroupColumns, aliasToColumnName);
	}

	@Override
	public void executionFinished() throws ScriptExecutionException
	{
		// Writes each group still held in the map.
		for (List<Data> group : groups.keySet())
		{
			groupFinished(group);
		}
	}

	private static ScriptExecutionException wrapException(ScriptExecutionException e)
	{
		return e;
	}

	private static final class GroupAccumulator
	{
		private final OutputDataRow outputRow;
		private final Map<String, DataWrapper> wrappers = new HashMap<String, DataWrapper>();

		private GroupAccumulator(OutputDataRow outputRow)
		{
			this.outputRow = outputRow;
		}

		/**
		 * Group values go to output positions 0..n-1, then each aggregated result goes to the
		 * column named by its key. The row is written only if at least one value was set, so an
		 * empty group key with no aggregates writes nothing.
		 */
		public void write(List<Data> group) throws ScriptExecutionException
		{
			boolean shouldWrite = false;

			int i = 0;
			for (Data data : group)
			{
				outputRow.set(i++, data);
				shouldWrite = true;
			}

			for (Map.Entry<String, DataWrapper> entry : wrappers.entrySet())
			{
				outputRow.set(entry.getKey(), entry.getValue().getResultData());
				shouldWrite = true;
			}

			try
			{
				if (shouldWrite)
				{
					outputRow.write();
				}
			}
			catch (ScriptExecutionException e)
			{
				throw wrapException(e);
			}
		}

		/**
		 * The i-th function is paired with the i-th non-group column, and the wrapper is stored
		 * under that column's name. On a group's first row wrappers.get returns null, and the
		 * function's result replaces the stored wrapper each time.
		 */
		public void aggregate(InputDataRow inputDataRow, List<AggregateFunction> functions, List<DataColumn> nonGroupCols, Map<String, String> aliasToColumnName)
		{
			int i = 0;
			for (AggregateFunction function : functions)
			{
				DataColumn column = nonGroupCols.get(i++);
				wrappers.put(column.getColumnName(),
						aggregateValue(function, inputDataRow.getData(aliasToColumnName.get(column.getColumnName())), wrappers.get(column.getColumnName())));
			}
		}

		private DataWrapper aggregateValue(AggregateFunction function, Data newValue, DataWrapper wrapper)
		{
			// Every call here passes true as the third argument.
			return function.aggregate(newValue, wrapper, true);
		}

		private static ScriptExecutionException wrapException(ScriptExecutionException e)
		{
			return e;
		}

	}

}
