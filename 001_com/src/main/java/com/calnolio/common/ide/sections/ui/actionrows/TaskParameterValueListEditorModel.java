/*
 * A list editor model that shows one row per TaskParameterValue in three columns: parameter name,
 * a boolean "fixed" flag and the value. The flag and value columns read the task node stored in
 * the section model under taskPropertyName, derive its parameter list with the supplied function
 * (input or output parameters), and look a parameter up by name to get its default value and data
 * type. With the flag off, the value column shows the parameter default; turning it on copies that
 * default into the fixed value so editing starts from it. Rows can be edited but not created.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.ide.nodes.ui.utils.TaskParameterValue;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.datawrapper.data.DataTypeCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * ListEditorModel for a {@link TaskParameterValue} list that allows editing the values.
 */
public class TaskParameterValueListEditorModel extends AbstractIDEListEditorModel<TaskParameterValue> {
	
	/**
	 * Creates a new {@link TaskParameterValueListEditorModel}.
	 * @param ideContext the ide context
	 * @param taskValueHandler the section model for handling task values
	 * @param arrayPropertyName the name of the property containing the parameter value list
	 * @param taskPropertyName the name of the property that contains the task node to be edited
	 * @param parameterListFunction a function to get the parameter list (input or output parameters) from a {@link TaskParameterHandler}
	 */
	public TaskParameterValueListEditorModel(IDEContext ideContext, IDEDPSectionModel taskValueHandler, 
			String arrayPropertyName, String taskPropertyName, Function<TaskParameterHandler, List<TaskParameter>> parameterListFunction) {
		// The column order fixes the indices used below: 0 is the name, 1 the fixed flag, 2 the
		// value.
		super(ideContext, taskValueHandler, arrayPropertyName, 0, 
				new ParameterNameColumn(), 
				new FixedFlagColumn(ideContext, taskValueHandler, taskPropertyName, parameterListFunction), 
				new ValueColumn(ideContext, taskValueHandler, taskPropertyName, parameterListFunction));
	}
	
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return null;
	}
	
	@Override
	public int getColumnLabelCellSpanning(int column, int line) throws UnsupportedOperationException {
		// The header of column 1 spans two cells, so the flag and value columns share one "Wert"
		// label; every other column spans one.
		return (column == 1) ? 2 : 1;
	}

	@NotNull
	@Override
	public Data getColumnLabel(int column, int line) throws UnsupportedOperationException {
		// Columns 1 and 2 both read "Wert"; any index outside 0 to 2 yields Text.NIL.
		switch (column) {
		case 0:
			return UIText.DE("Parameter");
		case 1:
		case 2:
			return UIText.DE("Wert");
		}
		
		return Text.NIL;
	}
	
	/**
	 * Returns a copy of the given {@link TaskParameterValue}.
	 * @param rowObject an element of the list that is edited
	 * @return a copy of the {@link TaskParameterValue}
	 */
	@Override
	protected TaskParameterValue createCopy(TaskParameterValue rowObject) {		
		// Copying is left to the row object itself.
		return rowObject.createCopy();
	}
	
	/**
	 * Base column with access to the parameters of the selected task.
	 */
	private static abstract class AbstractParameterColumn implements Column<TaskParameterValue> {
		/**
		 * Shared state the flag and value columns need to resolve the current task's parameters.
		 */
		protected final IDEDPSectionModel dpSectionModel;
		protected final String taskPropertyName;
		/**
		 * Picks either the input or the output parameter list from a TaskParameterHandler.
		 */
		Function<TaskParameterHandler, List<TaskParameter>> parameterListFunction;
		protected final IDEContext ideContext;

		protected AbstractParameterColumn(IDEContext ideContext, 
				IDEDPSectionModel dpSectionModel, 
				String taskPropertyName,
				Function<TaskParameterHandler, List<TaskParameter>> parameterListFunction) {
			this.ideContext = ideContext;
			this.dpSectionModel = dpSectionModel;
			this.taskPropertyName = taskPropertyName;
			this.parameterListFunction = parameterListFunction;
		}
		
		/**
		 * The task node is read from the model on every call, so lookups follow a change of task;
		 * with no task selected the list is empty and every lookup fails.
		 */
		protected final List<TaskParameter> getParameterList() {
			TaskNode taskNode = (TaskNode) dpSectionModel.getValue(taskPropertyName);
			if (taskNode != null) {
				return parameterListFunction.apply(taskNode.getTaskParameterHandler(ideContext.getExternalAccessManager().getNodeResolver()));				
			}
			return Collections.emptyList();
		}
		
		/**
		 * Linear search by name equality; the first match wins, and null is returned when nothing
		 * matches or no task is selected.
		 */
		protected final TaskParameter getParameter(Name parameterName) {
			for (TaskParameter parameter : getParameterList()) {
				if (parameter.getName().equals(parameterName)) {
					return parameter;
				}
			}
			return null;
		}
	}
	
	/**
	 * Name of the parameter respectively the argument in the context of an action.
	 */
	private static class ParameterNameColumn implements Column<TaskParameterValue> {
		
		/**
		 * One cloned format is shared by all instances of this column.
		 */
		private static final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		@Override
		public Object getValue(TaskParameterValue rowObject, int rowIndex) {
			return rowObject.getParameterName();
		}

		@Override
		public boolean updateRowObject(TaskParameterValue rowObject, Object newCellValue, int row) {
			throw new UnsupportedOperationException("snh - not implemented yet: updateRowObject");
		}

		@Override
		public LNCellFormat getCellFormat(TaskParameterValue rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int line) {
			return UIText.DE("Parameter");
		}

		@Override
		public LNTableCellType getCellType(TaskParameterValue rowObject) {
			// Copy and paste is disabled for the name cells.
			return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
		}

	}
	
	/**
	 * Fixed flag (true -> use fixed value | false -> use parameter default).
	 */
	private static class FixedFlagColumn extends AbstractParameterColumn {
		private static final LNCellFormat booleanCellFormat = DataTypeCellFormatFactory.BOOLEAN_FORMAT.cloneFormat();
		
		private FixedFlagColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String taskPropertyName,
				Function<TaskParameterHandler, List<TaskParameter>> parameterListFunction) {
			super(ideContext, dpSectionModel, taskPropertyName, parameterListFunction);
		}

		@Override
		public Object getValue(TaskParameterValue rowObject, int rowIndex) {
			return rowObject.isUseFixedValue();
		}

		@Override
		public boolean updateRowObject(TaskParameterValue rowObject, Object newCellValue, int row) {
			boolean newFlag = (boolean) newCellValue;
			boolean oldFlag = rowObject.isUseFixedValue();
			// XOR is true only when the flag really changes, e.g. false to true gives true, true
			// to true gives false.
			boolean changed = oldFlag ^ newFlag;
			// The flag is stored even when unchanged.
			rowObject.setUseFixedValue((Boolean) newCellValue);
			
			// Only a switch from false to true resets the fixed value to the parameter default;
			// switching back keeps the old fixed value, which ValueColumn then hides behind the
			// default.
			if (changed && rowObject.isUseFixedValue()) {
				// switching to fixed value: replace fixed value with default value from parameter
				TaskParameter parameter = getParameter(rowObject.getParameterName());
				// When the parameter cannot be found, e.g. no task is selected, the previous fixed
				// value is kept.
				if (parameter != null) {
					rowObject.setFixedValue(parameter.getDefaultValue());
				}
			}
			// Reports only whether the flag changed, not whether the fixed value was reset.
			return changed;
		}

		@Override
		public LNCellFormat getCellFormat(TaskParameterValue rowObject) {
			return booleanCellFormat;
		}

		@Override
		public Data getColumnLabel(int line) {
			return UIText.DE("Wert");
		}

		@Override
		public LNTableCellType getCellType(TaskParameterValue rowObject) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		}
	}
	
	/**
	 * Fixed or default value of parameter.
	 */
	private static class ValueColumn extends AbstractParameterColumn {
		      
		private ValueColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String taskPropertyName,
				Function<TaskParameterHandler, List<TaskParameter>> parameterListFunction) {
			super(ideContext, dpSectionModel, taskPropertyName, parameterListFunction);
		}
		
		@Override
		public Object getValue(TaskParameterValue rowObject, int rowIndex) {
			// A fixed row shows its stored value; otherwise the parameter's current default, or
			// Unknown.NIL when the parameter cannot be found.
			if (rowObject.isUseFixedValue()) {
				return rowObject.getFixedValue();
			} else {
				TaskParameter parameter = getParameter(rowObject.getParameterName());
				if (parameter != null) {
					return parameter.getDefaultValue();
				}
			}			
			return Unknown.NIL;
		}
		
		public boolean updateRowObject(TaskParameterValue rowObject, Object value, int rowIndex) {
			// Comparison happens before the setter so it sees the old value; equality is decided
			// by the stored value's equals.
			boolean changed = ! rowObject.getFixedValue().equals(value);
			// The value is stored even when equal; the cast expects the editor to deliver a Data
			// instance.
			rowObject.setFixedValue((Data) value);
			return changed;
		}

		@Override
		public LNCellFormat getCellFormat(TaskParameterValue rowObject) {
			if (rowObject.isUseFixedValue()) {
				// Fixed values get a format matching the parameter's data type so they can be
				// edited; defaults get the plain traversable format.
				return DataFieldCellFormatFactory.getCellFormat(ideContext, getDataType(rowObject.getParameterName()));
			} else {
				return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
			}
		}

		@Override
		public Data getColumnLabel(int line) {
			return UIText.DE("Wert");
		}

		@Override
		public LNTableCellType getCellType(TaskParameterValue rowObject) {			
			// The cell type follows the parameter's data type whether or not the row uses a fixed
			// value.
			return DataFieldCellFormatFactory.getCellType(ideContext, getDataType(rowObject.getParameterName()));
		}
		
		private UserDefinedDataType<?> getDataType(Name parameterName) {
			TaskParameter parameter = getParameter(parameterName);
			if (parameter != null) {
				// The data type is built through the parameter's builder with the node resolver;
				// UserDefinedDataType.NIL is returned when the parameter is not found.
				return parameter.getDataTypeBuilder().getUserDefinedDataType(ideContext.getExternalAccessManager().getNodeResolver());
			}
			return UserDefinedDataType.NIL;
		}
	}

	@Override
	protected TaskParameterValue createNewRowObject(int index, Object initialValue) {
		// Rows always correspond to the task's parameters, so adding one throws.
		throw new UnsupportedOperationException("No new rows supported.");
	}

}
