/*
 * List-editor model for a task's parameters, with three columns: the name as master column, the
 * data type, and the default value. A new row is created from a Name typed into the empty row and
 * is bound to the section's current node. That node must be both an AbstractIDENode and an
 * IDENodeListener. Names must be unique within the list, and the empty row is offered only while
 * the list is below the row limit set at construction. The default-value column takes its editor
 * and cell type from the parameter's current data type, and falls back when none is set.
 */
package com.calnolio.common.ide.sections.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataTypeColumn;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_encode.DecodingException;
import ln.base_util.Util;

/**
 * This model is needed for the list editor model of task parameter entries in the task node.
 */
public class TaskParameterListEditorModel extends AbstractIDEListEditorModel<TaskParameter> {

	/**
	 * Name-typed format for the empty row's master cell; the name column builds the same kind of
	 * format.
	 */
	private final LNCellFormat emptyRowCellFormat;
	private final int maxRowCount;

	public TaskParameterListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String key, int maxRowCount) {
		super(context, sectionModel, key, 0,
				new TaskParameterNameColumn(context),
				new DefaultDataTypeColumn(context, sectionModel.getCurrentNode(), IDEReferenceCellEditor.ReferenceType.DATA_TYPE),
				new TaskParameterDefaultValueColumn(context));
		this.emptyRowCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Name.TYPE);
		this.maxRowCount = maxRowCount;
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object obj) {
		if (!(obj instanceof Name)) {
			return false;
		}
		for (TaskParameter entry : getList()) {
			if (entry.getName().equals(obj)) {
				return false;
			}
		}
		return true;
	}

	public int getMaxRowCount() {
		return maxRowCount;
	}

	/**
	 * The index is ignored. With maxRowCount 3, a list of 2 allows one more empty row and a list
	 * of 3 allows none; a maxRowCount of 0 never allows one.
	 */
	public boolean isEmptyRowAddableAfter(int index) {
		return getList().size() < maxRowCount;
	}

	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return emptyRowCellFormat;
	}

	@Override
	public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
		return DataFieldCellFormatFactory.getCellType(Name.TYPE);
	}

	@Override
	protected TaskParameter createNewRowObject(int i, Object obj) {
		// The intersection cast requires the current node to be both types. obj is the master-cell
		// value and must be a Name.
		return new TaskParameter((AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), (Name) obj);
	}

	@Override
	protected TaskParameter createCopy(TaskParameter originalRowObject) {
		return new TaskParameter((AbstractIDENode & IDENodeListener) getDPSectionModel().getCurrentNode(), originalRowObject, getIDEContext().getExternalAccessManager().getNodeResolver());
	}

	private static class TaskParameterNameColumn implements Column<TaskParameter> {
		private final LNCellFormat cellFormat;

		private TaskParameterNameColumn(IDEContext context) {
			this.cellFormat = DataFieldCellFormatFactory.getCellFormat(context, Name.TYPE);
		}

		@Override
		public Object getValue(TaskParameter rowObject, int row) {
			return rowObject.getName();
		}

		@Override
		public boolean updateRowObject(TaskParameter rowObject, Object value, int row) {
			// The edited value is converted to a Name before comparing. The method returns true
			// only when the name actually changes, so an unchanged edit reports no update.
			Name name = (Name) DataFieldUtil.convertToData(UserDefinedDataType.valueOf(Name.TYPE), value);
			if (!Util.equals(rowObject.getName(), name)) {
				rowObject.setName(name);
				return true;
			}
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(TaskParameter rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int column) {
			return UIText.DE("Name");
		}

		@Override
		public LNTableCellType getCellType(TaskParameter rowObject) {
			return DataFieldCellFormatFactory.getCellType(Name.TYPE);
		}
	}

	private static class TaskParameterDefaultValueColumn implements Column<TaskParameter> {
		private final IDEContext context;

		private TaskParameterDefaultValueColumn(IDEContext context) {
			this.context = context;
		}

		@Override
		public Object getValue(TaskParameter rowObject, int row) {
			return rowObject.getDefaultValue();
		}

		@Override
		public boolean updateRowObject(TaskParameter rowObject, Object value, int row) {
			NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
			try {
				if (rowObject.getDefaultValue().equals(value)) { // Do not change values that already have the correct value.
					return false;
				}

				// A Data value is stored as given. A String is decoded by the base data type of
				// the parameter's resolved user-defined type, and a DecodingException ends in
				// false. Any other value type also returns false.
				if (value instanceof Data) {
					rowObject.setDefaultValue((Data) value, nodeResolver);
					return true;

				} else if (value instanceof String) {
					UserDefinedDataType userDefinedDataType = rowObject.getDataTypeBuilder().getUserDefinedDataType(nodeResolver);
					Data data = userDefinedDataType.getBaseDataType().decode((String) value);
					rowObject.setDefaultValue(data, nodeResolver);
					return true;
				}
			} catch (DecodingException ex) {
				// Text that cannot be decoded leaves the default value unchanged.
			}
			return false;
		}

		@Override
		public LNCellFormat getCellFormat(TaskParameter rowObject) {
			DataTypeBuilder dataTypeBuilder = rowObject.getDataTypeBuilder();
			if (dataTypeBuilder == null) {
				// The data type for the task parameter is empty, we provide just a default cell format.
				return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			}

			// The format follows the parameter's data type as resolved on each call, so changing
			// the type changes the default-value editor the next time it is asked for.
			return DataFieldCellFormatFactory.getCellFormat(context, dataTypeBuilder.getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()));
		}

		@Override
		public Data getColumnLabel(int column) {
			return UIText.DE("Vorgabewert");
		}

		@Override
		public LNTableCellType getCellType(TaskParameter rowObject) {
			DataTypeBuilder dataTypeBuilder = rowObject.getDataTypeBuilder();
			if (dataTypeBuilder == null) {
				// The data type for the task parameter is empty, so there is no cell type.
				return null;
			}

			// Like the format, the cell type is derived from the data type as it is resolved at
			// that moment.
			return DataFieldCellFormatFactory.getCellType(context, dataTypeBuilder.getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()));
		}
	}
}
