/*
 * Builds the "Felder:" row of a task that assigns values to fields, using a three-column list
 * editor (field, data type, value) persisted under "setFieldValuesConfigurationList". One cell
 * format, with an editor limited to FIELD nodes, serves both the field column and the empty
 * insertion row. Rows are FieldValueContainer objects, built from a picked field or copied from
 * another container, and tied to the current node, which must be a SetFieldValuesTaskNode. A field
 * already referenced by a row cannot be added again.
 */
package com.calnolio.common.ide.sections.tasks.variables;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.tasks.variables.FieldValueContainer;
import com.calnolio.common.ide.nodes.tasks.variables.SetFieldValuesTaskNode;
import com.calnolio.common.ide.nodes.util.PlaceholderCapableDataProperty;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.PlaceholderCapableDataCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class SetFieldValuesTaskNodeRowBuilder implements RowBuilder {
	
	public static final RowBuilder DEFAULT_ROW_BUILDER = new SetFieldValuesTaskNodeRowBuilder();
	
	@Override
	public void create(IDERowPanel rowPanel, IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		// This one format is passed both to FieldNodeColumn and, through the list model, to the
		// empty insertion row.
		final LNCellFormat fieldNodeFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		// The editor offers only FIELD nodes and receives the current node.
		fieldNodeFormat.setCellEditor(new IDENodeReferenceCellEditor(
				ideContext,
				Arrays.asList(NodeClassType.FIELD),
				dpSectionModel.getCurrentNode()
		));
		
		FieldValueListModel listModel = new FieldValueListModel(ideContext, dpSectionModel, fieldNodeFormat);
		ListEditor setFieldValuesListEditor = new ListEditor(listModel);
		
		rowPanel.addRow(
				LNLabel.createCaption(UIText.DE("Felder:")),
				new DefaultActivatableComponent(setFieldValuesListEditor, listModel),
				FormAlignment.HORIZONTAL_FILL
		);
	}

	private static class FieldValueListModel extends AbstractIDEListEditorModel<FieldValueContainer> {

		private final LNCellFormat cellFormat;
		
		private FieldValueListModel(IDEContext ideContext, IDEDPSectionModel dpSectionModel, LNCellFormat cellFormat) {
			// Column order is field, data type, value.
			super(ideContext, dpSectionModel,
					"setFieldValuesConfigurationList",
					0,
					new FieldNodeColumn(ideContext, dpSectionModel, cellFormat),
					new DataTypeColumn(ideContext),
					new ValueColumn(ideContext)
			);
			this.cellFormat = cellFormat;
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return cellFormat;
		}
		
		@Override
		public boolean isMasterColumnValueInsertable(Object newValue) {
			// Non-field values are refused. For a field, every row is checked with pointsToNode;
			// for example, a field that row 2 already points to returns false.
			if (newValue instanceof IDEFieldNode) {
				for (FieldValueContainer fvc : getList()) {
					if (fvc.pointsToNode((IDEFieldNode) newValue)) {
						return false;
					}
				}
				return true;
			}
			return false;
		}
		
		@Override
		protected FieldValueContainer createNewRowObject(int row, Object newValue) {
			// The new row ties the picked field to the current task node.
			return new FieldValueContainer(getIDEContext(), getSetFieldValuesNode(), (IDEFieldNode) newValue);
		}

		@Override
		protected FieldValueContainer createCopy(FieldValueContainer orig) {
			return new FieldValueContainer(getIDEContext(), getSetFieldValuesNode(), orig);
		}
		
		/**
		 * Reads the current node on each call instead of keeping it in a field; the cast requires
		 * a SetFieldValuesTaskNode.
		 */
		private SetFieldValuesTaskNode getSetFieldValuesNode() {
			return (SetFieldValuesTaskNode) getDPSectionModel().getCurrentNode();
		}
		
		private static class FieldNodeColumn implements Column<FieldValueContainer> {
			
			private final LNCellFormat cellFormat;
			private final IDEContext ideContext;
			private final IDEDPSectionModel dpSectionModel;
		
			private FieldNodeColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel, LNCellFormat cellFormat) {
				this.ideContext = ideContext;
				this.dpSectionModel = dpSectionModel;
				this.cellFormat = cellFormat;
			}

			@Override
			public Data getColumnLabel(int columnIndex) {
				return UIText.DE("Feld");
			}

			@Override
			public Object getValue(FieldValueContainer container, int rowIndex) {
				// Resolves the row's field node on each read.
				return container.getFieldNode(ideContext.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public boolean updateRowObject(FieldValueContainer container, Object newValue, int rowIndex) {
				// Field-node edits are passed to setNewNode together with the resolver and current
				// task, and its result is returned; all other values are rejected.
				if (newValue instanceof IDEFieldNode) {
					return container.setNewNode((IDEFieldNode) newValue,
							ideContext.getExternalAccessManager().getNodeResolver(),
							(SetFieldValuesTaskNode) dpSectionModel.getCurrentNode());
				}
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(FieldValueContainer container) {
				return cellFormat;
			}

			@Override
			public LNTableCellType getCellType(FieldValueContainer container) {
				// All three columns report NO_COPY_PASTE_SUPPORTED.
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}
		
		private static class DataTypeColumn extends AbstractDataTypeColumn<FieldValueContainer> {

			private DataTypeColumn(IDEContext ideContext) {
				super(ideContext);
			}
			
			@Override
			public Object getValue(FieldValueContainer container, int rowIndex) {
				// Shows the data type builder of the field node the row points to, resolved on
				// each read.
				return container.getFieldNode(ideContext.getExternalAccessManager().getNodeResolver()).getDataTypeBuilder();
			}
		
			@Override
			public LNTableCellType getCellType(FieldValueContainer container) {
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}
		
		private static class ValueColumn implements Column<FieldValueContainer> {

			/**
			 * Value cells use a placeholder-capable editor, plus a content formatter that is given
			 * the node resolver.
			 */
			private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			private final IDEContext ideContext;
			
			private ValueColumn(IDEContext ideContext) {
				this.ideContext = ideContext;
				cellFormat.setCellEditor(new PlaceholderCapableDataCellEditor(ideContext));
				cellFormat.setCellContentFormatter(new PlaceholderCapableDataCellEditor.CellContentFormatter(ideContext.getExternalAccessManager().getNodeResolver()));
			}
			
			@Override
			public Object getValue(FieldValueContainer container, int rowIndex) {
				return container.getValue();
			}

			@Override
			public Data getColumnLabel(int columnIndex) {
				return UIText.DE("Wert");
			}

			@Override
			public boolean updateRowObject(FieldValueContainer container, Object newValue, int rowIndex) {
				// Only PlaceholderCapableDataProperty edits are accepted. The property is handed
				// to the container first, and kill is called on it only after setValue returns.
				if (newValue instanceof PlaceholderCapableDataProperty) {
					PlaceholderCapableDataProperty data = (PlaceholderCapableDataProperty) newValue;
					container.setValue(data, ideContext.getExternalAccessManager().getNodeResolver());
					data.kill(ideContext);
					return true;
				}
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(FieldValueContainer container) {
				return cellFormat;
			}

			@Override
			public LNTableCellType getCellType(FieldValueContainer container) {
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}
	}

}
