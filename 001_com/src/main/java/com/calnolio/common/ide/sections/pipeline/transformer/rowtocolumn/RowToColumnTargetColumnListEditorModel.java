/*
 * Backs the target column table, where each row maps one key value to a new output column that has
 * an identifier, a name, a data type and an invert flag. New rows are created only from a master
 * value that is a Data, and the section model's current node becomes their owner. Key handling
 * depends on state shared through the section model: the base column list under
 * "rowToColumnBaseColumnList" and the input metadata under "transformerInputMetaData". The first
 * base column's input type decides how keys are formatted and converted. Identifier and name edits
 * are refused when any row already holds the value, and the invert column is hidden unless some
 * row has a numeric type.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.rowtocolumn;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn.RowToColumnBaseColumnContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn.RowToColumnTargetColumnContainer;
import com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn.RowToColumnTransformerNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.widgets.IDEReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataTypeColumn;
import com.calnolio.common.ide.widgets.listeditormodel.column.DefaultDataValueColumn;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.field.datafield.DataFieldUtil;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

/**
 * The list editor model for target columns.
 */
public class RowToColumnTargetColumnListEditorModel extends AbstractIDEListEditorModel<RowToColumnTargetColumnContainer> {
  /**
   * Constructor.
   *
   * @param context
   *          The IDE context.
   * @param sectionModel
   *          The dp section model.
   */
  public RowToColumnTargetColumnListEditorModel(final IDEContext context, final IDEDPSectionModel sectionModel) {
    // InvertValueColumn must stay last, because getColumnCount hides it by dropping the final
    // column.
    super(context, sectionModel, "rowToColumnTargetColumnList", 0,
        new TargetKeyValueColumn(context, sectionModel), // key
        new TargetColumnIdentifierColumn(context, sectionModel), // identifier
        new TargetColumnNameColumn(context, sectionModel), // name
        new DefaultDataTypeColumn(context, sectionModel.getCurrentNode(), IDEReferenceCellEditor.ReferenceType.STATIC_DATA_TYPE), // data type
        new InvertValueColumn(context) 
    );
  }

  @Override
  public int getColumnCount() {
    // Counts all five columns, then decides whether the last one is visible.
    int columnCount = super.getColumnCount();
    // The invert column stays visible as soon as one row resolves to a numeric type. For example,
    // rows typed as text and date give 4 columns, and adding one numeric row gives 5. An empty
    // list also gives 4.
    for (final RowToColumnTargetColumnContainer col : getList()) {
      UserDefinedDataType udt = col.getDataTypeBuilder().getUserDefinedDataType(getIDEContext().getExternalAccessManager().getNodeResolver());
      // A type counts as numeric when its NIL value is NumericData, the same test
      // InvertValueColumn uses.
      if (udt.NIL() instanceof NumericData) {
        return columnCount;
      }
    }
    
    // don't show the invert value column since no target data type is numeric
    return columnCount-1;
  }
  
  @Override
  public boolean isMasterColumnValueInsertable(final Object masterColumnValue) {
    // Only Data values can start a row, and createNewRowObject relies on this when it casts the
    // master value.
    return masterColumnValue instanceof Data;
  }

  public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
    // An empty row uses the same format as filled key cells, so a new key is entered in the first
    // base column's type.
    return buildKeyCellFormat(getIDEContext(), getDPSectionModel());
  }

  @Override
  protected RowToColumnTargetColumnContainer createNewRowObject(final int modelIndex, final Object masterColumnValue) {
    // The current node is cast to RowToColumnTransformerNode, so this model must only be used
    // while such a node is selected.
    return new RowToColumnTargetColumnContainer((RowToColumnTransformerNode) getDPSectionModel().getCurrentNode(), (Data) masterColumnValue);
  }

  @Override
  protected RowToColumnTargetColumnContainer createCopy(final RowToColumnTargetColumnContainer object) {
    return new RowToColumnTargetColumnContainer(object);
  }

  /**
   * Returns a cell format for the key column.<br/>
   * This is using the data type of the first base column.
   *
   * @param context
   *          The IDE context.
   * @param sectionModel
   *          The section model.
   * @return The cell format, or <code>null</code> if the name of the first base column is {@link Name#NIL}.
   */
  private static LNCellFormat buildKeyCellFormat(final IDEContext context, final IDEDPSectionModel sectionModel) {
    // Only the first base column is used, so the base list must hold at least one row.
    final List<RowToColumnBaseColumnContainer> baseColumns = (List<RowToColumnBaseColumnContainer>) sectionModel.get("rowToColumnBaseColumnList");
    final Name baseColumnName = baseColumns.get(0).getColumnName();
    // An unchosen first base column yields null, which leaves the key cell without a type-specific
    // format.
    if (baseColumnName.isNIL()) {
      return null;
    }

    final ColumnMetaData inputColumnMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
    // The builder is resolved to a concrete type through the node resolver, and the data-field
    // factory then picks the matching format.
    final DataType firstDataType = inputColumnMetaData.getDataTypeBuilder(baseColumnName).getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
    return DataFieldCellFormatFactory.getCellFormat(context, firstDataType);
  }

  /**
   * The key value column.
   */
  private static class TargetKeyValueColumn implements Column<RowToColumnTargetColumnContainer> {
    private final IDEContext context;
    private final IDEDPSectionModel sectionModel;

    private TargetKeyValueColumn(final IDEContext context, final IDEDPSectionModel sectionModel) {
      this.context = context;
      this.sectionModel = sectionModel;
    }

    @Override
    public Object getValue(final RowToColumnTargetColumnContainer object, final int columnIndex) {
      return object.getKeyValue();
    }

    @Override
    public boolean updateRowObject(final RowToColumnTargetColumnContainer object, final Object cellEditorValue,
        final int columnIndex) {
      // Key edits are refused while the first base column is unset, because there is no type to
      // convert them to.
      final List<RowToColumnBaseColumnContainer> baseColumns = (List<RowToColumnBaseColumnContainer>) sectionModel.get("rowToColumnBaseColumnList");
      final Name firstBaseColumnName = baseColumns.get(0).getColumnName();
      if (firstBaseColumnName.isNIL()) {
        return false;
      }

      final ColumnMetaData inputColumnMetaData = (ColumnMetaData) sectionModel.get("transformerInputMetaData");
      final UserDefinedDataType firstDataType = inputColumnMetaData.getDataTypeBuilder(firstBaseColumnName)
          .getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
      // The typed value is passed through the first base column's type before it is stored, so
      // keys stay in that column's type.
      object.setKeyValue(firstDataType.accept((Data) cellEditorValue));
      return true;
    }

    @Override
    public LNCellFormat getCellFormat(final RowToColumnTargetColumnContainer object) {
      // The format is rebuilt on every call, so it follows later changes to the first base column.
      return buildKeyCellFormat(context, sectionModel);
    }

    @Override
    public Data getColumnLabel(final int columnIndex) {
      return UIText.DE("Schl\u00fcssel");
    }

    @Override
    public LNTableCellType getCellType(final RowToColumnTargetColumnContainer object) {
      return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
  }

  /**
   * The column identifier.
   */
  private static class TargetColumnIdentifierColumn extends DefaultDataValueColumn<RowToColumnTargetColumnContainer, Identifier> {
    private final IDEDPSectionModel sectionModel;

    public TargetColumnIdentifierColumn(final IDEContext context, final IDEDPSectionModel sectionModel) {
      super(context, Identifier.TYPE, RowToColumnTargetColumnContainer::getColumnIdentifier,
          RowToColumnTargetColumnContainer::setColumnIdentifier, ci -> UIText.DE("Bezeichner"));
      this.sectionModel = sectionModel;
    }

    @Override
    public boolean updateRowObject(final RowToColumnTargetColumnContainer object, final Object cellEditorValue, final int columnIndex) {
      // The editor value is converted to an Identifier and compared with every row, including the
      // row being edited. With rows "A" and "B", typing "B" into row A is refused. Typing "A" into
      // row A also matches and is refused, which leaves the row unchanged.
      final boolean identifierExists = getTargetRows().stream().anyMatch(r -> r.getColumnIdentifier()
          .equals(DataFieldUtil.convertToData(UserDefinedDataType.valueOf(Identifier.TYPE), cellEditorValue)));
      // The setter passed to the superclass runs only when no row matched.
      return !identifierExists && super.updateRowObject(object, cellEditorValue, columnIndex);
    }


    private List<RowToColumnTargetColumnContainer> getTargetRows() {
      return (List<RowToColumnTargetColumnContainer>) sectionModel.get("rowToColumnTargetColumnList");
    }
    
  }

  private static class TargetColumnNameColumn implements Column<RowToColumnTargetColumnContainer> {
    private final LNCellFormat cellFormat;
    private final IDEDPSectionModel sectionModel;

    private TargetColumnNameColumn(final IDEContext context, final IDEDPSectionModel sectionModel) {
      cellFormat = DataFieldCellFormatFactory.getCellFormat(context, Name.TYPE);
      this.sectionModel = sectionModel;
    }

    @Override
    public Object getValue(final RowToColumnTargetColumnContainer object, final int columnIndex) {
      return object.getColumnName();
    }

    @Override
    public boolean updateRowObject(final RowToColumnTargetColumnContainer object, final Object cellEditorValue, final int columnIndex) {
      // The editor value is converted to a Name before any comparison.
      final Name name = (Name) DataFieldUtil.convertToData(UserDefinedDataType.valueOf(Name.TYPE), cellEditorValue);
      // An unchanged name is not reported as a change, and this check runs before the duplicate
      // check.
      if (object.getColumnName().equals(name)) {
        return false; 
      }
      
      // Any row already using the name blocks the edit. For example, with names "X" and "Y",
      // renaming "X" to "Y" returns false and leaves "X" in place.
      final boolean columnNameExists = getTargetRows().stream().anyMatch(r -> r.getColumnName().equals(name));
      if (columnNameExists){
        return false;
      }
      
      object.setColumnName(name);
      return true;
    }

    @Override
    public LNCellFormat getCellFormat(final RowToColumnTargetColumnContainer object) {
      return cellFormat;
    }

    @Override
    public Data getColumnLabel(final int columnIndex) {
      return UIText.DE("Name");
    }

    @Override
    public LNTableCellType getCellType(final RowToColumnTargetColumnContainer object) {
      return DataFieldCellFormatFactory.getCellType(Name.TYPE);
    }

    private List<RowToColumnTargetColumnContainer> getTargetRows() {
      return (List<RowToColumnTargetColumnContainer>) sectionModel.get("rowToColumnTargetColumnList");
    }
    
  }


  /**
   * The invert value column.
   */
  private static class InvertValueColumn implements Column<RowToColumnTargetColumnContainer> {
    /**
     * Shared by all instances and used for rows whose type is not numeric.
     */
    private static final LNCellFormat defaultCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat invertedCellFormat;
    private final IDEContext context;
    
    private InvertValueColumn(final IDEContext context) {
      this.context = context;
      // The checkbox format comes from the data-field format for Bool.
      invertedCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Bool.TYPE).cloneFormat();
    }

    @Override
    public Object getValue(final RowToColumnTargetColumnContainer object, final int columnIndex) {
      UserDefinedDataType udt = object.getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver());
      // Numeric rows show their flag, and other rows get null, which leaves the cell blank.
      if (udt.NIL() instanceof NumericData) {
        return object.isInvertValue();
      }
      
      return null;
    }

    @Override
    public boolean updateRowObject(final RowToColumnTargetColumnContainer object, final Object cellEditorValue, final int columnIndex) {
      Bool boolValue;
      // Input is normalised to a Bool. Data is converted through Bool.TYPE, a Java Boolean is
      // wrapped, and anything else becomes FALSE.
      if (cellEditorValue instanceof Data) {
        boolValue = (Bool) Bool.TYPE.convert((Data) cellEditorValue);
      } else if (cellEditorValue instanceof Boolean) {
        boolValue = Bool.valueOf((Boolean) cellEditorValue);
      } else {
        boolValue = Bool.FALSE;
      }

      // A NIL result also becomes FALSE, so clearing the cell means the value is not inverted.
      if (boolValue.isNIL()) {
        boolValue = Bool.FALSE;
      }

      // An unchanged flag returns false, so no change is reported.
      if (object.isInvertValue().equals(boolValue)) {
        return false;
      }

      object.setInvertValue(boolValue);
      return true;
    }

    @Override
    public LNCellFormat getCellFormat(final RowToColumnTargetColumnContainer object) {
      // Numeric rows get the Bool cell format, and other rows get the plain format.
      if (object.getDataTypeBuilder().getUserDefinedDataType(context.getExternalAccessManager().getNodeResolver()).NIL() instanceof NumericData) {
        return invertedCellFormat;
      } 
      
      return defaultCellFormat;
    }

    @Override
    public Data getColumnLabel(final int columnIndex) {
      return UIText.DE("Wert * -1");
    }

    @Override
    public LNTableCellType getCellType(final RowToColumnTargetColumnContainer object) {
      return LNTableCellType.BOOLEAN_CELL_TYPE;
    }
  }

}
