package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.taxonomy.elements.AbstractLNTaxNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * The drill-down dimensions a reconciliation can be limited to: one row per dimension the
 * reconciled fields have in common, and in it the element or folder the reconciliation is limited
 * to (empty for the whole dimension). Rows come from the reconciliation and are neither added nor
 * removed here.
 */
public class DimensionRestrictionListModel extends AbstractPanelModelListEditorModel<DimensionReconciliationRestrictionContainer> {

	/**
	 * Its editor is cleared in the constructor, so the dimension column cannot be edited.
	 */
	private final LNCellFormat dimensionFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();
	private final DOMUIContext uiContext;

	public DimensionRestrictionListModel(DOMDPSectionModel sectionModel, DOMUIContext uiContext) {
		super(sectionModel, -1, 2, null, AbstractReconciliationElement.KEY_DRILLDOWN_DIMENSION_RESTRICTIONS);
		this.uiContext = uiContext;
		dimensionFormat.setCellEditor(null);
	}

	@Override
	public Object getValue(int row, int column) {
		DimensionReconciliationRestrictionContainer restriction = getList().get(row);
		if (column == 0) {
			// Column 0 always shows the dimension of the row.
			return restriction.getDimension();
		}
		// the whole dimension when no element or folder is chosen
		return restriction.getSelectedDimensionChild() != null ? restriction.getSelectedDimensionChild() : restriction.getDimension();
	}

	@Override
	public void setValue(int row, int column, Object value) {
		// Only the restriction column can be edited.
		if (column != 1) {
			return;
		}
		DimensionReconciliationRestrictionContainer restriction = getList().get(row);
		// Choosing the dimension itself, or clearing the cell, stores null, meaning the whole
		// dimension; getValue maps null back to the dimension. The validator in getCellFormat lets
		// through only dimensions, elements and folders, which keeps the cast valid.
		restriction.setSelectedDimensionChild(value instanceof DimensionElement || value == null ? null : (AbstractLNTaxNode) value);
		// the list itself is unchanged; setting it marks the reconciliation as changed
		setList(new ArrayList<>(getList()));
		// Refreshes the table, because the list content itself is unchanged.
		fireModelChanged();
	}

	@Override
	public void insertRow(int row, Object value) {
		// the rows follow the dimensions of the reconciled fields
	}

	@Override
	public void removeRows(List<Integer> rows) {
		// the rows follow the dimensions of the reconciled fields
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column) {
		if (column == 0) {
			return dimensionFormat;
		}
		DimensionReconciliationRestrictionContainer restriction = getList().get(row);
		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		// A new editor is built per call and rooted at this row's dimension, so only its own
		// elements can be picked.
		format.setCellEditor(DOMTreeSelectionField.createCellEditor(restriction.getDimension(), new DOMTreeSelectionField.AbstractValidator() {
			@Override
			public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
				Object selected = path.getTreePath().getLastPathComponent();
				if (!(selected instanceof DimensionElement || selected instanceof DimensionElementElement
						|| selected instanceof DimensionElementFolderElement)) {
					throw new SelectionException(UIText.DE("Bitte wählen Sie ein Dimensionselement oder einen Ordner aus!"));
				}
			}
		}));
		return format;
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return dimensionFormat;
	}

	@Override
	public Data getColumnLabel(int column, int labelRow) {
		return column == 0 ? UIText.DE("Dimension") : UIText.DE("Einschränkung");
	}

	@Override
	public boolean isEmptyRowAddableAfter(int row) {
		// Rows are fixed: none can be added, removed or typed into the master column.
		return false;
	}

	@Override
	public boolean isRowRemovable(int row) {
		return false;
	}

	@Override
	public boolean isMasterColumnValueInsertable(Object value) {
		return false;
	}
}
