/*
 * Builds a tab that edits the ordered child visual nodes of a pane node in a one-column list
 * editor. On each activate a new list model is made from the current node and bound to the section
 * model's "visualChildrenList" property. Each row is a NodeReferenceComplexProperty linking the
 * pane to one child. An insert is refused when the node is already in the list or when the visual
 * circle-detection predicate for the pane rejects it, and the cell editor offers only content
 * visual types filtered by that same predicate.
 */
package com.calnolio.common.ide.sections.visuals.tabs;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.VisualIDENode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.AbstractPaneVisualNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.visuals.VisualNodeCircleDetectionUtil;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class PaneChildrenConfigurationTab extends AbstractIDEDetailPanelTab {

	private final ListEditor childrenEditor;

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = PaneChildrenConfigurationTab::new;

	public PaneChildrenConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Kinder"));
		this.childrenEditor = new ListEditor();

		// The editor takes a fillable row and stretches in both directions.
		addFillableRow(UIText.DE("Kinder:"), childrenEditor, FormAlignment.BOTH_FILL);
	}

	@Override
	public void activate() {
		// The current node must be an AbstractPaneVisualNode, or this cast throws.
		AbstractPaneVisualNode abstractPanelVisualNode = (AbstractPaneVisualNode) getDPSectionModel().getCurrentNode();
		// A new model per activation, so the editor shows the node that is current at that moment.
		ChildrenListModel listModel = new ChildrenListModel(abstractPanelVisualNode, getIDEContext(), getDPSectionModel());
		childrenEditor.setModel(listModel);
	}

	/**
	 * Nothing is undone here; the last model stays on the editor.
	 */
	@Override
	public void deactivate() {
	}

	private static class ChildrenListModel extends AbstractIDEListEditorModel<NodeReferenceComplexProperty<VisualIDENode<?, ?>>> {

		private final AbstractPaneVisualNode parentNode;

		private final LNCellFormat cellFormat;

		@SuppressWarnings("unchecked")
		private ChildrenListModel(AbstractPaneVisualNode parentNode, IDEContext context, IDEDPSectionModel dpSectionModel) {
			// One cell format is built and shared by the column and the blank insert row.
			this(parentNode, context, dpSectionModel, createNodeCellFormat(context, parentNode));
		}

		private ChildrenListModel(
				AbstractPaneVisualNode parentNode,
				IDEContext context,
				IDEDPSectionModel dpSectionModel,
				LNCellFormat cellFormatNodeChild) {
			// Single column, ChildColumn, backed by the "visualChildrenList" property.
			super(context, dpSectionModel, "visualChildrenList", 0, new ChildColumn(context, cellFormatNodeChild));
			this.parentNode = parentNode;
			this.cellFormat = cellFormatNodeChild;
		}

		/**
		 * Gives the blank insert row the same node-reference editor as existing rows.
		 */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return cellFormat;
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			VisualIDENode<?, ?> newChild = (VisualIDENode<?,?>) value;
			//One Node cannot be assigned twice!
			for(NodeReferenceComplexProperty<VisualIDENode<?, ?>> existingProperty : getList()) {
				if(existingProperty.pointsToNode(newChild)) return false;
			}
			return circleDetectionPredicate(getIDEContext(), (VisualIDENode<?,?>) parentNode).test(newChild);
		}

		@Override
		protected NodeReferenceComplexProperty<VisualIDENode<?, ?>> createNewRowObject(int master, Object newChildAsObject) {
			// Each new row links parentNode to the chosen child through the context's node
			// resolver.
			return new NodeReferenceComplexProperty<>(parentNode, (VisualIDENode<?, ?>) newChildAsObject, getIDEContext().getExternalAccessManager().getNodeResolver());
		}

		@Override
		protected NodeReferenceComplexProperty<VisualIDENode<?, ?>> createCopy(NodeReferenceComplexProperty<VisualIDENode<?, ?>> row) {
			// A copy resolves the row's current target and wraps it in a new property owned by
			// parentNode.
			NodeResolver resolver = getIDEContext().getExternalAccessManager().getNodeResolver();
			return new NodeReferenceComplexProperty<>(parentNode, row.getNode(resolver), resolver);
		}

		private static LNCellFormat createNodeCellFormat(IDEContext context, AbstractPaneVisualNode currentNode) {
			// Starts from a clone of the traversable left-aligned format and attaches a
			// node-reference editor limited to content visual types and the circle predicate for
			// this pane.
			LNCellFormat content = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			content.setCellEditor(new IDENodeReferenceCellEditor(context,
					VisualIDENode.CONTENT_VISUAL_TYPES,
					circleDetectionPredicate(context, currentNode),
					currentNode));
			return content;
		}

		private static Predicate<IDENode> circleDetectionPredicate(IDEContext context, VisualIDENode<?, ?> ideVisualNode) {
			return VisualNodeCircleDetectionUtil.getVisualCircleDetectionPredicate(context.getExternalAccessManager().getNodeResolver(), ideVisualNode);
		}

		/**
		 * The only column: it shows the resolved child node and replaces a row's target when the
		 * cell is edited.
		 */
		private static class ChildColumn implements Column<NodeReferenceComplexProperty<VisualIDENode<?, ?>>> {

			/**
			 * One cell type instance shared by all rows.
			 */
			private static final LNTableCellType cellType = new LNTableCellType("BaseResourceColumn");

			private final IDEContext context;

			private final LNCellFormat cellFormat;

			private ChildColumn(IDEContext context, LNCellFormat cellFormat) {
				this.context = context;
				this.cellFormat = cellFormat;
			}

			@Override
			public Object getValue(NodeReferenceComplexProperty<VisualIDENode<?, ?>> row, int master) {
				return row.getNode(context.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public boolean updateRowObject(NodeReferenceComplexProperty<VisualIDENode<?, ?>> row, Object rawValue, int master) {
				// Returns whatever setNewNode reports for the new target, resolved through the
				// context's node resolver.
				return row.setNewNode((VisualIDENode) rawValue, context.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public LNCellFormat getCellFormat(NodeReferenceComplexProperty<VisualIDENode<?, ?>> row) {
				return cellFormat;
			}

			@Override
			public LNTableCellType getCellType(NodeReferenceComplexProperty<VisualIDENode<?, ?>> row) {
				return cellType;
			}

			@Override
			public Data getColumnLabel(int master) {
				return UIText.DE("Kinder");
			}
		}

	}
}
