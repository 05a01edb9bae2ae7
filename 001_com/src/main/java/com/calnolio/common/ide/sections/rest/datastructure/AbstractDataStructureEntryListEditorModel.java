package com.calnolio.common.ide.sections.rest.datastructure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.datastructure.columns.NameColumn;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.text.Name;

/**
 * A list editor model to edit {@link IDEDataStructureEntry} objects.
 *
 * <p>This model provides a name cell format and cell type for the master column in the empty row.</p>
 *
 * @param <T> the type of the managed {@link IDEDataStructureEntry}
 */
public abstract class AbstractDataStructureEntryListEditorModel<T extends IDEDataStructureEntry<?>>
    extends AbstractIDEListEditorModel<T> {

  private final LNCellFormat emptyRowCellFormat;

  @SafeVarargs
  protected AbstractDataStructureEntryListEditorModel(IDEContext context,
                                                      IDEDPSectionModel model,
                                                      String propertyKey,
                                                      Column<T> nameColumn,
                                                      Column<T>... parameters) {
    // The 0 is passed through unchanged to the base model together with the name column and the
    // other columns.
    super(context, model, propertyKey, 0, nameColumn, parameters);
    // Built once per model and reused for every empty-row request rather than fetched each time.
    emptyRowCellFormat = DataFieldCellFormatFactory.getCellFormat(context, Name.TYPE);

  }

  @Override
  public boolean isMasterColumnValueInsertable(Object masterColumnValue) {
    // An entry may only be inserted under a name that converts to a non-NIL Name, so empty or
    // unconvertible input adds no row.
    Name name = NameColumn.convertToName(masterColumnValue);
    return !name.isNIL();
  }

  public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
    return emptyRowCellFormat;
  }

  @Override
  public LNTableCellType getCellTypeForMasterColumnInEmptyRow() {
    return DataFieldCellFormatFactory.getCellType(Name.TYPE);
  }

  /**
   * The label of the second column spans two cells.
   */
  @Override
  public int getColumnLabelCellSpanning(int modelColumn, int indexInLabel) {
    // Column 1 spans two label cells; every other column spans one.
    return modelColumn == 1 ? 2 : 1;
  }

}
