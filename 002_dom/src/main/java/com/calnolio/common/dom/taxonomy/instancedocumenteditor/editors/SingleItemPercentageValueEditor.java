/*
 * Edits a percentage-valued concept through a detail list of percentage rows, with the inner
 * PercentageDetailModel defining the columns. create builds the default panel model the same way
 * as the single-document editor, and createListModel wraps it. The list holds an optional
 * dimension column, a text master column, an optional aggregation column and the percentage value
 * column. Drilldown changes several rules together: empty rows may be added, the master column's
 * insert check and empty-row format change, and the value column hides its editor on rows with no
 * master value. The value column also marks commented cells with a red or gray corner and returns
 * a row's comments.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.field.PercentageNumberField;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public final class SingleItemPercentageValueEditor
    extends AbstractDetailOutlineEditor<SingleItemPercentageValueEditor.PercentageDetailModel> {

  // ---------------------------------------------------------------------------
  // Static factory method
  // ---------------------------------------------------------------------------

  public static SingleItemPercentageValueEditor create(
      InstanceDocumentValueManager valueManager, FieldKey key, CubeContext cubeContext) {
    final AbstractInstanceDocumentValueEditorModel panelModel =
        AbstractInstanceDocumentValueEditorModel.createDefaultListModel(
            valueManager, key, new FieldKeySupplier(valueManager, key), cubeContext);
    return new SingleItemPercentageValueEditor(panelModel);
  }

  /**
   * Private; instances come from create.
   */
  private SingleItemPercentageValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
    super(panelModel);
  }

  // ---------------------------------------------------------------------------
  // Override AbstractDetailOutlineEditor
  // ---------------------------------------------------------------------------

  @Override
  PercentageDetailModel createListModel() {
    return new PercentageDetailModel(getPanelModel());
  }

  @Override
  boolean allowsEmptyRowAdd() {
    // Empty rows may be added only when the list has a dimension column.
    return getListModel().hasDrilldown();
  }

  final class PercentageDetailModel extends AbstractDetailOutlineListEditorModel {

    private PercentageDetailModel(AbstractInstanceDocumentValueEditorModel panelModel) {
      // Both numeric arguments are 0 here, unlike the 0 and 3 passed by
      // SingleDocumentListEditorModel.
      super(panelModel, 0, 0);
    }

    @Override
    protected void initEditorColumns() {
      final boolean hasDrilldown = hasDrilldown();
      if (hasDrilldown) {
        addColumn(new DimensionColumn(true)); // Drilldown
      }
      // The flag is the inverse of drilldown; the same instance is passed to
      // PercentageValueColumn, which reads its value per row to choose a format.
      final TextColumn masterColumn = new TextColumn(!hasDrilldown);
      addColumn(masterColumn);
      if (isReferenceOrCalculated()) {
        addColumn(new AggregationColumn());
      }
      // hasDrilldown is passed as emptyRowFormatEnabled, so the master-value check in
      // getCellFormat applies only when a dimension column exists.
      addColumn(new PercentageValueColumn(hasDrilldown, masterColumn));
    }

    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
      if (hasDrilldown()) {
        // With drilldown any non-null value may be inserted as master value; without it the base
        // rule applies.
        return value != null;
      }
      return super.isMasterColumnValueInsertable(value);
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
      if (hasDrilldown()) {
        // With drilldown, detail column 0 is the DimensionColumn, since it is added first; it is
        // asked with a null key because the empty row has no FieldKey yet.
        return getDetailColumn(0).getCellFormat(null);
      }
      return super.getCellFormatForMasterColumnInEmptyRow();
    }

    private class PercentageValueColumn implements DetailOutlineListEditorColumn {

      /**
       * Unscaled; getColumnWidth passes it through scaleContext.scaleValue before comparing.
       */
      private static final int MIN_COLUMN_WIDTH = 50;

      private final LNTableCellType cellType;
      private final LNCellFormat rightFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
      private final boolean emptyRowFormatEnabled;
      private final TextColumn masterColumn;

      private PercentageValueColumn(
          boolean emptyRowFormatEnabled, TextColumn masterColumn) {
        this.emptyRowFormatEnabled = emptyRowFormatEnabled;
        this.masterColumn = masterColumn;
        // Two more digits than the concept's decimals: with 2 decimals the editor's
        // PercentageNumber gets 4 fraction digits, while cellType is built from fractionDigits -
        // 2, which is 2 again.
        final int fractionDigits =
            InstanceDocumentEditorUtil.getDecimals(
                    PercentageDetailModel.this.getValueManager(),
                    PercentageDetailModel.this.getPanelModel().getConceptElement())
                + 2;
        // The editor starts at 0 and has no range limit, since both bounds are infinite.
        this.rightFormat.setCellEditor(
            new PercentageNumberField(
                new PercentageNumber(0L, fractionDigits, false, false),
                Double.NEGATIVE_INFINITY,
                Double.POSITIVE_INFINITY));
        this.cellType = DataType.PERCENT.getCellType(fractionDigits - 2);
      }

      @Override
      public LNCellFormat getCellFormat(FieldKey origin) {
        final LNCellFormat format;
        if (emptyRowFormatEnabled) {
          // Unlocked rows whose master column has no value get a clone of the factory format
          // instead of rightFormat, so the PercentageNumberField editor appears only once the text
          // column holds a value; locked rows keep rightFormat.
          format = masterColumn.getValue(origin) != null || isLockedRow(origin)
              ? rightFormat
              : LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        } else {
          format = rightFormat;
        }
        // The lookup passes this column's isTransactionCommentColumn(), which is false.
        InstanceDocumentCommentManager.CommentState hasComment =
            PercentageDetailModel.this
                .getValueManager()
                .comment()
                .hasCommentForDetailOutlineRow(origin, isTransactionCommentColumn());
        if (hasComment != InstanceDocumentCommentManager.CommentState.NONE) {
          // The format is cloned before the border is set so the marker does not reach
          // rightFormat, which other rows share. Border 4 gets RED_CORNER for a comment of its own
          // and GRAY_CORNER for an inherited one; any other non-NONE state returns an unmarked
          // clone.
          LNCellFormat cloned = format.cloneFormat();
          switch (hasComment) {
            case COMMENT:
              cloned.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
              break;
            case INHERIT_COMMENT:
              cloned.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER);
              break;
            default:
              break;
          }
          return cloned;
        }
        return format;
      }

      @Override
      public Object getValue(FieldKey origin) {
        // Shows the calculation value, while setValue writes the display value.
        return getValueManager().read().getCalculationValue(origin);
      }

      @Override
      public void setValue(FieldKey origin, Object value) {
        // Anything that is not a PercentageNumber, null included, is written as null.
        getValueManager().write().setDisplayValue(origin, value instanceof PercentageNumber ? (PercentageNumber) value : null);
      }

      @Override
      public LNTableCellType getCellType(FieldKey value) {
        return cellType;
      }

      @Override
      public Object getFooterValue(FieldKey fkey, InstanceDocumentValueManager valueManager) {
        // The footer reads the display value of the panel model's own field key through this
        // model's value manager, not a value derived from the rows.
        return getValueManager().read().getDisplayValue(getPanelModel().getFieldKey());
      }

      @Override
      public LNCellFormat getFooterCellFormat() {
        return CELL_FORMAT_FOOTER_VALUE;
      }

      @Override
      public int getColumnLabelCellSpanning() {
        return 1;
      }

      @Override
      @NotNull
      public UIText getColumnLabel() {
        return UIText.DE("Wert");
      }

      @Override
      public int getColumnIndexToAdjust(int columnIndex) {
        return columnIndex;
      }

      @Override
      public int getColumnWidth(int columnWidth, UIScaleContext scaleContext) {
        // Keeps the given width unless it is narrower than the scaled minimum.
        return Math.max(columnWidth, scaleContext.scaleValue(MIN_COLUMN_WIDTH));
      }

      @Override
      public boolean isCommentable() {
        return true;
      }

      @Override
      public boolean isTransactionCommentColumn() {
        return false;
      }

      @Override
      public String getComment(int row) {
        InstanceDocumentValueManager valueManager = PercentageDetailModel.this.getValueManager();

        // The table row is mapped to its list entry and then to that entry's origin FieldKey; row
        // must be a valid index into getList().
        FieldKey fieldKey =
            valueManager.getDetailOriginFieldKey(
                PercentageDetailModel.this.getList().get(row));
        return valueManager
            .comment()
            .getAllCommentsForDetailOutlineRow(fieldKey, isTransactionCommentColumn());
      }
    }

  }
}
