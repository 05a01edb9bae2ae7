package com.calnolio.common.ide.nodes.ui.visuals.control.table;

import com.calnolio.lisa.datawrapper.data.InputDataRow;

import java.util.HashMap;
import java.util.Map;

import ln.base_binding.notnull.ChangeAwareNotNullProperty;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps an InputDataRow and provides {@link NotNullProperty} instances for its columns, which are used to create
 * {@link ln.ui_node.control.grid.cellnodefactory.GridCellContent} objects for editing and rendering cell content.
 * Changes of such a property are written back into the wrapped InputDataRow.
 *
 * @see FIDataAccessListEditorColumn
 */
public class InputDataRowPropertyWrapper {

  private final InputDataRow dataRow;
  /**
   * Keyed by column index; the same property is returned until clearCache is called.
   */
  private final Map<Integer, NotNullProperty<Data>> propertyCache = new HashMap<>();


  public InputDataRowPropertyWrapper(InputDataRow inputDataRow) {
    this.dataRow = inputDataRow;
  }

  /**
   * Obtains a property for the InputDataRow for the specified column index. All properties returned may be cached.
   */
  <T extends Data> NotNullProperty<T> getProperty(int columnIndex) {
    // this cast is ok, as generics are only applied for the get method
    return (NotNullProperty<T>) propertyCache.computeIfAbsent(columnIndex, ColumnProperty::new);
  }

  /**
   * @return The wrapped InputDataRow.
   */
  public InputDataRow getInputDataRow() {
    return dataRow;
  }

  /**
   * Clears all properties that have been cached.
   */
  void clearCache() {
    // Properties obtained earlier still write into the row, but later calls create new ones that
    // read the current column values.
    propertyCache.clear();
  }

  /**
   * Implements a property for a specific column in the {@link #dataRow}.
   */
  private class ColumnProperty extends ChangeAwareNotNullProperty<Data> {

    private final int columnIndex;

    public ColumnProperty(int columnIndex) {
      // The property starts with the value read when it is created; later direct row changes are
      // not picked up.
      super(dataRow.getColumnData(columnIndex));
      this.columnIndex = columnIndex;
    }

    @Override
    protected void changed(@NotNull Data oldValue, @NotNull Data newValue) {
      // Every change of the property value is written straight into the wrapped row.
      dataRow.setObject(columnIndex, newValue);
    }
  }


}
