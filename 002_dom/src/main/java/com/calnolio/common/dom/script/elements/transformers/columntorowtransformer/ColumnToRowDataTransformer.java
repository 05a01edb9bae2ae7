package com.calnolio.common.dom.script.elements.transformers.columntorowtransformer;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.source.api.ScriptExecutionException;

/**
 * Turns each input row into one output row per distinct key of the configured base columns;
 * columns sharing a key are summed first.
 */
class ColumnToRowDataTransformer extends DataRowTransformer {

	private final ColumnToRowTransformerElement element;
	private ScriptExecutionContext context;

	ColumnToRowDataTransformer(ColumnToRowTransformerElement element,
			ProcessLogger log) {
		super(log);
		this.element = element;
	}

	@Override
	public void cleanup(Throwable error) throws Exception {
	}

	@Override
	public void flush(OutputDataRow targetRow) throws ScriptExecutionException {
	}

	@Override
	public void init(ScriptExecutionContext context,
					 DataRowMetaData sourceRowMetaData,
					 DataRowMetaData targetRowMetaData) throws ScriptExecutionException {
			this.context = context;
	}

	@Override
	public void transform(InputDataRow sourceRow, OutputDataRow targetRow)
			throws ScriptExecutionException {// for each column to process, aggregate the datasets for the same key
		// Maps each dataset key to its converted value; a key repeated by several base columns
		// collects the sum of their values.
		Map<Data, Data> transformerColumns = new HashMap<>();

		UserDefinedDataType targetDataType =
				element.getValueTargetColumnContainer().getDataTypeBuilder().getDataType();
		for (ColumnToRowBaseColumnContainer columnDef : element.getBaseColumnContainers()) {
			Data dataSet_key = columnDef.getKeyValue();
			Data data_value = sourceRow.getData(columnDef.getColumnName());
			// Inversion applies only to numeric values; a non-numeric value is passed on unnegated
			// even when inversion is set.
			if(data_value instanceof NumericData && columnDef.isInvertValue()){
				data_value = targetDataType.accept((Data) ((NumericData)data_value).negate());
			}
			// A second column with the same key is added to the stored value, for example 10 and
			// an inverted 4 give 6.
			if(transformerColumns.keySet().contains(dataSet_key)){
				// Summing is only possible when the target value type is numeric; any other type
				// makes a repeated key fail the whole row.
				if(targetDataType.NIL() instanceof NumericData){
					transformerColumns.put(dataSet_key, targetDataType
							.accept((Data) ((NumericData) transformerColumns
									.get(dataSet_key)).add((NumericData) targetDataType
									.accept(data_value))));
				}else{
					throw new ScriptExecutionException(UIText.DE(
							"Aggregation ist nur auf numerischen Daten erlaubt!"));
				}

			}
			else{
				transformerColumns.put(dataSet_key, targetDataType
						.accept(data_value));
			}

		}
		//map this row to the output and write it as many times as dataset_keys available
		DataRowMetaData sourceDataMeta = sourceRow.getMetaData();
		DataRowMetaData targetDataMeta = targetRow.getMetaData();
		// The target row is reused for every key, so the shared columns are set again before each
		// write.
		for (Map.Entry<Data, Data> entry : transformerColumns.entrySet()) {
			//map all columns that have the same name in src and target
			for(int column = 0; column < sourceDataMeta.getColumnCount();column++){
				String columnName = sourceDataMeta.getColumnName(column);
				if(targetDataMeta.containsColumnName(columnName)){
					targetRow.set(targetDataMeta.getColumnIndex(columnName), sourceRow.getData(column));
				}
			}

			//if create all data sets is set to be false, and the data of the value column
			// is NIL, then do not create the data-set
			//in all other cases we build it
			if(element.isCreateDataSetsForEmptyColumns() ||
					!entry.getValue().isNIL()){

				//create key and value column
				targetRow.set(element.replace(element.getKeyTargetColumnContainer().getColumnName(),context),
						entry.getKey());
				// Key and value column names go through element.replace, so they can depend on the
				// execution context kept by init.
				targetRow.set(element.replace(element.getValueTargetColumnContainer().getColumnName(),context),
						entry.getValue());
				//write row to output
				targetRow.write();
			}
		}


	}
}
