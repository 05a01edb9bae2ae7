/*
 * Table model for the base columns of a row-to-column transform, where each row pairs a base
 * column key with the input column chosen for it, and the row set is fixed. Column 0 shows the
 * key's display name. Column 1 shows the chosen input column name and is edited through a combo
 * box editor supplied from outside with setColumnCellEditor. Column 2 shows the data type that the
 * model's "inputData" metadata gives for that name. A typed name is matched to a combo item
 * ignoring case before it is stored, and then a full model change is fired so the data type column
 * refreshes.
 */
package com.calnolio.common.dom.script.sections.pipeline.transformers.rowtocolumntransformer;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.transformers.rowtocolumntransformer.RowToColumnBaseColumnContainer;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

class BaseColumnListModel extends AbstractPanelModelListEditorModel<RowToColumnBaseColumnContainer> {

  /**
   * Each instance holds its own format and cell editor; setColumnCellEditor changes only this
   * instance.
   */
  private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
  private final DOMDPSectionModel model;

  BaseColumnListModel(DOMDPSectionModel model) {
    super(model, 0, 3, LNTableCellType.NO_COPY_PASTE_SUPPORTED, "baseColumns", new String[]{});
    this.model = model;
  }

  /**
   * Together with isRowRemovable and insertRow this keeps the row set fixed: no new master values,
   * no removals and no insertions.
   */
  @Override public boolean isMasterColumnValueInsertable(final Object masterColValue) {
    return false;
  }

  @Override public boolean isRowRemovable(final int rowIndex) {
    return false;
  }

  @Override
  public void insertRow(final int index, final Object entry) {
    throw new UnsupportedOperationException("cannot insert rows!");
  }

  @Override
  public Object getValue(final int row, final int col) {
    final RowToColumnBaseColumnContainer c = (RowToColumnBaseColumnContainer)getList().get(row);
    switch (col) {
      case 0: {
        return c.getBaseColumnKey().getDisplayableName();
      }
      case 1: {
        return c.getColumnName();
      }
      case 2: {
        // With no column chosen there is no type. Otherwise the type is looked up in the current
        // "inputData" on every read, so it follows changes to the input format.
        if (c.getColumnName() == null) {
          return null;
        }
        return getInputMetaData().getDataTypeBuilder(c.getColumnName());
      }
      default: {
        throw new IllegalArgumentException("invalid column index: " + col);
      }
    }
  }

  @Override public void setValue(final int row, final int col, final Object value) {
    final RowToColumnBaseColumnContainer c = (RowToColumnBaseColumnContainer)getList().get(row);
    switch (col) {
      case 1: {
        // Stores the combo box spelling of the matching item. Example: "AMOUNT" with an item
        // "Amount" stores "Amount". If nothing matches or no editor is set, null is stored, which
        // clears the row's choice. fireModelChanged refreshes the whole table, including the data
        // type derived in column 2.
        c.setColumnName(findMatchingItem(String.valueOf(value)));
        fireModelChanged();
        break;
      }
      case 0:
      case 2: {
        // Columns 0 and 2 are derived and read-only, so an edit reaching them raises an error
        // instead of being ignored.
        throw new UnsupportedOperationException("snh: column '" + col + "' is not editable!");
      }
      default: {
        throw new IllegalArgumentException("invalid column index: " + col);
      }
    }
  }

  @Override public LNCellFormat getCellFormat(final int row, final int col) {
    switch(col) {
      case 0: {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      }
      case 1: {
        // Column 1 returns this instance's format itself instead of a clone, so its combo box
        // editor is used.
        return cellFormat;
      }
      case 2: {
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
      }
      default: {
        throw new IllegalArgumentException("invalid column index: " + col);
      }
    }
  }

  @Override public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
    return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
  }

  /**
   * Column 0 gets no copy and paste support, while columns 1 and 2 are string cells.
   */
  @Override public LNTableCellType getCellType(final int row, final int col) {
    switch(col) {
      case 0: {
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
      }
      case 1:
      case 2: {
        return LNTableCellType.STRING_CELL_TYPE;
      }
      default: {
        throw new IllegalArgumentException("invalid column index: " + col);
      }
    }
  }

  @Override @NotNull public Data getColumnLabel(final int colNo, final int colCount) {
    switch(colNo) {
      case 0: {
        return Text.NIL;
      }
      case 1: {
        return UIText.DE("Spalte");
      }
      case 2: {
        return UIText.DE("Datentyp");
      }
      default: {
        throw new IllegalArgumentException("invalid column index: " + colNo);
      }
    }
  }

  /**
   * Must be given a ListSelectionField before column 1 is edited. findMatchingItem casts the
   * editor to that type and returns null while no editor is set.
   */
  void setColumnCellEditor(final LNCellEditor cellEditor) {
    cellFormat.setCellEditor(cellEditor);
  }

  private String findMatchingItem(final String o) {
    final ListSelectionField cellEditor = (ListSelectionField)cellFormat.getCellEditor();
    if (cellEditor == null) {
      return null;
    }
    final LNComboBoxModel comboBoxModel = cellEditor.getLNComboBoxModel();
    // Scans the items in combo order, and the first match ignoring case wins, so of two items that
    // differ only by case the earlier one is stored.
    for (int i = 0; i < comboBoxModel.getSize(); i++) {
      final String element = (String)comboBoxModel.getElementAt(i);
      if (element.equalsIgnoreCase(o)) {
        return element;
      }
    }
    return null;
  }

  /**
   * Read anew on each call, and the key must hold ColumnMetaData.
   */
  private ColumnMetaData getInputMetaData() {
    return (ColumnMetaData)model.get("inputData");
  }
}
