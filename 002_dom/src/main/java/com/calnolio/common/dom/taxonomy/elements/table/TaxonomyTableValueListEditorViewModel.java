package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorViewModel;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the widget's scrollable coordinates to model coordinates by adding the column label rows
 * and non-scrollable columns.
 */
public class TaxonomyTableValueListEditorViewModel extends ListEditorViewModel {
	private TaxonomyTableValueListEditorModel model;

	public TaxonomyTableValueListEditorViewModel(ListEditor listEditor, ListEditor.@Nullable CommentHandler commentSupport, TaxonomyTableValueListEditorModel model) {
		super(listEditor, commentSupport);
		this.model = model;
	}

	public TaxonomyTableValueListEditorModel getModel() {
		return model;
	}

	@NotNull
	@Override
	public Symbol getSymbol(int row, int column) {
		// A model symbol, such as a sort arrow, takes precedence over the default symbol.
		Symbol symbol = model.getSymbol(row + model.getColumnLabelRowCount(),
				column + model.getNonScrollableColumnCount());
		if (symbol == null) {
			symbol = super.getSymbol(row, column);
		}
		return symbol;
	}

	@Override
	public void userInteracted(LNTableUserInteractionEvent event) {
		LNTableCell selectedCell = event.getTableContext().getInteractedCell();

		// event type 3: a column label was clicked
		if (event.getType() == 3 && selectedCell.isColumnLabel()) {
			int column = selectedCell.getColumn() + model.getNonScrollableColumnCount();
			int row = selectedCell.getRow() + model.getColumnLabelRowCount();

			// The view is refreshed only if the model reports that the click changed something.
			if (model.toggleExpansion(row, column)) {
				refresh();
			}
		}

		// Any pending edit is committed for every interaction, including label clicks.
		super.commitIfEditing();


		// Label clicks are not passed on, so the base class does not handle them again.
		if (!selectedCell.isColumnLabel()){
			super.userInteracted(event);
		}
	}

	@Override
	protected boolean isRowMovable(int row, ListEditorModel.MoveDirection direction) {
		// Rows cannot be moved while sorted, because display position then differs from value row
		// order.
		return !model.getSortHelper().isSorting() && super.isRowMovable(row, direction);
	}

	/**
	 * Note: This column index is without non-scrollable columns of the model. To get the absolute column index, the
	 * non-scrollable column count of the model has to be added to the index.
	 */
	public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
		int columnIndex = column + model.getNonScrollableColumnCount();
		if (model.isDebitCreditColumn(columnIndex)) {
			// debit/credit columns don't handle their width on their own, therefore their size is calculated here.
			return UILocaleManager.getInstance().calcActualDebitCreditWidth();
		} else if (model.isFullyCollapsedColumn(columnIndex)) {
			// Narrow columns have a fixed width of 35 before scaling and ignore the stored width.
			return uiScaleContext.scaleValue(35);
		}
		return uiScaleContext.scaleValue(super.columnWidthSupport.getColumnWidth(column));
	}

	@Override
	public void setColumnWidth(int column, int width) {
		int columnIndex = column + model.getNonScrollableColumnCount();
		// Fixed-width columns ignore resizing, matching getColumnWidth.
		if (!model.isDebitCreditColumn(columnIndex) && !model.isFullyCollapsedColumn(columnIndex)) {
			super.setColumnWidth(column, width);
		}
	}

	@Override
	public boolean isSingleClickInteractable(int row, int column) {
		int columnIndex = column + model.getNonScrollableColumnCount();
		int rowIndex = row + model.getColumnLabelRowCount();
		if (model.isExpandable(rowIndex, columnIndex)) {
			return true;

		}
		return super.isSingleClickInteractable(row, column);
	}

	/**
	 * Gets the column index which is used for resizing. For a debit/credit column this is the index of the column
	 * before it; for all other columns it matches the given column index.
	 */
	public int getResizeColumnIndex(int column) {
		// Offsets by the row label column count, not the non-scrollable count used elsewhere.
		int resizeColumnIndex = column + getRowLabelColumnCount();
		if (model.isDebitCreditColumn(resizeColumnIndex)) {
			column--;
		}
		return column;
	}
}
