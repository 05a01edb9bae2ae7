/*
 * Base for list-editor columns whose cells hold placeholder-capable data. Each column instance
 * keeps one cell format, with an editor and a content formatter bound to the given context, and
 * returns it for every row. Edited values reach the subclass only when they are
 * PlaceholderCapableDataProperty instances.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.util.PlaceholderCapableDataProperty;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

public abstract class AbstractPlaceholderCapableDataColumn<T extends ComplexProperty> implements Column<T> {
  /**
   * Each instance works on its own clone of the factory format, and the constructor then gives
   * that clone the editor and the formatter.
   */
  private LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

  public AbstractPlaceholderCapableDataColumn(IDEContext context) {
    this.cellFormat.setCellEditor(new PlaceholderCapableDataCellEditor(context));
    this.cellFormat.setCellContentFormatter(new PlaceholderCapableDataCellEditor.CellContentFormatter(context.getExternalAccessManager().getNodeResolver()));
  }

  @Override
  public boolean updateRowObject(T rowObject, Object newValue, int modelColumn) {
    // Any other value, null included, is rejected with false and the row object is left unchanged.
    if (newValue instanceof PlaceholderCapableDataProperty) {
      return updatePlaceholderProperty(rowObject, (PlaceholderCapableDataProperty) newValue, modelColumn);
    }
    return false;
  }

  @Override
  public LNCellFormat getCellFormat(T object) {
    return this.cellFormat;
  }

  @Override
  public LNTableCellType getCellType(T object) {
    return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
  }

  /**
   * Subclasses write the new value into the row object; the returned flag becomes the result of
   * updateRowObject.
   */
  protected abstract boolean updatePlaceholderProperty(T rowObject, PlaceholderCapableDataProperty newValue, int modelColumn);
}
