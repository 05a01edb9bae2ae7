/*
 * Edits a list of taxonomy nodes held in a named section-model property, in one column whose
 * editor is a tree selection field rooted at the taxonomy's concept root. Inserts and replacements
 * build a new list from the current one, store it with set and repaint the table. All three
 * confirmation hooks defer to ReconciliationDPSection.confirmDataLoss, which asks the user only
 * when reconciliation chats exist. Only fields or positions inside a cube, and folders, count as
 * selectable nodes.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptFolderElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.sections.ConfirmDataLossListEditorModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Abstract list editor model to be used for lists of reconciliation nodes.
 * 
 */
abstract class ReconciliationNodeEditorModel extends
		ConfirmDataLossListEditorModel<AbstractDOMNode> {

	private final LNCellFormat fieldCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT
			.cloneFormat();

	private final DOMDPSectionModel sectionModel;
	private final DOMUIContext uiContext;
	private final String listPropertyName;

	/**
	 * Creates a new instance.
	 * 
	 * @param pModel
	 *            the section model
	 * @param pUIContext
	 *            the UI context
	 * @param pListPropertyName
	 *            the name of the section model property holding the list which
	 *            to edit within the table
	 */
	ReconciliationNodeEditorModel(final DOMDPSectionModel pModel,
			final DOMUIContext pUIContext, final String pListPropertyName) {
		super(pModel, 0, new LNTableCellType("field"),
				pListPropertyName);

		sectionModel = pModel;
		uiContext = pUIContext;
		listPropertyName = pListPropertyName;
		// The current DOM root must be a Taxonomy, or the cast fails. The tree starts from that
		// root's ConceptRootElement child.
		Taxonomy root = (Taxonomy) uiContext.getCurrentDOMSection()
				.getCurrentDOMRoot();
		assert root != null;
		ConceptRootElement startingPoint = root
				.getChildByClassType(ConceptRootElement.class);

		DOMTreeSelectionField selectionField = DOMTreeSelectionField
				.createCellEditor(startingPoint,
						new DOMTreeSelectionField.AbstractValidator() {
							@Override
							public void validateSelection(
									final TreeSelectionFieldTreePath pSelectionPath)
									throws SelectionException {
								// Checks the last node of the chosen path by the same rule as
								// inserts, so the editor refuses anything other than fields or
								// positions in a cube and folders.
								Object selection = pSelectionPath.getTreePath()
										.getLastPathComponent();
								if (!isSelectableNode(selection)) {
									throw new SelectionException(
											UIText
													.DE("Bitte wählen Sie ein Eingabefeld, eine Position oder einen Ordner in einem Cube!"));
								}
							}
						});

		fieldCellFormat.setCellEditor(selectionField);
	}

	@Override
	public boolean isMasterColumnValueInsertable(final Object pValue) {
		AbstractDOMNode node = (AbstractDOMNode) pValue;

		// selection makes sense only for nodes from current root
		boolean sameRoot = node.getDOMRootNode() == sectionModel
				.getCurrentNode().getDOMRootNode();

		return sameRoot && isSelectableNode(pValue)
				&& !getList().contains(node);
	}

	@Override
	protected void doInsertRow(final int pRow, final Object pValue) {
		AbstractDOMNode node = (AbstractDOMNode) pValue;
		// The current list is copied and the new node appended at its end, so set receives a new
		// list object rather than a changed one.
		List<AbstractDOMNode> list = new ArrayList<AbstractDOMNode>();
		list.addAll(getList());
		list.add(node);
		sectionModel.set(listPropertyName, list);

		// fire model changed notification to repaint the table
		fireModelChanged();
	}

	@Override
	public Object getValue(final int pRow, final int pColumn) {
		// There is only one column, so every column index returns the node of that row.
		return getList().get(pRow);
	}

	@Override
	public LNCellFormat getCellFormat(final int pRow, final int pColumn) {
		return fieldCellFormat;
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return fieldCellFormat;
	}

	@Override
	protected void doSetValue(final int pRow, final int pColumn,
			final Object pValue) {
		AbstractDOMNode node = (AbstractDOMNode) pValue;
		// Same copy-and-store pattern as doInsertRow, but it replaces the entry at pRow. A row
		// outside the current list fails in List.set.
		List<AbstractDOMNode> list = new ArrayList<AbstractDOMNode>();
		list.addAll(getList());
		list.set(pRow, node);
		sectionModel.set(listPropertyName, list);

		// fire model changed notification to repaint the table
		fireModelChanged();
	}

	@Override
	protected boolean confirmDataLossForInsert(final Object pValue) {
		return ReconciliationDPSection.confirmDataLoss(uiContext);
	}

	@Override
	protected boolean confirmDataLossForRemove(final List<Integer> pRows) {
		return ReconciliationDPSection.confirmDataLoss(uiContext);
	}

	@Override
	protected boolean confirmDataLossForSetValue() {
		return ReconciliationDPSection.confirmDataLoss(uiContext);
	}

	private boolean isSelectableNode(final Object pNode) {
		// Example: a ConceptElement whose field type is a position but which has no parent cube is
		// not selectable, while any ConceptFolderElement is.
		boolean selectable = pNode instanceof ConceptElement
				&& (((ConceptElement) pNode).getFieldType().isField() || ((ConceptElement) pNode)
						.getFieldType().isPosition())
				&& ((ConceptElement) pNode).getParentCube() != null;
		selectable |= pNode instanceof ConceptFolderElement;

		return selectable;
	}
}
