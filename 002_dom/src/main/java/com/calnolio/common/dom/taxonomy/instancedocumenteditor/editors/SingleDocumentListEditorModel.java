/*
 * Defines the columns of the detail list that the single-document value editor shows, one row per
 * detail entry keyed by a FieldKey. initEditorColumns adds the columns once, in display order, and
 * picks the optional ones from three flags: debit/credit look and feel of the concept, drilldown,
 * and whether the value is a reference or calculated. Each inner column reads and writes its cell
 * through the value manager's read() and write() views for the row's FieldKey. Most of the columns
 * defined here fall back to a plain traversable format when the row has no reconciliation ID or is
 * locked, so only unlocked rows that have an ID get the column's own format.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.field.DayField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.time.point.Date;

import org.jetbrains.annotations.NotNull;

public class SingleDocumentListEditorModel extends AbstractDetailOutlineListEditorModel {

  /**
   * Package-private, so instances come from SingleDocumentValueEditor.createListModel; the numeric
   * arguments go to the base constructor unchanged.
   */
  SingleDocumentListEditorModel(AbstractInstanceDocumentValueEditorModel listEditorModel) {
    super(listEditorModel, 0, 3);
  }

  @Override
  protected void initEditorColumns() {
    // Read once from the concept's debit/credit configuration; it decides whether both
    // debit/credit columns, the transaction one and the reconciliation-row one, are added.
    final boolean plusMinusMode =
        ((AbstractInstanceDocumentValueEditorModel) getPanelModel()).getConceptElement()
            .getDebitCreditConf().isDebitCreditLookAndFeel();
    // The reconciliation ID column must stay first: SingleDocumentValueEditor.navigateTo reads
    // column 0 of each row and compares it with a document ID.
    addColumn(new ReconciliationIdColumn()); // Abstimm-ID
    addColumn(new AccountCodeColumn(false));
    addColumn(new AccountNameColumn());
    // Computed once; it both adds the dimension column and is handed to the three
    // reconciliation-aware columns as their priorEditableColumns argument.
    final boolean hasDrilldown = hasDrilldown();
    if (hasDrilldown) {
      addColumn(new DimensionColumn(false)); // Drilldown
    }
    // Example of the resulting layout: with no flags set there are 8 columns (ID, code, name,
    // currency, transaction value, value, date, text); with drilldown and plus-minus mode but no
    // reference there are 11, adding dimension and both debit/credit columns.
    addColumn(new CenteredReconciliationColumn(hasDrilldown, false));
    addColumn(new TransactionValueColumn());
    if (plusMinusMode) {
      addColumn(new TransactionDebitCreditColumn());
    }
    if (isReferenceOrCalculated()) {
      addColumn(new AggregationColumn());
    }
    addColumn(new RightReconciliationColumn(hasDrilldown, true));
    if (plusMinusMode) {
      addColumn(new CenteredReconciliationRowColumn(hasDrilldown));
    }
    addColumn(new DateColumn());
    addColumn(new DetailTextColumn());
  }

  /**
   * Editable string column holding the row's reconciliation ID; its footer carries the label of
   * the sum row.
   */
  private class ReconciliationIdColumn implements DetailOutlineListEditorColumn {

    @Override
    @NotNull
    public UIText getColumnLabel() {
      return UIText.DE("Abstimm-ID");
    }

    @Override
    public int getColumnLabelCellSpanning() {
      return 1;
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey fieldKey) {
      // Only locked rows lose the editor; rows without an ID still get leftCellFormat so an ID can
      // be entered.
      return isLockedRow(fieldKey) ? NO_CELL_EDITOR_CELL_FORMAT : leftCellFormat;
    }

    @Override
    public Object getValue(FieldKey origin) {
      return getValueManager().read().getDetailReconciliationID(origin);
    }

    @Override
    public void setValue(FieldKey origin, Object value) {
      // The value is cast to String and wrapped with Name.safeValueOf before it is stored; any
      // other type throws ClassCastException.
      String reconciliationID = (String) value;
      getValueManager().write().setDetailReconciliationID(origin, Name.safeValueOf(reconciliationID));
    }

    @Override
    public LNTableCellType getCellType(FieldKey value) {
      return LNTableCellType.STRING_CELL_TYPE;
    }

    @Override
    public Object getFooterValue(FieldKey fkey, InstanceDocumentValueManager valueManager) {
      return UIText.DE("Summe");
    }

    @Override
    public LNCellFormat getFooterCellFormat() {
      return CELL_FORMAT_FOOTER_MAIN;
    }

    @Override
    public int getColumnIndexToAdjust(final int columnIndex) {
      return columnIndex;
    }

    @Override
    public int getColumnWidth(final int columnWidth, final UIScaleContext scaleContext) {
      return columnWidth;
    }
  }

  private final class CenteredReconciliationColumn extends TransactionCurrencyColumn {

    private CenteredReconciliationColumn(final boolean priorEditableColumns,
        final boolean showTitleCurrency) {
      super(priorEditableColumns, showTitleCurrency);
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey origin) {
      // The parent format is computed for every row but returned only for unlocked rows with a
      // non-NIL ID.
      final LNCellFormat cellFormat = super.getCellFormat(origin);
      // Stelle ein zentriertes Format dar (reconciliationID==NIL oder gesperrte Zeile)
      Name detailReconciliationID = getValueManager().read().getDetailReconciliationID(origin);
      // Null and NIL both count as no ID; cloneFormat is called on the factory format each time
      // instead of returning the factory format itself.
      return detailReconciliationID == null || detailReconciliationID.isNIL()
          || isLockedRow(origin)
              ? LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat()
              : cellFormat;
    }
  }

  /**
   * Same rule as the centered column, but on top of ValueColumn and falling back to a
   * right-aligned format.
   */
  private final class RightReconciliationColumn extends ValueColumn {

    private RightReconciliationColumn(final boolean priorEditableColumns,
        final boolean showTitleCurrency) {
      super(priorEditableColumns, showTitleCurrency);
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey origin) {
      super.getCellFormat(origin);
      // Stelle ein right-aligned Format dar (reconciliationID==NIL oder gesperrte Zeile)
      Name detailReconciliationID =
          getValueManager().read().getDetailReconciliationID(origin);
      return detailReconciliationID == null || detailReconciliationID.isNIL()
          || isLockedRow(origin)
              ? LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat()
              : super.getCellFormat(origin);
    }
  }

  /**
   * Same rule again for the debit/credit column, falling back to a centered format.
   */
  private final class CenteredReconciliationRowColumn extends DebitCreditColumn {

    private CenteredReconciliationRowColumn(final boolean priorEditableColumns) {
      super(priorEditableColumns);
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey origin) {
      super.getCellFormat(origin);
      // Stelle ein zentriertes Format dar (reconciliationID==NIL oder gesperrte Zeile)
      Name detailReconciliationID = getValueManager().read().getDetailReconciliationID(origin);
      return detailReconciliationID == null || detailReconciliationID.isNIL()
          || isLockedRow(origin)
              ? LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat()
              : super.getCellFormat(origin);
    }
  }

  private final class DateColumn implements DetailOutlineListEditorColumn {

    /**
     * Built once per column instance and handed to every row that qualifies for the date editor.
     */
    private final LNCellFormat dateFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    private DateColumn() {
      // The DayField editor is attached here, so only rows that get dateFormat get a date editor.
      dateFormat.setCellEditor(new DayField());
    }

    @Override
    @NotNull
    public UIText getColumnLabel() {
      return UIText.DE("Datum");
    }

    @Override
    public int getColumnLabelCellSpanning() {
      return 1;
    }

    @Override
    public LNCellFormat getCellFormat(FieldKey origin) {
      Name detailReconciliationID =
          getValueManager().read().getDetailReconciliationID(origin);
      // Rows without an ID, or locked rows, get a clone of the factory's left format instead of
      // dateFormat, so the DayField editor is offered only on unlocked rows with a reconciliation
      // ID.
      return detailReconciliationID == null || detailReconciliationID.isNIL()
          || isLockedRow(origin)
              ? LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat()
              : dateFormat;
    }

    @Override
    public Object getValue(FieldKey origin) {
      return getValueManager().read().getDetailDate(origin);
    }

    @Override
    public void setValue(FieldKey origin, Object value) {
      // A cleared cell (null) is stored as Date.NIL, not null; any other value must be a Date or
      // the cast throws.
      getValueManager().write().setDetailDate(origin, value == null ? Date.NIL : (Date) value);
    }

    @Override
    public LNTableCellType getCellType(FieldKey value) {
      return DataType.DATE.getCellType(0);
    }

    @Override
    public Object getFooterValue(FieldKey fkey, InstanceDocumentValueManager valueManager) {
      // Dates have no footer total, so the footer cell stays empty.
      return null;
    }

    @Override
    public LNCellFormat getFooterCellFormat() {
      return CELL_FORMAT_FOOTER_MAIN;
    }

    @Override
    public int getColumnIndexToAdjust(final int columnIndex) {
      return columnIndex;
    }

    @Override
    public int getColumnWidth(final int columnWidth, final UIScaleContext scaleContext) {
      return columnWidth;
    }
  }

  private class DetailTextColumn implements DetailOutlineListEditorColumn {

    @Override
    public LNCellFormat getCellFormat(FieldKey origin) {
      // Stelle ein leftAligned Format dar (reconciliationID==NIL oder gesperrte Zeile)
      Name detailReconciliationID = getValueManager().read().getDetailReconciliationID(origin);
      // Same ID and lock rule as the date column, keeping leftCellFormat for unlocked rows that
      // have an ID.
      return detailReconciliationID == null || detailReconciliationID.isNIL()
          || isLockedRow(origin)
              ? LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat()
              : leftCellFormat;
    }

    @Override
    public Object getValue(FieldKey origin) {
      return getValueManager().read().getDetailText(origin);
    }

    @Override
    public void setValue(FieldKey origin, Object value) {
      // The string is stored as is; a null value stays null.
      getValueManager().write().setDetailText(origin, (String) value);
    }

    @Override
    public LNTableCellType getCellType(FieldKey value) {
      return LNTableCellType.STRING_CELL_TYPE;
    }

    @Override
    public Object getFooterValue(FieldKey fkey, InstanceDocumentValueManager valueManager) {
      return null;
    }

    @Override
    public LNCellFormat getFooterCellFormat() {
      return CELL_FORMAT_FOOTER_MAIN;
    }

    @Override
    public int getColumnLabelCellSpanning() {
      return 1;
    }

    @Override
    @NotNull
    public UIText getColumnLabel() {
      return UIText.DE("Text");
    }

    @Override
    public int getColumnIndexToAdjust(final int columnIndex) {
      return columnIndex;
    }

    @Override
    public int getColumnWidth(final int columnWidth, final UIScaleContext scaleContext) {
      return columnWidth;
    }
  }
}
