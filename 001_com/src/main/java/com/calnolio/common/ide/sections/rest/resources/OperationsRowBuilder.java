/*
 * Builds an "Operationen:" row for role-operation resource nodes with two parts: one Bool checkbox
 * per configured operation type, and a list editor that maps roles to operations. Each checkbox
 * key gets a property listener, and create also calls refreshEditor directly. refreshEditor
 * replaces the editor's model with a role column plus one Bool column for each operation whose
 * checkbox is true. The editor's rows are RoleOperationsEntry objects stored under
 * "propRolesAndOperationsList". The three shared instances fix which operations are offered and in
 * what order.
 */
package com.calnolio.common.ide.sections.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.rest.RoleIDENode;
import com.calnolio.common.ide.nodes.rest.RoleOperationsEntry;
import com.calnolio.common.ide.nodes.rest.resources.AbstractRoleOperationsResourceNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.OperationType;

public class OperationsRowBuilder implements RowBuilder {

	/**
	 * The argument order sets both the checkbox order and the column order, so CREATE_READ shows
	 * CREATE above READ and its C column before its R column.
	 */
	public static final RowBuilder CREATE_READ = new OperationsRowBuilder(OperationType.CREATE, OperationType.READ);
	public static final RowBuilder READ_UPDATE = new OperationsRowBuilder(OperationType.READ, OperationType.UPDATE);
	public static final RowBuilder READ_UPDATE_DELETE = new OperationsRowBuilder(OperationType.READ, OperationType.UPDATE, OperationType.DELETE);

	// $INTERFACE-COVERAGE-OFF
	private static final Map<OperationType, String> checkboxKeys = new HashMap<OperationType, String>() {
		{
			put(OperationType.CREATE, "propCreateCheckboxKey");
			put(OperationType.READ, "propReadCheckboxKey");
			put(OperationType.UPDATE, "propUpdateCheckboxKey");
			put(OperationType.DELETE, "propDeleteCheckboxKey");
		}
	};
	// $INTERFACE-COVERAGE-ON

	private OperationType[] operations;

	/**
	 * The constructor is private, so the three constants are the only instances.
	 */
	private OperationsRowBuilder(OperationType... operations) {
		this.operations = operations;
	}

	@Override
	public void create(IDERowPanel detailPanel, IDEContext ideContext, final IDEDPSectionModel sectionModel) {

		// initialize inner panel
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);

		// initialize ListEditor for mapping of roles to operations
		final ListEditor listEditor = new ListEditor();

		// initialize all checkboxes
		InnerFormPanel innerPanel = new InnerFormPanel();
		FormLayout innerLayout = FormLayout.createEmbeddedDefault(innerPanel);
		int row = 0;
		for (final OperationType operation : operations) {
			String key = checkboxKeys.get(operation);
			PanelDataField propCheckBox = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
			// The checkbox caption is the operation's toString value.
			BoolCheckBoxRenderingHint cbRenderingHint = new BoolCheckBoxRenderingHint(Name.valueOf(operation.toString()));
			propCheckBox.addRenderingHint(cbRenderingHint);
			propCheckBox.setModelAndKey(sectionModel, key);
			innerLayout.add(0, row, propCheckBox);
			// The increment happens before the test, so row is at least 1 and a minor gap is set
			// before the next row on each pass. For READ_UPDATE_DELETE this sets gaps before rows
			// 1, 2 and 3.
			row++;
			if (row > 0) {
				innerLayout.setVerticalGapBefore(row, FormGap.MINOR_GAP);
			}

			// update 'ListEditor' when checkbox value is changed
			sectionModel.registerAndExecutePropertyChangeListener(key, evt -> {
				refreshEditor(ideContext, sectionModel, listEditor);
			});
		}
		// trigger refresh editor initially as well
		refreshEditor(ideContext, sectionModel, listEditor);

		// add components to panel
		layout.add(0, 0, innerPanel, FormAlignment.NORTHWEST);
		layout.add(1, 0, listEditor, FormAlignment.NORTHWEST);
		// The gap before column 1 separates the checkbox stack from the list editor.
		layout.setHorizontalGapBefore(1, FormGap.GAP_BETWEEN_COLUMNS);

		// add panel to row with caption
		LNLabel caption = LNLabel.createCaption(UIText.DE("Operationen:"));
		detailPanel.addRow(caption, new DefaultMainComponent(panel), FormAlignment.WEST);
	}

	/**
	 * Columns follow the order of the operations array, filtered by the checkbox values. For
	 * example, READ_UPDATE_DELETE with READ and DELETE checked gives the columns Rolle, R and D.
	 * Every checkbox key must hold a non-null Bool, or booleanValue throws.
	 */
	private void refreshEditor(IDEContext ideContext, IDEDPSectionModel sectionModel, ListEditor listEditor) {
		List<Column<RoleOperationsEntry>> cols = new ArrayList<Column<RoleOperationsEntry>>();
		for (OperationType operation : operations) {
			if (((Bool)sectionModel.get(checkboxKeys.get(operation))).booleanValue()) {
				cols.add(new OperationColumn(ideContext, operation));
			}
		}
		listEditor.setModel(new RoleOperationsListEditorModel(ideContext, sectionModel, cols.toArray(new Column[cols.size()])));
	}

	/**
	 * List editor model mapping roles to the selected operations.
	 * 
	 * @see AbstractIDEListEditorModel
	 */
	private static class RoleOperationsListEditorModel extends AbstractIDEListEditorModel<RoleOperationsEntry> {
		/**
		 * This format carries a role picker, so the empty row at the end of the editor can create
		 * a new entry by choosing a role.
		 */
		private final LNCellFormat emptyRowFormat;
		private final AbstractRoleOperationsResourceNode resourceNode;

		@SafeVarargs
		protected RoleOperationsListEditorModel(IDEContext ideContext, IDEDPSectionModel sectionModel, Column<RoleOperationsEntry>... columns) {
			// The role column is passed on its own ahead of the operation columns, so it acts as
			// the master column on which rows are keyed.
			super(ideContext, sectionModel, "propRolesAndOperationsList", 0, new RoleColumn(ideContext, sectionModel.getCurrentNode()), columns);
			// The current node must be an AbstractRoleOperationsResourceNode, or this cast throws
			// ClassCastException.
			this.resourceNode = (AbstractRoleOperationsResourceNode)sectionModel.getCurrentNode();
			this.emptyRowFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			// The picker offers only nodes of type RQL_ROLE, and it is given the current node.
			IDENodeReferenceCellEditor roleCellEditor = new IDENodeReferenceCellEditor(ideContext, Arrays.asList(NodeClassType.RQL_ROLE),
					sectionModel.getCurrentNode());
			this.emptyRowFormat.setCellEditor(roleCellEditor);
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return this.emptyRowFormat;
		}

		@Override
		protected RoleOperationsEntry createNewRowObject(int iView, Object newMasterValue) {
			// A new row starts from the role picked in the empty row, which must be a RoleIDENode,
			// and is tied to this resource node and the context's node resolver.
			return new RoleOperationsEntry(this.resourceNode, getIDEContext().getExternalAccessManager().getNodeResolver(), (RoleIDENode)newMasterValue);
		}

		@Override
		protected RoleOperationsEntry createCopy(RoleOperationsEntry iObj) {
			// Copies go through RoleOperationsEntry.copy with the same node resolver as new rows.
			return RoleOperationsEntry.copy(iObj, getIDEContext().getExternalAccessManager().getNodeResolver());
		}
	}

	/**
	 * The master column: it shows each entry's role and lets the user change it through an
	 * RQL_ROLE picker.
	 */
	private static class RoleColumn implements Column<RoleOperationsEntry> {

		private final LNCellFormat cellFormat;
		/**
		 * The cell type is static and shared by every RoleColumn instance.
		 */
		private static final LNTableCellType roleCellType = new LNTableCellType("Role");

		private final IDEContext ideContext;

		private RoleColumn(IDEContext ideContext, IDENode currentNode) {
			this.ideContext = ideContext;
			this.cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			IDENodeReferenceCellEditor roleCellEditor = new IDENodeReferenceCellEditor(ideContext, Arrays.asList(NodeClassType.RQL_ROLE),
					currentNode);
			this.cellFormat.setCellEditor(roleCellEditor);
		}

		@Override
		public Object getValue(RoleOperationsEntry iObj, int iView) {
			// The role reference is resolved through the node resolver on every read, so the cell
			// shows whatever node the reference currently points to.
			return iObj.getRoleReference().getNode(this.ideContext.getExternalAccessManager().getNodeResolver());
		}

		@Override
		public boolean updateRowObject(RoleOperationsEntry iObj, Object newMasterValue, int iView) {
			// The new value must be a RoleIDENode. The method returns setNewNode's result
			// unchanged, and the entry itself is passed along with the new node.
			return iObj.getRoleReference().setNewNode((RoleIDENode)newMasterValue, this.ideContext.getExternalAccessManager().getNodeResolver(),
					iObj);
		}

		@Override
		public LNCellFormat getCellFormat(RoleOperationsEntry iObj) {
			return this.cellFormat;
		}

		@Override
		public LNTableCellType getCellType(RoleOperationsEntry iObj) {
			return roleCellType;
		}

		/**
		 * Column label
		 */
		@Override
		public Data getColumnLabel(int iCol) {
			return UIText.DE("Rolle");
		}
	}

	/**
	 * One Bool column per checked operation, reading and writing that operation's flag on each
	 * entry.
	 */
	private static class OperationColumn implements Column<RoleOperationsEntry> {
		private OperationType operationType;
		private final LNCellFormat cellFormat;
		private final LNTableCellType cellType;

		private OperationColumn(IDEContext ideContext, OperationType operationType) {
			this.operationType = operationType;
			this.cellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, Bool.TYPE).cloneFormat();
			this.cellType = DataFieldCellFormatFactory.getCellType(Bool.TYPE);
		}

		@Override
		public Object getValue(RoleOperationsEntry iObj, int iView) {
			// Reads and writes both go through the entry, keyed by this column's operation type;
			// writes expect a Bool value.
			return iObj.getOperationValue(this.operationType);
		}

		@Override
		public boolean updateRowObject(RoleOperationsEntry iObj, Object newMasterValue, int iView) {
			return iObj.setOperationValue(operationType, (Bool)newMasterValue);
		}

		@Override
		public LNCellFormat getCellFormat(RoleOperationsEntry iObj) {
			return this.cellFormat;
		}

		/**
		 * Column label
		 */
		@Override
		public Data getColumnLabel(int iCol) {
			// Each label is a single letter, so READ_UPDATE_DELETE gets the headers R, U and D. An
			// operation type not listed here throws IllegalStateException.
			switch (this.operationType) {
				case CREATE:
					return Text.valueOf("C");
				case READ:
					return Text.valueOf("R");
				case UPDATE:
					return Text.valueOf("U");
				case DELETE:
					return Text.valueOf("D");
				default:
					throw new IllegalStateException("snh - unsupported operation type: " + this.operationType + "!");
			}
		}

		@Override
		public LNTableCellType getCellType(RoleOperationsEntry iObj) {
			return cellType;
		}
	}
}
