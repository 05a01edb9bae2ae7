package com.calnolio.lisa.transformer;

import java.util.List;
import java.util.stream.Collectors;

import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.source.api.ScriptExecutionException;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.transformer.RemoveDuplicatesGroupingAlg}.
 * <p>
 * Passes on the first row of each group of equal values in the given columns and drops the others.
 */
public class RemoveDuplicatesGroupingAlg extends GroupingAlg {

	public RemoveDuplicatesGroupingAlg(List<String> columns, boolean sortedData) {
		super(columns, sortedData);
	}

	public static RemoveDuplicatesGroupingAlg createForNamesList(List<Name> columnNames, boolean sortedData) {
		return new RemoveDuplicatesGroupingAlg(columnNames.stream().map(Name::stringValue).collect(Collectors.toList()), sortedData);
	}

	@Override
	protected void groupCreated(List<Data> group, InputDataRow inputDataRow, OutputDataRow outputDataRow)
			throws ScriptExecutionException {
		outputDataRow.writeDirectly(inputDataRow);
	}

	@Override
	protected void addValueToGroup(List<Data> group, InputDataRow inputDataRow) {
		// later rows of a group are duplicates and are dropped
	}

	@Override
	protected void groupFinished(List<Data> group) {
		// the first row of the group was written when the group was created
	}

	@Override
	public void executionFinished() {
		// every group has been written
	}
}
