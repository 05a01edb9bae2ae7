/*
 * Splits one text column of each incoming row into CSV cells and writes them as the columns of one
 * output row. init must run first. It resolves the element's container against the execution
 * context into resolvedContainer, which every later step reads for separators, delimiters, formats
 * and the first data row, and it checks that the input column exists. transform then counts rows,
 * skips the leading ones, parses the cell text and converts each cell by its output column's type.
 */
package com.calnolio.common.dom.script.elements.transformers.text.csv;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.csv.CSVParser;
import com.calnolio.lisa.util.csv.CSVParserException;
import com.calnolio.lisa.util.csv.ConverterUtil;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;

import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.time.point.Date;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

final class CSVTextRowTransformer extends DataRowTransformer
{
	private final CSVTextTransformerElement element;
	/**
	 * Execution-time copy built in init; null until init has run.
	 */
	private CSVTextTransformerContainer resolvedContainer;
	private final CSVTextTransformerContainer container;

	/**
	 * Counts every row that transform sees, skipped ones included, so after the increment it is
	 * 1-based.
	 */
	private int rowNumber = 0;

	CSVTextRowTransformer(ProcessLogger processLogger, CSVTextTransformerElement element, CSVTextTransformerContainer container)
	{
		super(processLogger);
		this.element = element;
		this.container = container;
	}

	@Override
	public void init(ScriptExecutionContext scriptExecutionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException
	{
		resolvedContainer = container.createResultContainer(element, scriptExecutionContext);
		inputMetaData.ensureColumnsAvailable(resolvedContainer.getInputColumn());
	}

	@Override
	public void transform(InputDataRow row, OutputDataRow outputDataRow) throws ScriptExecutionException
	{
		// rows before the configured first data row are skipped
		rowNumber++;
		// Example: with a first data row of 3, rows 1 and 2 return here and row 3 is the first one
		// parsed.
		if(rowNumber < resolvedContainer.getFirstDataRow())
			return;

		String entry = row.getString(resolvedContainer.getInputColumn());
		writeColumns(entry, outputDataRow);
	}

	@Override
	public void flush(OutputDataRow outputDataRow) throws ScriptExecutionException
	{
	}

	@Override
	public void cleanup(Throwable exception) throws Exception
	{
	}

	private void writeColumns(String entry, OutputDataRow row) throws ScriptExecutionException
	{
		DataRowMetaData metaData = row.getMetaData();

		List<String> entries;
		try
		{
			entries = CSVParser.getColumnValueEntries(entry, resolvedContainer.getColumnSeperator(), resolvedContainer.getColumnValueDelimiter(), resolvedContainer.getEscapeCharacter(), resolvedContainer.getUseEscapeCharacter(), resolvedContainer.getUseColumnValueDelimiter());
		}
		catch (CSVParserException e)
		{
			throw new ScriptExecutionException(e);
		}

		// Cells map to output columns by position. Cells beyond the output column count are
		// dropped, and if there are fewer cells than columns, the remaining columns are not set
		// here.
		int index = 0;
		for (String entryCell : entries)
		{
			if(index == metaData.getColumnCount())
				break;

			writeValue(entryCell, row, metaData.getDataType(index),index);
			index++;
		}

		// One output row is written for each parsed input row, even when the parsed list is empty.
		row.write();
	}

	private void writeValue(String entry, OutputDataRow row, UserDefinedDataType dataType, int index) throws ScriptExecutionException
	{
		// Numeric types use the configured decimal separator and thousands marker, and date types
		// use the configured date format. Every other type gets the generic conversion of the raw
		// text.
		if(dataType.NIL() instanceof NumericData)
		{
			double value = ConverterUtil.convertNumberIgnoreException(entry, resolvedContainer.getDecimalSeperator(), resolvedContainer.getThousandsGroupMarker());
			row.set(index, DataUtil.convertValue(dataType, value));
		}
		else if(Util.equals(dataType.getBaseDataType(), Date.TYPE))
			row.set(index, ConverterUtil.convertDateEntry(resolvedContainer.getDateFormat(), entry));
		else
			row.set(index, DataUtil.convertValue(dataType, entry));
	}
}
