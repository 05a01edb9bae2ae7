package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.widgets.table.AbstractLNTableModel;
import com.calnolio.lisa.widgets.table.ColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableControlModel;
import com.calnolio.lisa.widgets.table.LNTableFormatModel;
import com.calnolio.lisa.widgets.table.LNTableUserInteractionEvent;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorViewModel}.
 * <p>
 * What the table of a {@link ListEditor} shows of its {@link ListEditorModel}: the model's rows (from
 * its first scrollable column on), then the empty row in which new rows are entered, then the footer
 * row if the model has one; the formats of those cells (alternate rows shaded) and the column widths.
 */
public class ListEditorViewModel extends AbstractLNTableModel implements LNTableFormatModel, LNTableControlModel {

	private static final long serialVersionUID = 1L;
	/** The text colour of hyperlink cells. */
	private static final Color HYPERLINK_COLOR = new Color(0x00, 0x56, 0xB3);

	private final transient ListEditor listEditor;
	private final transient ListEditor.CommentHandler commentHandler;
	/** The widths of the columns. */
	protected final transient ColumnWidthSupport columnWidthSupport;

	public ListEditorViewModel(ListEditor listEditor, ListEditor.CommentHandler commentHandler) {
		this.listEditor = listEditor;
		this.commentHandler = commentHandler;
		this.columnWidthSupport = listEditor.getColumnWidthSupport();
	}

	private ListEditorModel model() {
		return listEditor.getListEditorModel();
	}

	private int offset() {
		return model().getNonScrollableColumnCount();
	}

	/**
	 * @return the table row of the empty row, -1 if there is none
	 */
	public int getEmptyRowIndex() {
		return listEditor.isEmptyRowShown() ? model().getRowCount() : -1;
	}

	/**
	 * @return the table row of the footer, -1 if there is none
	 */
	public int getFooterRowIndex() {
		return model().hasFooterRow() ? model().getRowCount() + (listEditor.isEmptyRowShown() ? 1 : 0) : -1;
	}

	@Override
	public int getRowCount() {
		return model().getRowCount() + (listEditor.isEmptyRowShown() ? 1 : 0) + (model().hasFooterRow() ? 1 : 0);
	}

	@Override
	public int getColumnCount() {
		return Math.max(0, model().getColumnCount() - offset());
	}

	@Override
	public Object getDataItem(int row, int column) {
		int modelColumn = column + offset();
		if (row < model().getRowCount()) {
			return model().getValue(row, modelColumn);
		}
		if (row == getFooterRowIndex()) {
			return model().getFooterValue(modelColumn);
		}
		return null;
	}

	@Override
	protected boolean setDataItem(int row, int column, Object value) {
		int modelColumn = column + offset();
		ListEditorModel model = model();
		if (row < model.getRowCount()) {
			model.setValue(row, modelColumn, value);
			return true;
		}
		if (row == getEmptyRowIndex() && modelColumn == model.getMasterColumnIndex()) {
			if (value instanceof Collection) {
				List<Object> values = new ArrayList<>((Collection<?>) value);
				if (!values.isEmpty() && model.isMasterColumnValueInsertable(values.get(0))) {
					Object first = values.remove(0);
					model.insertRow(model.getRowCount(), first);
					listEditor.handleAdditionalSelection(first, values);
					return true;
				}
			} else if (model.isMasterColumnValueInsertable(value)) {
				model.insertRow(model.getRowCount(), value);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return row < model().getRowCount() || (row == getEmptyRowIndex() && column + offset() == model().getMasterColumnIndex());
	}

	@Override
	public int getColumnLabelRowCount() {
		return model().getColumnLabelRowCount();
	}

	@Override
	public int getRowLabelColumnCount() {
		return model().getRowLabelColumnCount();
	}

	@Override
	public Object getColumnLabel(int labelRow, int column) {
		return model().getColumnLabel(column + offset(), labelRow);
	}

	@Override
	public Object getRowLabel(int row, int labelColumn) {
		return row < model().getRowCount() ? model().getRowLabel(row, labelColumn) : null;
	}

	@Override
	public LNTableCellType getCellType(int row, int column) {
		int modelColumn = column + offset();
		if (row < model().getRowCount()) {
			return model().getCellType(row, modelColumn);
		}
		if (row == getEmptyRowIndex() && modelColumn == model().getMasterColumnIndex()) {
			return model().getCellTypeForMasterColumnInEmptyRow();
		}
		return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
	}

	/**
	 * @return the comment of a cell, from the comment handler or the model
	 */
	public String getComment(int row, int column) {
		int modelColumn = column + offset();
		if (commentHandler != null) {
			return commentHandler.getCommentForCell(row, modelColumn);
		}
		return row < model().getRowCount() ? model().getCommentForCell(row, modelColumn) : null;
	}

	/**
	 * @return the hyperlink id of a cell of a model row, or null
	 */
	public String getReference(int row, int column) {
		ListEditorModel model = model();
		return row >= 0 && row < model.getRowCount() ? model.getReference(row, column + offset()) : null;
	}

	@Override
	public LNCellFormat getCellFormat(int row, int column, boolean selected) {
		int modelColumn = column + offset();
		ListEditorModel model = model();
		LNCellFormat format;
		if (row < model.getRowCount()) {
			format = model.getCellFormat(row, modelColumn);
		} else if (row == getEmptyRowIndex()) {
			format = modelColumn == model.getMasterColumnIndex() ? model.getCellFormatForMasterColumnInEmptyRow() : LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT;
		} else {
			format = model.getFooterCellFormat(modelColumn);
		}
		if (format == null) {
			format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
		}
		if (listEditor.getHyperlinkHandler() != null && row < model.getRowCount() && model.getReference(row, modelColumn) != null) {
			format = format.cloneFormat();
			format.setForeground(HYPERLINK_COLOR);
		}
		if (listEditor.isUseAlternatingBackground() && row % 2 == 1 && row < model.getRowCount() && format.getBackground() == null) {
			format = format.cloneFormat();
			format.setBackground(LNCellBackground.UNIQUE_DATA_2);
		}
		return format;
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int labelRow, int column) {
		return LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER;
	}

	@Override
	public Symbol getSymbol(int row, int column) {
		return Symbol.NIL;
	}

	@Override
	public int getColumnWidth(int column, UIScaleContext uiScaleContext) {
		int width = columnWidthSupport.getColumnWidth(column);
		return width <= 0 || uiScaleContext == null ? width : uiScaleContext.scaleValue(width);
	}

	@Override
	public void setColumnWidth(int column, int width) {
		columnWidthSupport.setColumnWidth(getResizeColumnIndex(column), width);
	}

	/**
	 * @return the column a drag on the right edge of the given column resizes
	 */
	public int getResizeColumnIndex(int column) {
		return columnWidthSupport.getResizeColumnIndex(column);
	}

	@Override
	public double getColumnAdjustingWidth(int column) {
		return columnWidthSupport.getColumnAdjustingWeight(column);
	}

	@Override
	public void setColumnAdjustingWidth(int column, double weight) {
		columnWidthSupport.setColumnAdjustingWeight(column, weight);
	}

	@Override
	public boolean isSingleClickInteractable(int row, int column) {
		return false;
	}

	/**
	 * Enter or a double click on the empty row starts entering a new row; Insert adds one.
	 */
	@Override
	public void userInteracted(LNTableUserInteractionEvent event) {
		int row = event.getTableContext().getInteractedCell().getRow();
		if (event.getType() == LNTableUserInteractionEvent.KEY_INSERT && listEditor.isUsable()) {
			listEditor.addRow();
			event.consume();
		} else if (row >= 0 && row == getEmptyRowIndex()
				&& (event.getType() == LNTableUserInteractionEvent.INTERACT || event.getType() == LNTableUserInteractionEvent.KEY_ENTER)) {
			listEditor.addRow();
			event.consume();
		}
	}

	/**
	 * @return whether the row can be moved in the direction (the model decides)
	 */
	protected boolean isRowMovable(int row, ListEditorModel.MoveDirection direction) {
		return row < model().getRowCount() && model().isRowMovable(row, direction);
	}

	/**
	 * Shows the model's current state.
	 */
	public void refresh() {
		listEditor.refresh();
	}

	/**
	 * Ends an edit in progress, committing it.
	 */
	protected void commitIfEditing() {
		listEditor.getLNTable().stopEditing();
	}
}
