/*
 * Edits a concept that has one numeric value and, when the concept uses the debit/credit look, a
 * debit/credit indicator, shown as rows of an outline list. The static factory builds the default
 * list panel model, and the base editor asks createListModel for the inner list model that defines
 * the columns. The value and debit/credit columns share the master text column instance and read
 * its value to choose each row's cell format. Both columns read and write through the panel
 * model's value manager, and the value column also marks cells that carry comments. With
 * drilldown, the list gains a leading dimension column and accepts empty-row adds.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * An editor for concepts with a value and an (optional) debit/credit field.
 */
public final class SingleItemValueEditor extends AbstractDetailOutlineEditor<SingleItemValueEditor.SingleItemListEditorModel> {

	/**
	 * The constructor is private, so this factory is the only way in this file to build the
	 * editor. It pairs the default list model with a FieldKeySupplier over the same value manager
	 * and field key.
	 */
	public static SingleItemValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey, CubeContext cubeContext) {
		return new SingleItemValueEditor(AbstractInstanceDocumentValueEditorModel.createDefaultListModel(valueManager, fieldKey, new FieldKeySupplier(valueManager, fieldKey), cubeContext));
	}

	private SingleItemValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
		super(panelModel);
	}

	@Override
	SingleItemListEditorModel createListModel() {
		return new SingleItemListEditorModel(getPanelModel());
	}

	/**
	 * Empty rows may be added only when the list model reports a drilldown, which matches the
	 * extra dimension column added in initEditorColumns.
	 */
	@Override
	boolean allowsEmptyRowAdd() {
		return getListModel().hasDrilldown();
	}

	final class SingleItemListEditorModel extends AbstractDetailOutlineListEditorModel {

		private SingleItemListEditorModel(AbstractInstanceDocumentValueEditorModel panelModel) {
			super(panelModel, 0, 0);
		}

		/**
		 * With drilldown, any non-null master value may be inserted. Without it, the base class
		 * decides.
		 */
		@Override
		public boolean isMasterColumnValueInsertable(Object columnValue) {
			if (hasDrilldown()) {
				return columnValue != null;
			} else {
				return super.isMasterColumnValueInsertable(columnValue);
			}
		}

		/**
		 * With drilldown, the empty row's master cell takes the first detail column's format for
		 * the panel's own field key, so it looks like that column rather than the default.
		 */
		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			if (hasDrilldown()) {
				return getDetailColumn(0).getCellFormat(getPanelModel().getFieldKey());
			} else {
				return super.getCellFormatForMasterColumnInEmptyRow();
			}
		}

		/**
		 * Columns are added in a fixed order, which sets their indices. For example, with
		 * drilldown, debit/credit and no reference or calculation, the order is dimension, text,
		 * value, debit/credit. The text column is editable-flagged only without drilldown.
		 */
		@Override
		protected void initEditorColumns() {
			final AbstractInstanceDocumentValueEditorModel.DefaultListValueModel panelModel = getPanelModel();
			boolean debitCredit = panelModel.getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel();
			boolean hasDrillDown = hasDrilldown();

			if (hasDrillDown) {
				addColumn(new DimensionColumn(true));
			}
			final TextColumn masterColumn = new TextColumn(!hasDrillDown);
			addColumn(masterColumn);
			if (isReferenceOrCalculated()) {
				addColumn(new AggregationColumn());
			}
			// The same masterColumn instance is passed to the value and debit/credit columns, so
			// their format choice reads the text value of the row being drawn.
			addColumn(new ValueColumn(hasDrillDown, masterColumn));
			if (debitCredit) {
				addColumn(new DebitCreditColumn(panelModel, hasDrillDown, masterColumn));
			}
		}

		/**
		 * The value column holds the display value per field key and uses a number editor whose
		 * decimals come from the concept.
		 */
		private final class ValueColumn implements DetailOutlineListEditorColumn {

			private static final int COLUMN_MIN_WIDTH = 50;

			private final LNTableCellType cellType;
			private final LNCellFormat baseFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
			private final boolean hasDrillDown;
			private final TextColumn masterColumn;

			private ValueColumn(boolean hasDrillDown, TextColumn masterColumn) {
				this.hasDrillDown = hasDrillDown;
				this.masterColumn = masterColumn;
				// One decimals value feeds both the editor and the cell type, so editing and
				// display use the same precision.
				int decimals = InstanceDocumentEditorUtil.getDecimals(getValueManager(), getPanelModel().getConceptElement());
				// The editor starts at zero with the concept's decimals and no lower or upper
				// bound.
				baseFormat.setCellEditor(new FormattedNumberField(new FormattedNumber(0L, decimals, false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
				cellType = DataType.DECIMAL_NUMBER.getCellType(decimals);
			}

			@Override
			public Object getValue(FieldKey fieldKey) {
				return getValueManager().read().getDisplayValue(fieldKey);
			}

			@Override
			public void setValue(FieldKey fieldKey, Object value) {
				getValueManager().write().setDisplayValue(fieldKey, value);
			}

			@Override
			public LNCellFormat getCellFormat(FieldKey fieldKey) {
				// With drilldown, a row that has no master value and is not locked gets a plain
				// right-aligned format without the number editor. Otherwise the shared baseFormat
				// is used.
				LNCellFormat cf;
				if (hasDrillDown) {
					if (masterColumn.getValue(fieldKey) != null || isLockedRow(fieldKey)) {
						cf = baseFormat;
					} else {
						// make cell look like a normal value cell if no master value selected
						cf = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
					}
				} else {
					cf = baseFormat;
				}

				InstanceDocumentCommentManager.CommentState commentState = getValueManager().comment().hasCommentForDetailOutlineRow(fieldKey, isTransactionCommentColumn());
				if (commentState != InstanceDocumentCommentManager.CommentState.NONE) {
					// The format is cloned before the corner border is set, because baseFormat is
					// shared by every row and must not keep one row's marker. An own comment gives
					// a red corner and an inherited comment a gray one.
					cf = cf.cloneFormat();
					switch (commentState) {
						case COMMENT: cf.setBorderStyle(4, LNCellBorderStyle.RED_CORNER); break;
						case INHERIT_COMMENT: cf.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER); break;
					}
				}
				return cf;
			}

			@Override
			public LNTableCellType getCellType(FieldKey fieldKey) {
				return cellType;
			}

			/**
			 * When the concept uses debit/credit, the "Wert" label spans two cells, covering the
			 * debit/credit column, whose own label is empty.
			 */
			@Override
			public int getColumnLabelCellSpanning() {
				boolean hasDebitCreditConcept = getPanelModel().getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel();
				return hasDebitCreditConcept ? 2 : 1;
			}

			/**
			 * The footer reads from the value manager passed in, not from this editor's own
			 * manager.
			 */
			@Override
			public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
				return valueManager.read().getDisplayValue(fieldKey);
			}

			@Override
			public LNCellFormat getFooterCellFormat() {
				return CELL_FORMAT_FOOTER_VALUE;
			}

			@Override
			@NotNull
			public UIText getColumnLabel() {
				return UIText.DE("Wert");
			}

			@Override
			public int getColumnIndexToAdjust(int index) {
				return index;
			}

			/**
			 * The width never drops below 50, and a larger current width is kept.
			 */
			@Override
			public int getColumnWidth(int currentWidth, UIScaleContext uiScalingContext) {
				return Math.max(currentWidth, COLUMN_MIN_WIDTH);
			}

			@Override
			public boolean isCommentable() {
				return true;
			}

			@Override
			public boolean isTransactionCommentColumn() {
				return false;
			}
			
			/**
			 * The row index is mapped to its field key through the list, and all comments for that
			 * row are returned as one string.
			 */
			@Override
			public String getComment(int row) {
				FieldKey fieldKey = getList().get(row);
				return getValueManager().comment().getAllCommentsForDetailOutlineRow(fieldKey, isTransactionCommentColumn());
			}
		}

		/**
		 * The debit/credit column stores a string indicator per field key and edits it with a
		 * restricted string field.
		 */
		private final class DebitCreditColumn implements DetailOutlineListEditorColumn {

			private final LNTableCellType debitCreditCellType = new LNTableCellType("debitCredit");
			private final LNCellFormat centerFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
			private final AbstractInstanceDocumentValueEditorModel model;
			private final boolean hasDrillDown;
			private final TextColumn masterColumn;

			private DebitCreditColumn(AbstractInstanceDocumentValueEditorModel model, boolean hasDrillDown, TextColumn masterColumn) {
				this.model = model;
				this.hasDrillDown = hasDrillDown;
				this.masterColumn = masterColumn;
				centerFormat.setCellEditor(InstanceDocumentEditorUtil.createDebitCreditRestrictedStringField());
			}

			/**
			 * Cells follow the same rule as the value column: an empty, unlocked drilldown row
			 * gets a plain centered format without the restricted editor. This column adds no
			 * comment markers.
			 */
			@Override
			public LNCellFormat getCellFormat(FieldKey fieldKey) {
				if (hasDrillDown) {
					if (masterColumn.getValue(fieldKey) != null || isLockedRow(fieldKey)) {
						return centerFormat;
					} else {
						// make cell look like a normal value cell if no master value selected
						return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
					}
				} else {
					return centerFormat;
				}
			}

			@Override
			public Object getValue(FieldKey fieldKey) {
				return getValueManager().read().getDebitCredit(fieldKey);
			}

			@Override
			public void setValue(FieldKey fieldKey, Object value) {
				// The value is cast to String, so any other non-null type throws
				// ClassCastException.
				getValueManager().write().setDebitCredit(fieldKey, (String)value);
			}

			@Override
			public LNTableCellType getCellType(FieldKey fieldKey) {
				return debitCreditCellType;
			}

			@Override
			public int getColumnLabelCellSpanning() {
				return 1;
			}

			/**
			 * The footer ignores both arguments and reads the debit/credit of the panel model's
			 * field key through this editor's own value manager.
			 */
			@Override
			public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
				return getValueManager().read().getDebitCredit(model.getFieldKey());
			}

			@Override
			public LNCellFormat getFooterCellFormat() {
				return CELL_FORMAT_FOOTER_DEBIT_CREDIT;
			}

			@Override
			@NotNull
			public UIText getColumnLabel() {
				return UIText.NIL;
			}

			@Override
			public int getColumnIndexToAdjust(int index) {
				// Unlike the value column, which returns its own index, this column maps to the
				// index before it.
				return index - 1;
			}

			/**
			 * The width ignores the current width and always comes from the locale manager.
			 */
			@Override
			public int getColumnWidth(int currentWidth, UIScaleContext uiScalingContext) {
				return UILocaleManager.getInstance().calcActualDebitCreditWidth();
			}
		}
	}
}
