/*
 * Builds a validation tab with a time field, three check boxes and a list editor, each bound to a
 * section-model key. The list editor is driven by ContainerListModel over key "containerList", and
 * each row is a TestContainer shown in two columns: a reference entered as a node name and an
 * activation flag. A typed name is resolved by walking the whole IDE node tree for the first
 * TestIDENode with that name, and a name with no match yields a null reference. Both columns write
 * straight into the row object and report success.
 */
package com.calnolio.common.ide.sections.test;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.TestIDENode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.datafield.DataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Iterator;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;

public class TestNodeValidationTab extends AbstractIDEDetailPanelTab {
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = TestNodeValidationTab::new;

	public TestNodeValidationTab(IDEContext context, IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Validierung"));

		buildFields();
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	private void buildFields() {
		IDEDPSectionModel sectionModel = getDPSectionModel();

		// Created without an explicit data type, unlike the three check boxes below.
		PanelDataField validationTime = new PanelDataField(getIDEContext());
		validationTime.setModelAndKey(sectionModel, "validationTime");

		PanelDataField showErrorCB = new PanelDataField(getIDEContext(),
				UserDefinedDataType.valueOf(Bool.TYPE));
		showErrorCB.addRenderingHint(new BoolCheckBoxRenderingHint(Text.valueOf("Fehler anzeigen")));
		showErrorCB.setModelAndKey(sectionModel, "showError");

		PanelDataField showWarningCB = new PanelDataField(getIDEContext(),
				UserDefinedDataType.valueOf(Bool.TYPE));
		showWarningCB.addRenderingHint(new BoolCheckBoxRenderingHint(Text.valueOf("Warnung anzeigen")));
		showWarningCB.setModelAndKey(sectionModel, "showWarning");

		PanelDataField isDeletableCB = new PanelDataField(getIDEContext(),
				UserDefinedDataType.valueOf(Bool.TYPE));
		// Sets the label through the static helper instead of adding a rendering hint as the two
		// fields above do.
		BoolCheckBoxRenderingHint.setLabelText(isDeletableCB, Text.valueOf("Element kann gelöscht werden"));
		isDeletableCB.setModelAndKey(sectionModel, "isDeletable");

		// Rows are added in display order after every field is bound; the check boxes span both
		// columns because their label text is carried by the check box itself.
		addRow(Text.valueOf("Validierungszeit:"), validationTime, FormAlignment.WEST);
		addSpannedRow(showErrorCB, FormAlignment.WEST);
		addSpannedRow(showWarningCB, FormAlignment.WEST);
		addSpannedRow(isDeletableCB, FormAlignment.WEST);

		ListEditor listEditor = new ListEditor(new ContainerListModel(getIDEContext(), sectionModel));
		addSpannedRow(listEditor, FormAlignment.WEST);
	}

	/**
	 * List model for the container list; the current node is read from the section model once, at
	 * construction, and every new or copied container is created for that node.
	 */
	private static class ContainerListModel extends AbstractIDEListEditorModel<TestIDENode.TestContainer> {
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private final IDEContext context;
		private final TestIDENode node;

		private ContainerListModel(IDEContext context, IDEDPSectionModel sectionModel) {
			// Columns are passed reference first, then the activation flag.
			super(context, sectionModel, "containerList", 0, new ReferenceColumn(context),
					new ActivatedColumn(context));
			this.context = context;
			// The cast requires the current node to be a TestIDENode; any other node type throws
			// ClassCastException here.
			this.node = (TestIDENode) sectionModel.getCurrentNode();

			// The master cell of the empty row is edited as plain text, the same editor type the
			// reference column uses.
			cellFormat.setCellEditor(new StringField());
		}

		@Override
		protected TestIDENode.TestContainer createNewRowObject(int row, Object masterValue) {
			// For example, typing "A" in the empty row links the new container to the first test
			// node named "A", or to null when none matches.
			TestIDENode referencedNode = ReferenceColumn.findNodeByName(context, masterValue);
			TestIDENode.TestContainer container = new TestIDENode.TestContainer(node);
			container.setReference(context, referencedNode);
			return container;
		}

		@Override
		protected TestIDENode.TestContainer createCopy(TestIDENode.TestContainer container) {
			// The reference is read and set again through the context rather than copied as a
			// field, and the copy belongs to the captured node.
			TestIDENode.TestContainer copy = new TestIDENode.TestContainer(node);
			copy.setIsActive(container.getIsActive());
			copy.setReference(context, container.getReference(context));
			return copy;
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return cellFormat;
		}
	}

	/**
	 * Check-box column that edits each container's active flag through a Bool data field.
	 */
	private static class ActivatedColumn implements Column<TestIDENode.TestContainer> {
		private final LNCellFormat cellFormat = LNCellFormatFactory.createFormatCheckboxCenter();

		private ActivatedColumn(IDEContext context) {
			UserDefinedDataType dataType = UserDefinedDataType.valueOf(Bool.TYPE);
			DataField dataField = new DataField(context, dataType);

			cellFormat.setCellEditor(dataField);
		}

		@Override
		public Object getValue(TestIDENode.TestContainer container, int row) {
			return container.getIsActive();
		}

		@Override
		public boolean updateRowObject(TestIDENode.TestContainer rowObject, Object cellValue, int row) {
			// Any value that isn't a Bool, null included, is stored as Bool.NIL, so the row always
			// receives a Bool.
			rowObject.setIsActive((cellValue instanceof Bool) ? (Bool) cellValue : Bool.NIL);
			return true;
		}

		@Override
		public LNCellFormat getCellFormat(TestIDENode.TestContainer rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int column) {
			return Text.valueOf("Aktiviert");
		}

		@Override
		public LNTableCellType getCellType(TestIDENode.TestContainer rowObject) {
			return LNTableCellType.BOOLEAN_CELL_TYPE;
		}
	}

	private static class ReferenceColumn implements Column<TestIDENode.TestContainer> {
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		private final IDEContext context;

		private ReferenceColumn(IDEContext context) {
			this.context = context;
			cellFormat.setCellEditor(new StringField());
		}

		@Override
		public Object getValue(TestIDENode.TestContainer container, int row) {
			// The column's editor is a string field, so edited values come back to updateRowObject
			// as text.
			return container.getReference(context);
		}

		@Override
		public boolean updateRowObject(TestIDENode.TestContainer rowObject, Object cellValue, int row) {
			// A name with no matching test node sets the reference to null.
			rowObject.setReference(context, findNodeByName(context, cellValue));
			return true;
		}

		@Override
		public LNCellFormat getCellFormat(TestIDENode.TestContainer rowObject) {
			return cellFormat;
		}

		@Override
		public Data getColumnLabel(int column) {
			return Text.valueOf("Referenz");
		}

		@Override
		public LNTableCellType getCellType(TestIDENode.TestContainer rowObject) {
			// Calls createUnique on every request rather than keeping one cell type.
			return LNTableCellType.createUnique();
		}

		private static TestIDENode findNodeByName(IDEContext context, Object name) {
			// String.valueOf turns a null cell value into "null", so a null entry searches for a
			// node literally named "null".
			String nodeName = String.valueOf(name);

			// The walk starts from the current root node on every call, so with duplicate names
			// the first node in iteration order wins.
			Iterator<IDENode> it = IDENode.getTreeIterator(context.getIDEPanel().propRootNode().get());
			while (it.hasNext()) {
				IDENode node = it.next();

				// Nodes that are not TestIDENode are skipped even when their name matches.
				if (node instanceof TestIDENode && node.getNodeName().stringValue().equals(nodeName)) {
					return (TestIDENode) node;
				}
			}

			return null;
		}
	}
}
