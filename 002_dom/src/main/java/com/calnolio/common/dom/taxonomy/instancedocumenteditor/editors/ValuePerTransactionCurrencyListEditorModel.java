/*
 * Provides the list-editor model for one concept element whose value is broken down into detail
 * rows, one row per transaction currency, each row keyed by a FieldKey from getList(). Every
 * column reads and writes its cell directly through the panel model's InstanceDocumentValueManager
 * (read(), write(), comment()). generateColumnList decides the column order, and label spanning,
 * row moves and comment routing all depend on that order. Edits, inserts, removals and new
 * comments end in fireModelChanged, which also notifies the value manager. The footer row shows
 * the root key's total and debit/credit, and the popup actions create and show comments for the
 * focused cell.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.base.AbstractColumnBasedPanelModelListEditorModel;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.ShowCommentUserAction;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableContext;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Columns come from columnList, and each column is a FooterColumn that also supplies its footer
 * cell, so the footer row is assembled column by column.
 */
public class ValuePerTransactionCurrencyListEditorModel extends AbstractColumnBasedPanelModelListEditorModel<FieldKey> implements ListEditor.CommentHandler {

    /**
     * Both debit/credit columns share this cell type.
     */
    private final static LNTableCellType debitCreditCellType = new LNTableCellType("debitCredit");
	/**
	 * Cell type of the transaction currency column, and also passed to the superclass constructor.
	 */
	private final static LNTableCellType currencyTypeCellType = new LNTableCellType("currencyType");
	/**
	 * Each format is a clone of a factory format, so the cell editors the constructor sets stay on
	 * this model's copies. The left format carries the currency selection editor and is shared by
	 * the currency column and the master column of an empty row.
	 */
	final LNCellFormat leftCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
	private final LNCellFormat centerCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
	private final LNCellFormat rightCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();

	final LNCellFormat leftSumCellFormat = LNCellFormatFactory.FORMAT_ROW_SUM_LEFT.cloneFormat();
	private final LNCellFormat rightSumCellFormat = LNCellFormatFactory.FORMAT_ROW_SUM_RIGHT.cloneFormat();
	private final LNCellFormat centerSumCellFormat = LNCellFormatFactory.FORMAT_ROW_SUM_CENTER.cloneFormat();

	/**
	 * Filled by generateColumnList. The index of a column in this list is the column index the
	 * table uses.
	 */
	final List<FooterColumn> columnList = new ArrayList<ValuePerTransactionCurrencyListEditorModel.FooterColumn>();

    /**
     * Set only through setListEditor, and read when a CommentDisplayDelegatingUserAction is
     * created.
     */
    private ListEditor listEditor;

	/**
	 * Combines cell access with a footer cell per column. By default a column takes no comments,
	 * so getComment returns null unless a column overrides it.
	 */
	interface FooterColumn extends Column {
		Object getFooterValue(int column);
		LNCellFormat getFooterCellFormat();

		default boolean isCommentable(){
		    return false;
		}

		default boolean isTransactionCommentColumn(){
		    return false;
		}

		default String getComment(int row){
            return null;
		}
	}

	/**
	 * Master column holding each row's transaction currency. Its footer cell holds the sum label.
	 */
	class TransactionCurrencyColumn implements FooterColumn {

        @Override
		public Data getColumnLabel() {
			return UIText.DE("Transaktionswährung (TW)");
		}

        @Override
		public Object getValue(int row) {
			FieldKey key = getList().get(row);
			return getPanelModel().getValueManager().read().getDetailTransactionCurrency(key);
		}

        /**
         * Resolves the entered or pasted currency to one of the document's transaction currencies
         * before applying it. An unmatched value resolves to null, which clears the row's
         * currency.
         */
        @Override
		public boolean setValue(int row, Object value) {
			FieldKey key = getList().get(row);
			InstanceDocumentCurrency currency = handlePastedTransactionCurrencies((InstanceDocumentCurrency) value, getPanelModel().getValueManager());

			applyTransactionCurrency(key, currency);
			return true;
		}

        @Override
		public LNCellFormat getCellFormat(int row, boolean focused) {
			return leftCellFormat;
		}

        @Override
		public LNTableCellType getCellType(int row) {
			return currencyTypeCellType;
		}

        /**
         * The owning model passes the column index here. Only index 0, where this column sits,
         * gets the label.
         */
        @Override
		public Object getFooterValue(int column) {
			if (column == 0) {
				return UIText.DE("Summe");
			}
			return null;
		}

        @Override
		public LNCellFormat getFooterCellFormat() {
			return leftSumCellFormat;
		}
	}

	/**
	 * finds the transaction currency which equals the pasted one or has the same currency name
	 * @return could be null
	 */
	@Nullable
	public static InstanceDocumentCurrency handlePastedTransactionCurrencies(InstanceDocumentCurrency pastedCurrency, InstanceDocumentValueManager valueManager) {
        // The first match wins. A currency equal to one in the list is returned as it is.
        // Otherwise the first listed currency with the same name is returned, so a currency copied
        // from elsewhere that is only equal by name maps to this document's instance. If there is
        // no match, the result is null.
        List<InstanceDocumentCurrency> transactionCurrencies = valueManager.getTransactionCurrencies();

        if (transactionCurrencies.contains(pastedCurrency)) {
            return pastedCurrency;
        }else{
            for (InstanceDocumentCurrency currency : transactionCurrencies) {
                if (currency.getCurrencyName().equals(pastedCurrency.getCurrencyName())) {
                    return currency;
                }
            }
        }
        return null;
    }

    /**
     * Reads the old currency and calculation value before any write, because the writes below
     * replace what these reads return.
     */
    private void applyTransactionCurrency(FieldKey key, InstanceDocumentCurrency instanceDocumentCurrency) {
		InstanceDocumentCurrency oldCurrency = getPanelModel().getValueManager().read().getDetailTransactionCurrency(key);
		FormattedNumber oldCalculationValue = getPanelModel().getValueManager().read().getDetailTransactionCurrencyCalculationValue(key);

		// There are three cases. Null clears the currency. Switching to the local currency (same
		// ID) keeps the old number with the new digit count. A currency with a different digit
		// count keeps the number with its new digits. Any other currency only replaces the
		// currency itself.
		if (instanceDocumentCurrency == null) {
			getPanelModel().getValueManager().write().setDetailTransactionCurrency(key, null);
		} else if (instanceDocumentCurrency.getCurrencyID().equals(getPanelModel().getValueManager().getLocalCurrency().getCurrencyID())) {
			//wenn auf LW gewechselt wird, findet keine Umrechnung statt, der Wert wird übernommen
			FormattedNumber localCurrencyVal = new FormattedNumber(oldCalculationValue.doubleValue(), instanceDocumentCurrency.getDecimalDigits(), oldCalculationValue.isShowZero());

			// With no conversion to the local currency, the same value is written as the detail
			// calculation value and as the calculation value. The transaction value and the local
			// value therefore agree.
			getPanelModel().getValueManager().write().setDetailTransactionCurrency(key, instanceDocumentCurrency);
			getPanelModel().getValueManager().write().setDetailTransactionCurrencyCalculationValue(key, localCurrencyVal);
			getPanelModel().getValueManager().write().setCalculationValue(key, localCurrencyVal);
		} else if (oldCurrency != null && oldCalculationValue != null && !(oldCurrency.getDecimalDigits() == instanceDocumentCurrency.getDecimalDigits())) {
			//bei abweichenden Nachkommastellen wird der Wert mit den neuen Nachkommastellen übernommen
			FormattedNumber newCalculationValue = new FormattedNumber(oldCalculationValue.doubleValue(), instanceDocumentCurrency.getDecimalDigits(), oldCalculationValue.isShowZero());

			// Example: an old value created with 3 decimal digits, moved to a currency with 2, is
			// re-created as a FormattedNumber with 2 digits and the same show-zero flag. The
			// currency is stored first.
			getPanelModel().getValueManager().write().setDetailTransactionCurrency(key, instanceDocumentCurrency);
			getPanelModel().getValueManager().write().setDetailTransactionCurrencyCalculationValue(key, newCalculationValue);
		} else {
			// Same decimal digits, or no old currency or value: the stored value is left as it is.
			getPanelModel().getValueManager().write().setDetailTransactionCurrency(key, instanceDocumentCurrency);
		}
	}

	/**
	 * Editable amount in the row's transaction currency. Comments on it are filed as
	 * transaction-currency comments.
	 */
	class TransactionCurrencyValueColumn implements FooterColumn {

        @Override
		public Data getColumnLabel() {
			return UIText.DE("Wert in TW");
		}

        @Override
		public Object getValue(int row) {
			FieldKey key = getList().get(row);
			return getPanelModel().getValueManager().read().getDetailTransactionCurrencyDisplayValue(key);
		}

        @Override
		public boolean setValue(int row, Object value) {
			FieldKey key = getList().get(row);
			getPanelModel().getValueManager().write().setDetailTransactionCurrencyDisplayValue(key, (FormattedNumber) value);
			return true;
		}

        @Override
		public LNCellFormat getCellFormat(int row, boolean focused) {

            // Starts from a per-row format whose editor uses the row currency's digits. A cell
            // with its own comment gets a red corner marker, and a cell with an inherited comment
            // gets a gray one. The clone keeps the marker off the unmarked format.
            InstanceDocumentCommentManager.CommentState state = getPanelModel().getValueManager().comment().hasCommentForDetailOutlineRow(getList().get(row), isTransactionCommentColumn());
            LNCellFormat format = createRowCellFormat(row);
            if(state != InstanceDocumentCommentManager.CommentState.NONE) {
                format = format.cloneFormat();
                switch (state){
                    case COMMENT:
                        format.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
                        break;
                    case INHERIT_COMMENT:
                        format.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER);
                        break;
                }
            }
			return format;
		}

        @Override
		public LNTableCellType getCellType(int row) {
			FieldKey key = getList().get(row);
			InstanceDocumentCurrency transactionCurrency = getPanelModel().getValueManager().read().getDetailTransactionCurrency(key);
			// A row with no currency gets a cell type without copy/paste. With a currency, decimal
			// input follows that currency's digits.
			if (transactionCurrency != null) {
				return DataType.DECIMAL_NUMBER.getCellType(transactionCurrency.getDecimalDigits());
			} else {
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}
		}

        @Override
		public Object getFooterValue(int column) {
			return null;
		}

        @Override
		public LNCellFormat getFooterCellFormat() {
			return rightSumCellFormat;
		}

        public TransactionCurrencyValueColumn() {}

        @Override
        public boolean isCommentable() {
            return true;
        }

        @Override
        public boolean isTransactionCommentColumn(){
            return true;
        }

        /**
         * Collects the transaction-currency comments of this row as one string for the cell's
         * comment display.
         */
        public String getComment(int row){
            return getPanelModel().getValueManager().comment().getAllCommentsForDetailOutlineRow(getList().get(row), isTransactionCommentColumn());
        }
    }

	/**
	 * Debit/credit marker of the transaction amount. It is added only when the element uses the
	 * debit/credit look and feel.
	 */
	class TransactionDebitCreditColumn implements FooterColumn {

        @Override
		public Data getColumnLabel() {
			return Text.NIL;
		}

        @Override
		public Object getValue(int row) {
			FieldKey key = getList().get(row);
			return getPanelModel().getValueManager().read().getDetailTransactionCurrencyDebitCredit(key);
		}

        @Override
		public boolean setValue(int row, Object value) {
			FieldKey key = getList().get(row);
			getPanelModel().getValueManager().write().setDetailTransactionCurrencyDebitCredit(key, (String) value);
			return true;
		}

        @Override
		public LNCellFormat getCellFormat(int row, boolean focused) {
			FieldKey key = getList().get(row);
			InstanceDocumentCurrency isCurrency = getPanelModel().getValueManager().read().getDetailTransactionCurrency(key);
			// A row with no currency gets a fresh left format without the debit/credit editor.
			// Otherwise the shared center format with its restricted input field is used.
			return (isCurrency == null ? LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat() : centerCellFormat);
		}

        @Override
		public LNTableCellType getCellType(int row) {
			return debitCreditCellType;
		}

        @Override
		public Object getFooterValue(int column) {
			return null;
		}

        @Override
		public LNCellFormat getFooterCellFormat() {
			return centerSumCellFormat;
		}
	}

	/**
	 * Amount in the local currency, whose name appears in the header. Its footer shows the total
	 * of the root key.
	 */
	class LocalCurrencyValueColumn implements FooterColumn {
		private final InstanceDocumentCurrency currency;

		LocalCurrencyValueColumn(InstanceDocumentCurrency currency, DebitCreditConf debitCreditConf) {
			this.currency = currency;
		}

        @Override
		public @NotNull Data getColumnLabel() {
			// The %1 placeholder is filled with the local currency's name.
			return UIText.textDE("Wert in %1").param("%1", currency.getCurrencyName()).build();
		}

        @Override
		public Object getValue(int row) {
			FieldKey key = getList().get(row);
			return getPanelModel().getValueManager().read().getDisplayValue(key);
		}

        @Override
		public boolean setValue(int row, Object value) {
			FieldKey key = getList().get(row);
			getPanelModel().getValueManager().write().setDisplayValue(key, (FormattedNumber) value);
			return true;
		}

        @Override
		public LNCellFormat getCellFormat(int row, boolean focused) {

            InstanceDocumentCommentManager.CommentState state = getPanelModel().getValueManager().comment().hasCommentForDetailOutlineRow(getList().get(row), isTransactionCommentColumn());
            // The shared right format carries the local-currency number editor. It is cloned
            // before a comment marker is added, so unmarked rows keep the shared instance.
            LNCellFormat format = rightCellFormat;
            if(state != InstanceDocumentCommentManager.CommentState.NONE) {
                format = format.cloneFormat();
                switch (state){
                    case COMMENT:
						format.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
						break;
					case INHERIT_COMMENT:
						format.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER);
						break;
				}
			}
			return format;
		}

        @Override
		public LNTableCellType getCellType(int row) {
			// Decimal input uses the local currency's digit count for every row.
			return DataType.DECIMAL_NUMBER.getCellType(getPanelModel().getValueManager().getLocalCurrency().getDecimalDigits());
		}

        @Override
		public Object getFooterValue(int column) {
			// The footer shows the root key's display value, read in getTotal, and not a sum
			// computed over the rows.
			return getTotal();
		}

        @Override
		public LNCellFormat getFooterCellFormat() {
			return rightSumCellFormat;
		}

        @Override
        public boolean isCommentable() {
            return true;
        }

        @Override
        public boolean isTransactionCommentColumn(){
            return false;
        }

        public String getComment(int row){
            return getPanelModel().getValueManager().comment().getAllCommentsForDetailOutlineRow(getList().get(row), isTransactionCommentColumn());
        }
    }

	/**
	 * Debit/credit marker of the local amount. Its footer shows the root key's debit/credit.
	 */
	class DebitCreditColumn implements FooterColumn {

        @Override
		public Data getColumnLabel() {
			return Text.NIL;
		}

        @Override
		public Object getValue(int row) {
			FieldKey key = getList().get(row);
			return getPanelModel().getValueManager().read().getDebitCredit(key);
		}

        @Override
		public boolean setValue(int row, Object value) {
			FieldKey key = getList().get(row);
			getPanelModel().getValueManager().write().setDebitCredit(key, (String) value);
			return true;
		}

        @Override
		public LNCellFormat getCellFormat(int row, boolean focused) {
			return centerCellFormat;
		}

        @Override
		public LNTableCellType getCellType(int row) {
			return debitCreditCellType;
		}

        @Override
		public Object getFooterValue(int column) {
			return getDebitCreditValue();
		}

        @Override
		public LNCellFormat getFooterCellFormat() {
			return centerSumCellFormat;
		}
	}

	/**
	 * Offers the transaction currencies the value manager returns when the field is constructed.
	 */
	private static final class TransactionCurrencySelectionField extends SimpleTreeSelectionField<InstanceDocumentCurrency> {
		private static final long serialVersionUID = -4325547998041820123L;

		private TransactionCurrencySelectionField(InstanceDocumentValueManager valueManager) {
			super(new SelectionFieldValidator.EmptyValidator<InstanceDocumentCurrency>(), UIName.DE("Transaktionswährungen"), false);

			initSelectionField(valueManager.getTransactionCurrencies());

			setPopupSizeController(new DefaultPopupSizeController());
		}
	}

    ValuePerTransactionCurrencyListEditorModel(AbstractInstanceDocumentValueEditorModel panelModel){
		// The two event constants are handed to the superclass together with the panel model and
		// the master cell type.
		super(panelModel, 0, 5, currencyTypeCellType,
			AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED,
            AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED
        );


		leftCellFormat.setCellEditor(new TransactionCurrencySelectionField(panelModel.getValueManager()));
		// The local-currency number editor is unbounded in both directions and uses the local
		// currency's decimal digits.
		rightCellFormat.setCellEditor(new FormattedNumberField(new FormattedNumber(0L, panelModel.getValueManager().getLocalCurrency().getDecimalDigits(), false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));

		centerCellFormat.setCellEditor(InstanceDocumentEditorUtil.createDebitCreditRestrictedStringField());

		// Runs last because it needs the panel model that the superclass constructor stored.
		generateColumnList();

	}

    /**
     * Call this before getUserActionList, because the comment display action takes this field when
     * it is created.
     */
    public void setListEditor(ListEditor listEditor){
        this.listEditor = listEditor;
    }

    @Override
	public boolean isMasterColumnValueInsertable(Object value) {
		// Rejects a currency already used by a detail row. The check compares currency IDs of the
		// detail keys built for indices 0 up to the detail row count. Example: with rows EUR and
		// USD, inserting USD returns false and inserting CHF returns true.
		InstanceDocumentCurrency currency = (InstanceDocumentCurrency) value;
		FieldKey fieldKey = getPanelModel().getFieldKey();
		InstanceDocumentValueManager valueManager = getPanelModel().getValueManager();
		for (int detailRow = 0; detailRow < valueManager.read().getDetailOutlineRowCount(fieldKey); detailRow++) {
			InstanceDocumentCurrency existingCurrency = valueManager.read().getDetailTransactionCurrency(
					InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getDimensionKey(), detailRow)
			);
			if (existingCurrency != null && existingCurrency.getCurrencyID().equals(currency.getCurrencyID())) {
				return false;
			}
		}
		return true;
	}

    @Override
    public String getCommentForCell(int row, int column) {
        // The focused row can lie outside the list, for example in the footer, and then it has no
        // comment. Inside the list the column decides, and a non-commentable column returns null.
        if(row < 0 || row >= getList().size()) return null;
        return getColumnList().get(column).getComment(row);
    }

    @Override
	public void removeRows(List<Integer> selectedRows) {
		// Keys are collected first and removed in one call, so every selected index is resolved
		// against the list as it was. Each row is mapped to its origin key before removal.
		List<FieldKey> rowsToRemove = new ArrayList<FieldKey>();
		InstanceDocumentValueManager valueManager = getPanelModel().getValueManager();
		for (int row : selectedRows) {
			rowsToRemove.add(valueManager.getDetailOriginFieldKey(getList().get(row)));
		}
		valueManager.write().removeDetailOutlineRows(rowsToRemove);

		fireModelChanged();
	}

	@Override
	public boolean isRowMovable(int row, ListEditorModel.MoveDirection direction) {
		InstanceDocumentValueManager valueManager = getPanelModel().getValueManager();
		// Ignores the row and direction. Rows can move only when the root key has no account child
		// filter, its dimension key is not calculated, and its concept element's field type is a
		// field.
		return getPanelModel().getFieldKey().getAccountChildFilter() == null
				&& !getPanelModel().getFieldKey().isDimensionKeyCalculated(valueManager.getTaxonomyCache())
				&& getPanelModel().getFieldKey().getConceptElement(valueManager.getTaxonomyCache()).getFieldType().isField();
	}

	@Override
	public void moveRow(int oldRow, int direction) {
		// Takes a copy of every column's value for the row before the row is removed, because
		// afterwards the old index no longer reads it.
		FieldKey oldKey = getList().get(oldRow);
		List<Object> newValues = new ArrayList<Object>();
		for (int colIndex = 0; colIndex < getColumnCount(); colIndex++) {
			newValues.add(getColumnList().get(colIndex).getValue(oldRow));
		}
		getPanelModel().getValueManager().write().removeDetailOutlineRow(oldKey);
		// Example: row 2 with direction -1 is removed and then inserted at row 1.
		int newRow = oldRow + direction;
		// The master value (the currency) is written by insertRow. The loop below therefore starts
		// at column 1 and writes the remaining columns through their setValue methods, in list
		// order.
		insertRow(newRow, newValues.get(getMasterColumnIndex()));
		for (int colIndex = 1; colIndex < getColumnCount(); colIndex++) {
			getColumnList().get(colIndex).setValue(newRow, newValues.get(colIndex));
		}
		fireModelChanged();
	}

	public void insertRow(int row, Object rowValue) {
		FieldKey rootKey = getPanelModel().getFieldKey();
		InstanceDocumentValueManager valueManager = getPanelModel().getValueManager();
		// The detail key is built from the root key's concept element UUID, its dimension key and
		// the row index.
		FieldKey detailKey = InstanceDocumentValueManager.createFieldKey(rootKey.getConceptElementUUID(), rootKey.getDimensionKey(), row);

		InstanceDocumentCurrency pastedCurrency = (InstanceDocumentCurrency) rowValue;

		// The currency is resolved the same way as in the currency column. Here it is written
		// directly, without applyTransactionCurrency's value adjustments.
		InstanceDocumentCurrency currency = handlePastedTransactionCurrencies(pastedCurrency,valueManager);

		valueManager.write().setDetailTransactionCurrency(detailKey, currency);

		fireModelChanged();
	}

	/**
	 * An empty row's master cell gets the same currency selection editor as filled rows.
	 */
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return leftCellFormat;
	}

	@Override
	protected List<FooterColumn> getColumnList() {
		return columnList;
	}

	@Override
	public int getColumnLabelCellSpanning(int column, int row) {
		// With the debit/credit look and feel, the columns are 0 currency, 1 transaction value, 2
		// its debit/credit, 3 local value, 4 debit/credit. So the labels of columns 1 and 3 span 2
		// cells, covering their debit/credit column. Every other label spans 1.
		return (!getPanelModel().getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel()
				|| (column != 1 && column != 3) ? 1 : 2);
	}

	@Override
	public boolean hasFooterRow() {
		// The footer appears only when there is at least one row.
		return !getList().isEmpty();
	}

	@Override
	public Object getFooterValue(int column) {
		// The index is passed through because the currency column uses it to place its label.
		return columnList.get(column).getFooterValue(column);
	}

	@Override
	public LNCellFormat getFooterCellFormat(int column) {
		return columnList.get(column).getFooterCellFormat();
	}

	@Override
	protected void fireModelChanged() {
		super.fireModelChanged();
		// Besides the superclass notification, the value manager is told that a sub-entry of this
		// element changed, with the panel model as the source.
		getPanelModel().getValueManager().fireValueEntryChanged(getPanelModel().getConceptElement().getElementID(), getPanelModel(), AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED);
	}

	protected void generateColumnList() {
		// Clearing first means a repeated call rebuilds the list instead of appending to it.
		DebitCreditConf debitCreditConf = getPanelModel().getConceptElement().getDebitCreditConf();
		boolean debitCreditLookAndFeel = debitCreditConf.isDebitCreditLookAndFeel();
		columnList.clear();
		// This order sets the column indices that getColumnLabelCellSpanning and moveRow rely on.
		// The two debit/credit columns sit right after their value columns.
		columnList.add(new TransactionCurrencyColumn());
		columnList.add(new TransactionCurrencyValueColumn());
		if (debitCreditLookAndFeel) {
			columnList.add(new TransactionDebitCreditColumn());
		}
		columnList.add(new LocalCurrencyValueColumn(getPanelModel().getValueManager().getLocalCurrency(), debitCreditConf));
		if (debitCreditLookAndFeel) {
			columnList.add(new DebitCreditColumn());
		}
	}

	protected FormattedNumber getTotal() {
		// The total comes from the value manager's display value for the root key, not from adding
		// up the rows here.
		return (FormattedNumber) getPanelModel().getValueManager().read().getDisplayValue(getPanelModel().getFieldKey());
	}

	/**
	 * Creates the format of a transaction value cell. Its number editor takes the decimal digits of
	 * the row's transaction currency; a row without a currency falls back to the local currency.
	 */
	LNCellFormat createRowCellFormat(int row) {
		InstanceDocumentCurrency transactionCurrency = getPanelModel().getValueManager().read()
				.getDetailTransactionCurrency(getList().get(row));
		// Example: a row in a currency with 0 decimal digits gets an editor with 0 digits. A row
		// without a currency, with a local currency of 2 digits, gets 2.
		int decimalDigits = transactionCurrency != null ? transactionCurrency.getDecimalDigits()
				: getPanelModel().getValueManager().getLocalCurrency().getDecimalDigits();
		// A fresh clone per call, so the per-row editor never replaces the editor of a shared
		// format.
		LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
		format.setCellEditor(new FormattedNumberField(new FormattedNumber(0L, decimalDigits, false),
				Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
		return format;
	}

	protected String getDebitCreditValue() {
		// Read for the root key, and shown in the footer of the local debit/credit column.
		return getPanelModel().getValueManager().read().getDebitCredit(getPanelModel().getFieldKey());
	}

	@Override
	public AbstractInstanceDocumentValueEditorModel getPanelModel() {
		return (AbstractInstanceDocumentValueEditorModel)super.getPanelModel();
	}

    @Override
    public List<ListEditorUserAction> getUserActionList(ListEditor editor) {
        // Without a cube context the list stays empty. With one, the display action is always
        // added and the create action only when the value manager is not read-only.
        List<ListEditorUserAction> userActions = new ArrayList<>();

        CubeContext cubeContext = getPanelModel().getCubeContext();
        if(cubeContext != null){
            if (!getPanelModel().getValueManager().isReadonly()) {
                userActions.add(new CreateCommentUserAction(editor, getPanelModel().getValueManager()));
            }

            userActions.add(new CommentDisplayDelegatingUserAction(cubeContext.getUIContext(), getPanelModel().getFieldKey(), getPanelModel().getValueManager()));
        }

        return userActions;
    }

    /**
     * Popup action that asks for a comment text and files it either as a transaction-currency
     * comment or as a plain comment, depending on the focused column.
     */
    private final class CreateCommentUserAction extends ListEditorUserAction{

        private final ListEditor editor;
        private final InstanceDocumentValueManager valueManager;

        protected CreateCommentUserAction(ListEditor listEditor, InstanceDocumentValueManager valueManager) {
            super(listEditor, UIName.DE("Kommentar anlegen"), Symbol.createCascadingSymbol(Symbol.DESCRIPTION_16, Symbol.SMALL_EDIT_16), null);
            this.editor = listEditor;
            this.valueManager = valueManager;
        }

        @Override
        protected void execute(ListEditorSelection selection) {
            int row = selection.getFocusedRow();
            // The focused row can lie past the list rows, for example in the footer, and then the
            // action does nothing.
            if(row < getList().size()) {
                FormPanel formPanel = new FormPanel(true);
                LNTextArea textArea = new LNTextArea();
                LNScrollPane scrollPane = LNScrollPane.create();
                scrollPane.setViewportView(textArea);
                scrollPane.setPreferredSize(new Dimension(300, 100));
                formPanel.add(0, 0, scrollPane, FormPanel.BOTH_FILL);
                formPanel.addColToFillIfSpaceAvailable(0);
                formPanel.addRowToFillIfSpaceAvailable(0);

                XDialog dialog = DialogBuilder.forOKCancel(getUIContext())
                    .title(UIText.DE("Kommentar anlegen"))
                    .content(formPanel)
                    .owner(getUIContext().getXWindow())
                    .create()
                ;
                dialog.show();

                // Nothing is stored when the dialog is cancelled.
                if (!dialog.isCanceled()) {

                    String trimmedComment = StringUtil.trimAndRemoveLastEmptyLines(textArea.getText());
                    // Text that is empty after trimming shows an error and stores nothing. The
                    // user has to run the action again.
                    if (trimmedComment.isEmpty()) {
                        LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Eigenschaften"), UIText.DE("Bitte geben Sie einen Kommentar an."));
                        return;
                    }

                    FieldKey fieldKey = getList().get(row);
                    // The focused column decides where the comment is filed. The transaction value
                    // column adds a transaction-currency comment, and every other column adds a
                    // plain one.
                    if(getColumnList().get(selection.getFocusedColumn()).isTransactionCommentColumn()){
                        valueManager.comment().addCommentForTransactionCurrencyValue(fieldKey, trimmedComment);
                    }else{
                        valueManager.comment().addComment(fieldKey, trimmedComment);
                    }
                    // Fires a change so the cell formats are read again and the new comment marker
                    // appears.
                    fireModelChanged();
                }
            }

        }

        @Override
        protected void fillPopupMenu(UserActionList list, LNTableContext context) {
            super.fillPopupMenu(list, context);
        }

        @Override
        protected boolean isUsable(ListEditorSelection selection) {
            // Always usable. Whether the entry shows at all is decided in isVisible.
            return true;
        }

        @Override
        protected boolean isVisible(boolean menuEntryAccessed) {
            LNTableCell cell = editor.getFocusedCell();
            if(cell != null) {
                Column column = getColumnList().get(cell.getColumn());
                // Shown only for a commentable column, a row inside the list and a cell with a
                // value. Example: a transaction value cell of a row without an amount hides the
                // entry.
                return ((FooterColumn)column).isCommentable() && cell.getRow() < getList().size() && column.getValue(cell.getRow()) != null;
            }
            return false;
        }

        @Override
        public ListEditorUserAction.Location getLocation() {
            return ListEditorUserAction.Location.POPUP;
        }

        @Override
        public @Nullable LNKeyStroke getAccelerator() {
            return LNKeyStroke.NEW;
        }
    }

    /**
     * Popup action that hands off to a ShowCommentUserAction bound to the root field key. It
     * always shows, whatever the selection.
     */
    public final class CommentDisplayDelegatingUserAction extends ListEditorUserAction {

        private final ShowCommentUserAction showCommentAction;

        public CommentDisplayDelegatingUserAction(UIContext uiContext, FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            // Passes the outer model's listEditor as it is at this moment, which is why
            // setListEditor has to run first.
            super(ValuePerTransactionCurrencyListEditorModel.this.listEditor, UIText.DE("Kommentare anzeigen"), Symbol.DESCRIPTION_16, null);
            this.showCommentAction = new ShowCommentUserAction(uiContext, fieldKey, valueManager);

        }

        @Override
        protected void execute(ListEditorSelection selection) {
            // The selection is not used. The delegate shows the comments for the root field key it
            // was created with.
            showCommentAction.executeNow(null);
        }

        @Override
        protected void fillPopupMenu(UserActionList list, LNTableContext context) {
            super.fillPopupMenu(list, context);
        }

        @Override
        protected boolean isUsable(ListEditorSelection selection) {
            return true;
        }

        @Override
        protected boolean isVisible(boolean menuEntryAccessed) {
            return true;
        }

        @Override
        public ListEditorUserAction.Location getLocation() {
            return ListEditorUserAction.Location.POPUP;
        }

        @Override
        public @Nullable LNKeyStroke getAccelerator() {
            return LNKeyStroke.CTRL_SHIFT_SPACE;
        }
    }
}
