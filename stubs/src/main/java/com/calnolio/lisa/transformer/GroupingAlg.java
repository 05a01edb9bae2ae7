package com.calnolio.lisa.transformer;

import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;

import ln.base_data.Data;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.transformer.GroupingAlg}.
 * <p>
 * Groups the rows of a pipeline by the values of some columns. {@link #handleValue} is given each row: a row with
 * new group values creates a group ({@link #groupCreated}), and every row is added to its group
 * ({@link #addValueToGroup}). With sorted input a group is finished ({@link #groupFinished}) as soon as the group
 * values change; otherwise groups stay open until {@link #executionFinished()}. Group values are compared with
 * {@link #dataEquals}.
 */
public abstract class GroupingAlg {
	private final List<String> groupColumns;
	private final boolean sortedData;
	private final List<List<Data>> openGroups = new ArrayList<>();

	protected GroupingAlg(List<String> groupColumns, boolean sortedData) {
		this.groupColumns = new ArrayList<>(groupColumns);
		this.sortedData = sortedData;
	}

	/** @return whether the rows come sorted by the group columns */
	protected boolean isSortedData() {
		return sortedData;
	}

	/** Puts the row into its group, creating the group (and, for sorted rows, finishing the previous one). */
	public void handleValue(InputDataRow inputDataRow, OutputDataRow outputDataRow) throws ScriptExecutionException {
		List<Data> values = new ArrayList<>(groupColumns.size());
		for (String column : groupColumns) {
			values.add(inputDataRow.getData(column));
		}
		List<Data> group = findGroup(values);
		if (group == null) {
			if (sortedData && !openGroups.isEmpty()) {
				List<Data> previous = openGroups.remove(openGroups.size() - 1);
				groupFinished(previous);
			}
			group = values;
			openGroups.add(group);
			groupCreated(group, inputDataRow, outputDataRow);
		}
		addValueToGroup(group, inputDataRow);
	}

	private List<Data> findGroup(List<Data> values) {
		if (sortedData) {
			List<Data> current = openGroups.isEmpty() ? null : openGroups.get(openGroups.size() - 1);
			return current != null && sameGroup(current, values) ? current : null;
		}
		for (List<Data> group : openGroups) {
			if (sameGroup(group, values)) {
				return group;
			}
		}
		return null;
	}

	private boolean sameGroup(List<Data> a, List<Data> b) {
		for (int i = 0; i < a.size(); i++) {
			Data x = a.get(i);
			Data y = b.get(i);
			if (x == null ? y != null : y == null || !dataEquals(x, y)) {
				return false;
			}
		}
		return true;
	}

	/** @return whether two group values are the same */
	protected boolean dataEquals(Data a, Data b) {
		return a.equals(b);
	}

	/** A row with new group values came; the group's values are the row's values of the group columns. */
	protected abstract void groupCreated(List<Data> group, InputDataRow inputDataRow, OutputDataRow outputDataRow)
			throws ScriptExecutionException;

	/** Adds a row to its group. */
	protected abstract void addValueToGroup(List<Data> group, InputDataRow inputDataRow)
			throws ScriptExecutionException;

	/** No more rows will come to the group (sorted rows only). */
	protected abstract void groupFinished(List<Data> group) throws ScriptExecutionException;

	/** All rows were handled. */
	public abstract void executionFinished() throws ScriptExecutionException;
}
