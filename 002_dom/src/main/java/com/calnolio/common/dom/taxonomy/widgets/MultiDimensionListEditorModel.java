/*
 * Edits the list of dimensions stored in a PanelModel under listKey, shown as a one-column table
 * whose cells are picked from the taxonomy's dimension tree. Each edit copies the current list,
 * changes the copy, writes it back with panelModel.set and fires a model change. Before an insert
 * or removal, the confirm hooks look up the current cube in the conflict container held by the UI
 * context. A cube absent from the map, or a new dimension set that exactly matches the recorded
 * one, passes without asking; otherwise WidgetsUtil.confirmDataLoss asks the user.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.taxonomy.container.ConflictContainer;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.sections.ConfirmDataLossListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class MultiDimensionListEditorModel extends ConfirmDataLossListEditorModel<DimensionElement> {
	
	private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	
	private final DOMUIContext context;
	private final PanelModel panelModel;
	private final String listKey;
	
	/**
	 * The context's current DOM root must be a Taxonomy, because initCellEditor casts it to find
	 * the dimension root.
	 */
	public MultiDimensionListEditorModel(final DOMUIContext context, final PanelModel panelModel, final String listKey) {
		super(panelModel, 0, 1, new LNTableCellType("dimension"), listKey);
		this.listKey = listKey;
		this.context = context;
		this.panelModel = panelModel;
		
		initCellEditor();
	}

	@SuppressWarnings({"pmd:SimplifyBooleanReturns", "unchecked"})
	public boolean isMasterColumnValueInsertable(Object value) {
		DimensionElement dimElem = (DimensionElement) value;

		boolean insertable = true;
		
		// Only dimensions of the current DOM root can be inserted
		if(dimElem.getDOMRootNode() != context.getCurrentDOMSection().getCurrentDOMRoot()) {
			insertable = false;
		}
		
		// Only dimensions that are not already referenced can be inserted
		for(DimensionElement actRef : (List<DimensionElement>) (List) getList()) {
			if(Util.equals(dimElem, actRef)) {
				insertable = false;
			}
		}
		
		return insertable;
	}
	
	/**
	 * Returns the dimension element at the given rowIndex.
	 */	
	public Object getValue(int rowIndex, int columnIndex) {		
		// The table has a single column, so columnIndex is ignored.
		return getList().get(rowIndex);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doSetValue(int rowIndex, int columnIndex, Object value) {
		DimensionElement dimensionElement = (DimensionElement) value;
		List<DimensionElement> dimensionElementList = new ArrayList<>(getList());
		
		// Replaces the row, so the list length stays the same.
		dimensionElementList.set(rowIndex, dimensionElement);
		
		panelModel.set(listKey, dimensionElementList);
		
		fireModelChanged();
	}

	public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
		return cellFormat;
	}
	
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return cellFormat;
	}

	@NotNull
	@Override
	public Data getColumnLabel(int modelColumnIndex, int viewColumnIndex) {
		
		switch(modelColumnIndex) {
			case 0:
				return UIText.DE("Dimension");
			default:
				throw new IllegalArgumentException("snh: unknow columnIndex: " + modelColumnIndex);
		}
	}
	
	@Override
	protected boolean confirmDataLossForInsert(Object value) {
		// Reads the container from the external parameters, whereas the removal check reads it
		// from the execution properties map. The new count is the cube's current dimension count
		// plus the one being inserted.
		ConflictContainer conflictContainer = (ConflictContainer) context.getExternalParameter("taxonomyConflictContainer");
		assert conflictContainer != null;
		Map<UUID, List<UUID>> hasConflictsContainer = conflictContainer.getHasConflictsWhenInsertingSet();
		
		CubeElement currentCube = (CubeElement) ((DefaultDOMDPSectionModel) panelModel).getCurrentNode();
		
		return hasConflictsForInsert(hasConflictsContainer, currentCube.getDimensionList().size() + 1, (DimensionElement) value);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	protected void doInsertRow(int rowIndex, Object value) {
		DimensionElement dimensionElement = (DimensionElement) value;
		List<DimensionElement> dimensionElementList = new ArrayList<>(getList());
		
		dimensionElementList.add(rowIndex, dimensionElement);
		
		panelModel.set(listKey, dimensionElementList);
		
		fireModelChanged();
	}
	
	@Override
	protected boolean confirmDataLossForRemove(List<Integer> valueList) {
		
		Map<UUID, List<UUID>> hasConflictsContainer = ((ConflictContainer)context.getExecutionPropertiesMap().
				get("taxonomyConflictContainer")).getHasConflictsWhenDeletingSet();
		
		CubeElement currentCube = (CubeElement) ((DefaultDOMDPSectionModel) panelModel).getCurrentNode();
		
		// Count after removal: for example, a cube with 4 dimensions and 2 selected rows gives 2.
		return hasConflictsForCount(hasConflictsContainer, currentCube.getDimensionList().size() - valueList.size());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void doRemoveRows(List<Integer> rowIndizes) {
		List<DimensionElement> dimensionElementList = new ArrayList<>(getList());
		
		int i = 0;
		for(Integer index : rowIndizes) {
			// Each earlier removal shifts later rows up by one, so the offset i drops by one per
			// step, which relies on ascending indices. Integer plus int unboxes, so remove(int)
			// removes by position. Example: indices [1, 3] on [A, B, C, D] remove position 1 (B),
			// then position 3-1=2 (D), leaving [A, C].
			dimensionElementList.remove(index + i--);
		}
		panelModel.set(listKey, dimensionElementList);
		
		if(dimensionElementList.isEmpty()) {
			// Once no dimension is left, the panel's look-and-feel key is set to ExplorerDetail.
			panelModel.set("keyLookAndFeel", UIElement.LookAndFeelType.ExplorerDetail);
		}
		fireModelChanged();
	}

	private void initCellEditor() {
		// The cell editor picks from the taxonomy's DimensionRootElement subtree and rejects any
		// selection whose last component is not a DimensionElement, such as a folder.
		DOMTreeSelectionField selector = DOMTreeSelectionField.createCellEditor(((Taxonomy) context.getCurrentDOMSection().getCurrentDOMRoot()).getChildByClassType(DimensionRootElement.class), 
					new DOMTreeSelectionField.AbstractValidator() {
				
						@Override
						public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
							
							Object comp = selectionPath.getTreePath().getLastPathComponent();
							
							if(!(comp instanceof DimensionElement)) {
								throw new SelectionException(UIText.DE("Bitte wählen Sie eine Dimension aus!"));
							}
						}
					});
		
		cellFormat.setCellEditor(selector);
	}
	
	/**
	 * Returns true without asking when the cube has no entry in the map. With an entry, it also
	 * returns true when the recorded list holds exactly newDimensionCount ids and contains every
	 * id the cube has before removal; otherwise the user decides. Example: recorded [A, B], cube
	 * [A, B], one row removed gives count 1, which differs from size 2, so the user is asked.
	 */
	private boolean hasConflictsForCount(Map<UUID, List<UUID>> hasConflictsWhenDeletingSet, int newDimensionCount) {
		CubeElement currentCube = (CubeElement) ((DefaultDOMDPSectionModel) panelModel).getCurrentNode();
		
		if (!hasConflictsWhenDeletingSet.containsKey(currentCube.getElementID())) {
			return true;
		}
		List<UUID> conflictedDimensions = hasConflictsWhenDeletingSet.get(currentCube.getElementID());
		List<UUID> currentDimensions = currentCube.getDimensionList().stream()
				.map(AbstractDOMNode::getElementID)
				.collect(Collectors.toList());

		if (conflictedDimensions.size() == newDimensionCount && conflictedDimensions.containsAll(currentDimensions)) {
			return true;
		}else {
			return WidgetsUtil.confirmDataLoss(context);
		}
	}
	
	/**
	 * Same rule as hasConflictsForCount, but the compared set is the cube's current ids plus the
	 * inserted dimension. Example: cube [A, B], inserting C, recorded [A, B, C]: size 3 equals 2+1
	 * and all three ids are contained, so the insert proceeds without asking.
	 */
	private boolean hasConflictsForInsert(Map<UUID, List<UUID>> hasConflictsWhenInsertingSet, int newDimensionCount, DimensionElement value) {
		CubeElement currentCube = (CubeElement) ((DefaultDOMDPSectionModel) panelModel).getCurrentNode();
		
		if (!hasConflictsWhenInsertingSet.containsKey(currentCube.getElementID())) {
			return true;
		}
		List<UUID> conflictedDimensions = hasConflictsWhenInsertingSet.get(currentCube.getElementID());
		List<UUID> currentDimensions = currentCube.getDimensionList().stream()
				.map(AbstractDOMNode::getElementID)
				.collect(Collectors.toCollection(ArrayList::new));

		currentDimensions.add(value.getElementID());
		if (conflictedDimensions.size() == newDimensionCount && conflictedDimensions.containsAll(currentDimensions)) {
			return true;
		}else {
			return WidgetsUtil.confirmDataLoss(context);
		}
	}	
}
