/*
 * Backs a three-column table of the transformer's base columns: a read-only key, an input column
 * the user picks, and that input column's data type. The model cannot add rows, so the rows come
 * from the node, and the only edit it applies is the choice of column name. The name and data type
 * columns both read the input column metadata from the section model under
 * "transformerInputMetaData", so that entry must be present whenever cells are read or edited. The
 * name is stored as a Name but shown and edited as the input column's Identifier, and a NIL name
 * means no column is chosen.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.rowtocolumn;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn.RowToColumnBaseColumnContainer;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.AbstractDataTypeColumn;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * The list editor model for base columns.
 */
public class RowToColumnBaseColumnListEditorModel extends AbstractIDEListEditorModel<RowToColumnBaseColumnContainer> {
  /**
   * Constructor.
   *
   * @param context
   *          The IDE context.
   * @param sectionModel
   *          The dp section model.
   * @param baseColumnCellFormat
   *          The cell format of the column name column.
   */
  public RowToColumnBaseColumnListEditorModel(final IDEContext context, final IDEDPSectionModel sectionModel, final LNCellFormat baseColumnCellFormat) {
    // "rowToColumnBaseColumnList" is the section-model key for this row list, and the target
    // column model reads the same key to find the first base column. The argument order fixes the
    // display order: key, column, data type.
    super(context, sectionModel, "rowToColumnBaseColumnList", 0,
        new BaseColumnKeyColumn(),
        new BaseColumnNameColumn(baseColumnCellFormat, sectionModel),
        new BaseDataTypeColumn(context, sectionModel)
    );
  }

  @Override
  protected RowToColumnBaseColumnContainer createNewRowObject(final int modelIndex, final Object masterColumnValue) {
    // Adding is refused outright, which matches the tab turning off add and remove for this
    // editor.
    throw new UnsupportedOperationException("no add allowed");
  }

  @Override
  protected RowToColumnBaseColumnContainer createCopy(final RowToColumnBaseColumnContainer object) {
    // Copies are built through the container's copy constructor.
    return new RowToColumnBaseColumnContainer(object);
  }

  /**
   * A plain left-aligned traversable format, unlike the target model, which takes its empty-row
   * format from the first base column's type.
   */
  public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
    return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT;
  }

  /**
   * The key column.
   */
  private static class BaseColumnKeyColumn implements Column<RowToColumnBaseColumnContainer> {
    @Override
    public Object getValue(final RowToColumnBaseColumnContainer object, final int columnIndex) {
      // The key is shown by its displayable name, and updateRowObject returns false, so the cell
      // cannot be changed.
      return object.getBaseColumnKey().getDisplayableName();
    }

    @Override
    public boolean updateRowObject(final RowToColumnBaseColumnContainer object, final Object cellEditorValue,
        final int columnIndex) {
      return false;
    }

    @Override
    public LNCellFormat getCellFormat(final RowToColumnBaseColumnContainer object) {
      // A fresh clone on each call keeps callers from altering the shared factory format.
      return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    }

    @Override
    public Data getColumnLabel(final int columnIndex) {
      // The key column has no header text.
      return Text.NIL;
    }

    @Override
    public LNTableCellType getCellType(final RowToColumnBaseColumnContainer object) {
      return LNTableCellType.STRING_CELL_TYPE;
    }
  }

  /**
   * The column name.
   */
  private static class BaseColumnNameColumn implements Column<RowToColumnBaseColumnContainer> {
    private final LNCellFormat cellFormat;
    private final IDEDPSectionModel sectionModel;

    private BaseColumnNameColumn(final LNCellFormat cellFormat, final IDEDPSectionModel sectionModel) {
      this.cellFormat = cellFormat;
      this.sectionModel = sectionModel;
    }

    @Override
    public Object getValue(final RowToColumnBaseColumnContainer object, final int columnIndex) {
      Name name = object.getColumnName();
      // A NIL name maps straight to Identifier.NIL without a metadata lookup, so an unchosen
      // column shows an empty cell.
      return name.isNIL() ? Identifier.NIL : getInputMetaData().getColumnIdentifier(name);
    }

    @Override
    public boolean updateRowObject(final RowToColumnBaseColumnContainer object, final Object cellEditorValue,
        final int columnIndex) {
      final ColumnMetaData inputMetaData = getInputMetaData();
      Name name;
      // Only an Identifier known to the input metadata resolves to a name. Null, any other type,
      // or an unknown identifier all fall back to Name.NIL, so an invalid entry clears the choice
      // instead of being rejected.
      if (cellEditorValue instanceof Identifier && inputMetaData.containsColumn((Identifier) cellEditorValue)) {
        name = inputMetaData.getColumnName((Identifier) cellEditorValue);
      } else {
        name = Name.NIL;
      }
      // A NIL name is always stored and reported as a change. A resolved name is stored only if
      // the metadata also contains it under that name.
      if (inputMetaData.containsColumn(name) || name.isNIL()) {
        object.setColumnName(name);
        return true;
      }
      return false;
    }

    @Override
    public LNCellFormat getCellFormat(final RowToColumnBaseColumnContainer object) {
      return cellFormat;
    }

    @Override
    public Data getColumnLabel(final int columnIndex) {
      return UIText.DE("Spalte");
    }

    @Override
    public LNTableCellType getCellType(final RowToColumnBaseColumnContainer object) {
      return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }

    private ColumnMetaData getInputMetaData() {
      // The metadata is fetched on every call, so cells follow the section model's current input
      // rather than a copy taken at construction.
      return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
    }
  }

  /**
   * The column data type.
   */
  private static class BaseDataTypeColumn extends AbstractDataTypeColumn<RowToColumnBaseColumnContainer> {
    private final IDEDPSectionModel sectionModel;

    private BaseDataTypeColumn(final IDEContext context, final IDEDPSectionModel sectionModel) {
      super(context);
      this.sectionModel = sectionModel;
    }

    @Override
    public Object getValue(final RowToColumnBaseColumnContainer object, final int columnIndex) {
      // With no column chosen there is no type to show, and null leaves the cell blank.
      if (object.getColumnName().isNIL()) {
        return null;
      }
      final ColumnMetaData inputMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
      // The type comes from the input column's builder and is not stored on the row. This class
      // adds no edit handling, so edit behaviour is whatever AbstractDataTypeColumn provides.
      return inputMetaData.getDataTypeBuilder(object.getColumnName());
    }

    @Override
    public LNTableCellType getCellType(final RowToColumnBaseColumnContainer object) {
      return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
  }
  
}
