/*
 * Supplies the header, body-cell and width formats for the explorer tree table. For each view
 * index it asks the ExplorerColumn that ExplorerTreeTableModel maps to that index, then adjusts
 * the result. Body cells start from the column's own format. Enabled formula results are then
 * bolded and coloured, write-protected fields lose their editor, and value cells with a comment
 * get a corner border. The highlight and border steps work on clones of the column's format.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTreeTableModel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Bool;

import org.jetbrains.annotations.Nullable;

final class ExplorerCellFormatModel extends NodeFormatModel {

	private final CubeContext cubeContext;
	private final ExplorerTreeTableModel model;

	public ExplorerCellFormatModel(final CubeContext cubeContext, ExplorerTreeTableModel model) {
		super(true, true, true, 100, 0d);
		this.cubeContext = cubeContext;
		this.model = model;
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int rowIndex, int columnIndex, boolean first) {
		// The base header format is handed to the column, which returns it unchanged or its own
		// variant.
		LNCellFormat defaultFormat = super.getColumnLabelFormat(rowIndex, columnIndex, first);
		ExplorerColumn column = model.getExplorerColumn(columnIndex);
		return column.getColumnLabelFormat(defaultFormat);
	}

	@Override
	@Nullable
	public LNCellFormat getCellFormat(Object node, int columnIndex, boolean isRoot) {
		// Separator rows are matched by identity and take the shared separator format before any
		// column is consulted.
		if (node == AbstractCubeTreeTableModel.FAKE_SEPARATOR_ELEMENT) {
			return AbstractCubeTreeTableModel.FAKE_SEPERATOR_CELL_FORMAT;
		}

		ExplorerColumn column = model.getExplorerColumn(columnIndex);
		// A null fallback is passed, so a column with no specific format for this node makes the
		// whole method return null.
		LNCellFormat format = column.getCellFormat(null, node, cubeContext);
		if (format == null) {
			return null;
		}

		if (node instanceof ConceptElement) {
			Object value = model.getDataItem(node, columnIndex);
			ConceptElement element = (ConceptElement) node;
			FieldType fieldType = element.getFieldType();

			// Index 0 is excluded, as are empty values. The container cast relies on formula
			// fields being held in a FormulaFieldContainer.
			boolean ok = columnIndex > 0 && value != null &&
					fieldType != null &&
					fieldType.isFormula() &&
					((FormulaFieldContainer) element.getContainer()).isHighlightFormulaEnabled();
            if (ok) {
				// Cloning keeps the column's returned format unchanged for cells that are not
				// highlighted.
				LNCellFormat formula = format.cloneFormat();
				formula.setHorizontalAlignment(3);
				formula.setCellEditor(null); // no entry editor for this one!
				formula.setFont(LookAndFeel.FONT_STANDARD_BOLD);

				// false, formatted numbers and texts are highlighted red, everything else green
				boolean bad = (value instanceof Bool && ((Bool) value).isFalse()) ||
						value instanceof FormattedNumber ||
						value instanceof String;
				// For example, a Bool false or a FormattedNumber gets the red foreground, while a
				// Bool true gets green.
				if (bad) {
					formula.setForeground(LookAndFeel.COLOR_BORDER_RED);
				}
				else {
					formula.setForeground(LookAndFeel.COLOR_FOREGROUND_GREEN);
				}
				format = formula;
			}
		}

		// additional check if field write protected
		if (model.isFieldWriteProtected(node)) {
			// This is checked after the formula step, so a write-protected field loses its editor
			// whichever format was chosen.
			format.setCellEditor(null);
		}
		return applyCommentBorder(node, columnIndex, format);
	}

	/**
	 * Adds a corner marker to value-column cells with a comment, cloning the format first so
	 * shared formats are not marked. Other columns, null formats and the NONE state return the
	 * format untouched.
	 */
	private LNCellFormat applyCommentBorder(Object node, int columnIndex, LNCellFormat format) {
		InstanceDocumentCommentManager.CommentState commentState = model.hasComment(node, columnIndex);
		boolean isValueColumn = model.getExplorerColumn(columnIndex) instanceof ValueExplorerColumn;
		if (isValueColumn && format != null && commentState != InstanceDocumentCommentManager.CommentState.NONE) {
			format = format.cloneFormat();

			switch (commentState) {
			case COMMENT:
				// Border slot 4 gets a red corner for a comment on the field itself and a gray
				// corner for an inherited comment.
				format.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
				break;
			case INHERIT_COMMENT:
				format.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER);
				break;
			default:
				break;
			}
		}
		return format;
	}

	@Override
	public int getColumnWidth(int columnIndex, UIScaleContext context) {
		ExplorerColumn column = model.getExplorerColumn(columnIndex);
		// The base width is passed to the column, which may override it. The value column raises
		// it to at least 40.
		return column.getColumnWidth(super.getColumnWidth(columnIndex, context));
	}

	@Override
	public int getResizeColumnIndex(int columnIndex) {
		// Asks the column at the index itself.
		return model.getExplorerColumn(columnIndex).getResizeColumnIndex(super.getResizeColumnIndex(columnIndex));
	}
}
