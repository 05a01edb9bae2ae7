package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaFieldContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.LocalCurrencyDebitCreditValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTreeTableModel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionNode;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingConstants;

import ln.base_data.other.Bool;

import org.jetbrains.annotations.Nullable;

/**
 * The format model of a pivot cube.
 */
final class PivotCubeFormatModel extends NodeFormatModel {

	/**
	 * The fixed width of description columns.
	 */
	private static final int COMMENT_COLUMN_WIDTH = 22;

	/**
	 * The bold format used for horizontal alignment center.
	 */
	private static final LNCellFormat CENTER_BOLD_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

	/**
	 * The bold format used for horizontal alignment right.
	 */
	private static final LNCellFormat RIGHT_BOLD_FORMAT = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();

	static {
		// The shared bold formats are mutated once here, so every caller receives the same
		// instances; getCellFormat later overwrites the content formatter of RIGHT_BOLD_FORMAT in
		// place.
		CENTER_BOLD_FORMAT.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		CENTER_BOLD_FORMAT.setForeground(Color.BLACK);
		RIGHT_BOLD_FORMAT.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		RIGHT_BOLD_FORMAT.setForeground(Color.BLACK);
	}

	private final PivotCubeContext context;
	private final PivotCubeTableModel tableModel;

	/**
	 * Public constructor for {@code PivotCubeFormatModel} instances.
	 *
	 * @param context
	 *            the context of the pivot cube.
	 * @param tableModel
	 *            the table model of the pivot cube.
	 */
	public PivotCubeFormatModel(PivotCubeContext context, PivotCubeTableModel tableModel) {
		// Passes the fixed constructor arguments of the base model; the first column then starts
		// at a width of 300.
		super(true, true, true, 100, 0d);
		this.context = context;
		this.tableModel = tableModel;
		this.setColumnWidth(0, 300);
	}

	@Override
	public LNCellFormat getColumnLabelFormat(int row, int col, boolean sorted) {
		LNCellFormat f;
		if (tableModel.isSumColumn(col)) {
			f = CENTER_BOLD_FORMAT;
		} else {
			f = super.getColumnLabelFormat(row, col, sorted);
		}
		// The row index is boxed so the header cell reaches the same comment lookup as data rows.
		return applyCommentBorder(Integer.valueOf(row), col, f);
	}

	@Override
	public LNCellFormat getCellFormat(Object obj, int col, boolean selected) {
		LNCellFormat format = super.getCellFormat(obj, col, selected);
		boolean isFormulaHighlighted = false;
		if (obj instanceof ConceptElement) {
			ConceptElement field = (ConceptElement) obj;
			if (field.getFieldType().isFormula()) {
				FormulaFieldContainer container = (FormulaFieldContainer) field.getContainer();
				isFormulaHighlighted = container.isHighlightFormulaEnabled();
			}
		}
		// The separator check runs after the formula check so a separator row always gets the
		// separator format, even when other branches would match.
		if (obj == AbstractCubeTreeTableModel.FAKE_SEPARATOR_ELEMENT) {
			format = AbstractCubeTreeTableModel.FAKE_SEPERATOR_CELL_FORMAT;
		} else if (tableModel.isFirstColumn(col)) {
			format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		} else if (tableModel.isSumColumn(col) && !isFormulaHighlighted) {
			if (tableModel.isDebitCreditColumn(col)) {
				format = CENTER_BOLD_FORMAT;
			} else {
				// use bold right aligned format and take data type handling from
				// the normal data format
				LNCellFormat f = RIGHT_BOLD_FORMAT;
				// Passing true as the locked flag means the borrowed data format carries no cell
				// editor.
				LNCellFormat df = getDataCellFormat(obj, col, true, false);
				if (df != null) {
					f.setCellContentFormatter(df.getCellContentFormatter());
				}
				format = f;
			}
		} else if (tableModel.isRowColumn(col)) {
			if ((obj instanceof ConceptElement) || (obj instanceof FieldChildRowNode)) {
				LNCellFormat dataFormat = getDataCellFormat(obj, col,
						tableModel.isRowLocked(col, obj) || tableModel.isFieldWriteProtected(obj)
								|| tableModel.isDimensionKeyLocked(obj, col),
						true);
				format = dataFormat;
			} else if (tableModel.isDebitCreditColumn(col)) {
				format = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
			}
		} else {
			if (tableModel.isDebitCreditColumn(col)) {
				// Keeps the base format when there is one; the cloned default applies only when
				// the base returns null.
				format = format == null ? LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat() : format;
			} else {
				format = format == null ? LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat() : format;
			}
		}
		return applyCommentBorder(obj, col, format);
	}

	/**
	 * Only non-debit/credit cells with a non-null format get a marker; the format is cloned first
	 * so a shared format is never given a corner.
	 */
	private LNCellFormat applyCommentBorder(Object obj, int col, LNCellFormat format) {
		InstanceDocumentCommentManager.CommentState hasComment = tableModel.hasComment(obj, col);
		LNCellFormat format2 = format;
		if (!tableModel.isDebitCreditColumn(col) && format2 != null
				&& hasComment != InstanceDocumentCommentManager.CommentState.NONE) {
			format2 = format2.cloneFormat();

			switch (hasComment) {
			case COMMENT:
				format2.setBorderStyle(SwingConstants.SOUTH_EAST, LNCellBorderStyle.RED_CORNER);
				break;
			case INHERIT_COMMENT:
				format2.setBorderStyle(SwingConstants.SOUTH_EAST, LNCellBorderStyle.GRAY_CORNER);
				break;
			default:
				break;
			}
		}
		return format2;
	}

	@Override
	public int getColumnWidth(int col, UIScaleContext scaleContext) {
		// Column 0 keeps its own width, description columns are fixed at 22 and debit/credit
		// columns follow the locale, scaled; every other column reads the width stored at the
		// first dimension column.
		if (col == 0) {
			// a label column
			return super.getColumnWidth(0, scaleContext);
		} else if (tableModel.isDescriptionColumn(col)) {
			return COMMENT_COLUMN_WIDTH;
		} else if (tableModel.isDebitCreditColumn(col)) {
			return scaleContext
					.scaleValue(UILocaleManager.getInstance().calcActualDebitCreditWidth());
		} else {
			return super.getColumnWidth(tableModel.getFirstDimensionColumnIndex(), scaleContext);
		}
	}

	@Override
	public void setColumnWidth(int col, int width) {
		// Mirrors getColumnWidth: a resize of any dimension column is stored at the first
		// dimension column, so all of them change together, while debit/credit and description
		// widths ignore the call.
		if (col == 0) {
			super.setColumnWidth(0, width);
		} else if (!tableModel.isDebitCreditColumn(col) && !tableModel.isDescriptionColumn(col)) {
			super.setColumnWidth(tableModel.getFirstDimensionColumnIndex(), width);
		}
	}

	@Override
	public int getResizeColumnIndex(int col) {
		if (col < 0) {
			return col;
		} else {
			// Any non-negative column resizes the column just before the first dimension column;
			// negative values pass through unchanged.
			return tableModel.getFirstDimensionColumnIndex() - 1;
		}
	}

	/**
	 * Returns the cloned cell format of a data cell.
	 *
	 * @param treeNode
	 *            the tree node of the row.
	 * @param col
	 *            the column of the data cell.
	 * @param isRowLocked
	 *            is the row containing the data cell locked?
	 * @param checkChildRow
	 *            should this method check the format of additional or drilldown
	 *            rows (generally only useful if this method is not called for
	 *            these rows anyway)?
	 * @return the cloned cell format of a data cell.
	 */
	@Nullable
	private LNCellFormat getDataCellFormat(Object treeNode, int col, boolean isRowLocked, boolean checkChildRow) {
		ConceptElement field;
		if (treeNode instanceof FieldChildRowNode) {
			field = ((FieldChildRowNode) treeNode).getField();
			if (field == null) {
				return null;
			}

			// we delegate to the separate method if checkChildRow
			// is set and we are actually dealing with a child row
			// and not a field row that also has an embedded value
			if (checkChildRow && ((field.isDrilldownActivated() && treeNode instanceof RowDimensionNode)
					|| (!field.isDrilldownActivated() && treeNode instanceof AdditionalChildrenNode))) {
				// Drilldown fields delegate only for RowDimensionNode rows, other fields only for
				// AdditionalChildrenNode rows; any other mix is formatted as the field row itself.
				return getChildRowFormat((FieldChildRowNode) treeNode, col, isRowLocked);
			}
		} else if (treeNode instanceof ConceptElement) {
			field = (ConceptElement) treeNode;
		} else {
			return null;
		}

		List<LNCellFormat> formatList = getCellFormatList(field, col);
		// The format list holds the value format at index 0 and the debit/credit format at index
		// 1; a list too short for the offset yields null.
		int offset = tableModel.isDebitCreditColumn(col) ? 1 : 0;
		if (formatList == null || offset >= formatList.size()) {
			return null;
		}
		LNCellFormat format = formatList.get(offset).cloneFormat();
		if (checkChildRow && (tableModel.getColumnElement(col) instanceof FormulaDimensionElementElement)) {
			if ((tableModel.getColumnElement(col)).getDataTypeForFormula() == FormulaResultDataType.STRING) {
				// The alignment constants follow SwingConstants: 1 is center, 2 is left, 3 is
				// right.
				format.setHorizontalAlignment(2);
			}
		} else // align numbers right, text and enums and bools left
		if (!(Objects.requireNonNull(field.getDataType()).getGroup() == DataType.DataTypeGroup.TEXT
				|| (field.getDataType() == DataType.TRUE_FALSE) || (field.getDataType() == DataType.SINGLE_CHOICE)
				|| (tableModel.getCellType(treeNode, col) == LNTableCellType.STRING_CELL_TYPE))) {
			// since the cell type of debit/credit columns is a numeric cell
			// type, we have to explicitly exclude them from getting right
			// horizontal alignment
			if (tableModel.isDebitCreditColumn(col)
					|| (field.getDataType().getGroup() == DataType.DataTypeGroup.DATE_TIME)) {
				format.setHorizontalAlignment(1);
			} else {
				format.setHorizontalAlignment(3);
			}
		} else {
			format.setHorizontalAlignment(2);
		}

		// Non-field cells and locked rows get no cell editor.
		if (!(field.getFieldType().isField()) || isRowLocked) {
			format.setCellEditor(null);
		} else {
			// Empty editable cells need no further formatting.
			Object value = tableModel.getDataItem(treeNode, col);
			// A null value, or a FormattedNumber whose long value is 0, counts as empty, so
			// editable empty cells return before any formula highlighting.
			if (value == null
					|| (value instanceof FormattedNumber && ((FormattedNumber) value).longValue() == 0L)) {
				applyDetailOutlineAlignment(treeNode, format);
				return format;
			}
		}
		// For cells with value, we should bold text and emphasize numbers
		// when the formula highlighting is enabled.
		Object value = tableModel.getDataItem(treeNode, col);
		if (field.getFieldType().isFormula() && value != null) {
			if (field.getFieldType().isFormula()) {
				FormulaFieldContainer container = (FormulaFieldContainer) field.getContainer();
				if (container.isHighlightFormulaEnabled() && !tableModel.isFormulaColumn(col)) {
					format.setFont(LookAndFeel.FONT_STANDARD_BOLD);
					// A false Bool, any number, or a text in the debit/credit column is shown red;
					// every other value is shown green.
					if ((value instanceof Bool && ((Bool) value).isFalse()) || value instanceof FormattedNumber
							|| (offset == 1 && value instanceof String)) {
						format.setForeground(LookAndFeel.COLOR_BORDER_RED);
					} else {
						format.setForeground(LookAndFeel.COLOR_FOREGROUND_GREEN);
					}
				}
			}
		}

		if (value == null
				|| (value instanceof FormattedNumber && ((FormattedNumber) value).longValue() == 0L)) {
			applyDetailOutlineAlignment(treeNode, format);
		}
		return format;
	}

	/**
	 * Changes the horizontal alignment of a cell format if the treeNode has a
	 * detail outline type other than none set.
	 */
	private void applyDetailOutlineAlignment(Object treeNode, LNCellFormat format) {
		DetailOutlineEnum detailOutline;

		if (treeNode instanceof ConceptElement) {
			detailOutline = ((ConceptElement) treeNode).getDetailOutline();
			if ((detailOutline != null) && !detailOutline.isNone()) {
				format.setHorizontalAlignment(2);
			}
		} else if (treeNode instanceof RowDimensionNode) {
			RowDimensionNode node = (RowDimensionNode) treeNode;
			detailOutline = (node.getField() != null) ? node.getField().getDetailOutline() : null;
			if ((detailOutline != null) && !detailOutline.isNone()) {
				format.setHorizontalAlignment(2);
			}
		} else if (treeNode instanceof AdditionalChildrenNode) {
			detailOutline = ((AdditionalChildrenNode) treeNode).getField().getDetailOutline();
			if ((detailOutline != null) && !detailOutline.isNone()) {
				format.setHorizontalAlignment(2);
			}
		}
	}

	/**
	 * Returns the cell format of an item of a FieldChildRowNode.
	 *
	 * @param treeNode
	 *            The FieldChildRowNode.
	 * @param col
	 *            The column of the item.
	 * @param isRowLocked
	 *            is the row containing the data cell locked?
	 * @return the cell format of an Item of a FieldChildRowNode, null if no
	 *         format list is available.
	 */
	@Nullable
	private LNCellFormat getChildRowFormat(FieldChildRowNode treeNode, int col, boolean isRowLocked) {
		DimensionElementElement element = tableModel.getColumnElement(col);
		ConceptElement field = treeNode.getField();
		// Account detail outlines on non-formula fields use the local-currency debit/credit
		// formats rather than the field's own list.
		boolean isActualState = field.getFieldType() != FieldType.FORMULA
				&& (field.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID
						|| field.getDetailOutline() == DetailOutlineEnum.ACCOUNTS);
		InstanceDocumentValueManager valueManager = context.getValueManager();
		LNCellFormat format;
		if (isActualState) {
			List<LNCellFormat> list = LocalCurrencyDebitCreditValueEditor.getCellFormatList(valueManager);
			offset: {
				if (tableModel.isDebitCreditColumn(col)) {
					// Falls back to the value format at index 0 when no debit/credit format
					// exists.
					if (list.size() > 1) {
						format = list.get(1);
						break offset;
					}
				}
				format = list.get(0);
			}
		} else {
			List<LNCellFormat> fields = getCellFormatList(treeNode.getField(), col);
			if (fields == null) {
				return null;
			}
			format =
					tableModel.isDebitCreditColumn(col)
							? (fields.size() < 2 ? LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat()
									: fields.get(1))
							: fields.get(0);
		}

		List dimensionKey = PivotUtil.createDimensionKey(element, context,
				context.getAdditionalChildrenManager().getRowDimensionElement(treeNode));
		// Editing is blocked for locked rows, non-leaf dimension rows, read-only columns, and
		// account cells that already hold more than one detail row.
		if (isRowLocked || (treeNode instanceof RowDimensionNode && !((RowDimensionNode) treeNode).isLeafNode())
				|| PivotUtil.isElementReadOnly(context, element)
				|| (isActualState && valueManager.read().getDetailOutlineRowCount(
						InstanceDocumentValueManager.createFieldKey(field, treeNode.getAccountChildKey(), dimensionKey)) > 1)) {
			format.setCellEditor(null);
		}
		Object value = tableModel.getDataItem(treeNode, col);
		if (value == null
				|| (value instanceof FormattedNumber && ((FormattedNumber) value).longValue() == 0L)) {
			applyDetailOutlineAlignment(treeNode, format);
		}
		// String formula columns are left-aligned last, overriding the detail outline alignment.
		if (element instanceof FormulaDimensionElementElement) {
			if ((element).getDataTypeForFormula() == FormulaResultDataType.STRING) {
				format.setHorizontalAlignment(2);
			}
		}
		return format;
	}

	@Nullable
	private List<LNCellFormat> getCellFormatList(ConceptElement field, int col) {
		DimensionElementElement element = tableModel.getColumnElement(col);
		if (field.getDataType() == null) {
			return null;
		}
		InstanceDocumentValueEntry entry;
		if (element instanceof FormulaDimensionElementElement) {
			entry = InstanceDocumentEditorUtil.createValueEntryFromDataType(
					((FormulaDimensionElementElement) element).getDataType(),
					((FormulaDimensionElementElement) element).getDecimalsAsInteger());
		} else {
			entry = context.getValueManager().createSingleDimValueEntry(field);
		}
		List<LNCellFormat> formatList = new ArrayList<>(
				entry.getCellFormatList(context.getValueManager(), field, false));

		// Read-only columns get cloned formats without editors, so the formats supplied by the
		// entry are not changed.
		if (PivotUtil.isElementReadOnly(context, element)) {
			for (int i = 0; i < formatList.size(); i++) {
				LNCellFormat format = formatList.get(i).cloneFormat();
				format.setCellEditor(null);
				formatList.set(i, format);
			}
		}
		return formatList;
	}
}
