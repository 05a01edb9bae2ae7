/*
 * Presents a ScriptTable obtained from a DataProvider as a read-only observable list whose
 * elements are the values in the primary-key column, read live from the table on each access. The
 * constructor resolves the indexes of the symbol, display-name and primary-key columns and then
 * snapshots the current values into cachedRows. While activated, a DataProvider listener handles
 * each change: it re-resolves the columns, diffs the previous snapshot against a fresh one with
 * ListDiffer, and forwards each difference to the registered change listeners. Only after that
 * does it replace the snapshot. The symbol and display-name columns feed getVisual and getText.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.property;

import com.calnolio.base.collection.iterate.ObjectIterator;
import com.calnolio.binding.collection.list.ListChange;
import com.calnolio.binding.collection.list.ListChangeListener;
import com.calnolio.binding.collection.list.ListCollectionChangeListener;
import com.calnolio.binding.collection.list.R_ObservableList;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.modeling.table.ColumnDefinition;
import ln.base_data.modeling.table.TableDefinition;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;
import ln.ui_node.Activatable;
import ln.ui_visual.Visual;
import ln.ui_visual.control.ControlFactory;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements a list of the primary key values of the rows of a ScriptTable.
 */
public class R_ObservableScriptTableBasedList<T extends Data> implements R_ObservableList<T>, Activatable {

  private final ScriptTable table;
  private final DataProvider dataProvider;
  private final DashboardDataKey dataKey;
  private final Set<ListChangeListener<T>> changeListeners = new HashSet<>();

  // store the index of those columns that are relevant in this internal implementation
  private int primaryKeyColumn;
  /**
   * Like displayNameColumn, this is -1 when no column carries the hint, which makes getVisual or
   * getText skip the row lookup.
   */
  private int symbolColumn;
  private int displayNameColumn;

  /**
   * Holds the primary-key values as of the last refresh; it is the "old" side of the next diff,
   * and only refreshCache writes it.
   */
  private final List<T> cachedRows = new ArrayList<>();



  public R_ObservableScriptTableBasedList(DataProvider dataProvider, DashboardDataKey dataKey) {
    this.dataProvider = dataProvider;
    this.dataKey = dataKey;
    // The table must be a ScriptTable, or this cast throws a ClassCastException.
    this.table = (ScriptTable) dataProvider.getTable(dataKey);
    updateSymbolColumn();
    updateDisplayNameColumn();
    updatePrimaryKeyColumn();
    // Must run after the column lookups because rowAt reads primaryKeyColumn.
    refreshCache();
  }



  @Override
  public void activate() {
    // Change notifications arrive only between activate and deactivate; without activate,
    // cachedRows is never refreshed.
    this.dataProvider.addDataProviderListener(dataKey, listener);
  }

  @Override
  public void deactivate() {
    this.dataProvider.removeDataProviderListener(dataKey, listener);
  }

  /**
   * Returns the PK value of the row at the specified position.
   */
  @Override
  @NotNull
  public T get(int index) {
    // Throws IndexOutOfBoundsException for a negative index or an index greater than or equal to
    // the row count.
    checkIndex(index);
    return rowAt(index);
  }

  @Override
  public boolean contains(@Nullable T data) {
    return indexOf(data) >= 0;
  }

  @Override
  public int indexOf(@Nullable T data) {
    int rowCount = rowCount();
    // A linear scan in which the first match wins, so a duplicated key value yields its lowest row
    // index; the result is -1 when nothing matches.
    for (int i = 0; i < rowCount; i++) {
      T v = rowAt(i);
      if (Util.equals(data, v)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public int size() {
    return rowCount();
  }

  /**
   * Listeners notified before a change are not supported.
   */
  @Override
  public R_ObservableList<T> onBeforeChange(ListChangeListener<T> listener) {
    throw new UnsupportedOperationException();
  }

  /**
   * @see #onBeforeChange(ListChangeListener)
   */
  @Override
  public R_ObservableList<T> onAfterChange(ListChangeListener<T> listener) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addChangeListener(@NotNull ListChangeListener<T> listener) {
    // Registering the same listener twice fails instead of being ignored, just as removing an
    // unknown listener does.
    if (changeListeners.contains(listener)) {
      throw new IllegalArgumentException("snh: listener already registered!");
    }
    changeListeners.add(listener);
  }

  @Override
  public void removeChangeListener(@NotNull ListChangeListener<T> listener) {
    if (!changeListeners.contains(listener)) {
      throw new IllegalArgumentException("snh: listener unknown!");
    }
    changeListeners.remove(listener);
  }

  @NotNull
  @Override
  public ObjectIterator<T> iterator() {

    // Iterates the table's current rows, not cachedRows, and reads primaryKeyColumn at each next
    // call.
    Iterator<MutableInputDataRow> iterator = table.getRowList().iterator();

    return new ObjectIterator<T>() {
      @Override
      public boolean hasNext() {
        return iterator.hasNext();
      }

      @Override
      public T next() {
        if (!iterator.hasNext()) {
          throw new NoSuchElementException();
        }
        MutableInputDataRow next = iterator.next();
        return (T) next.getColumnData(primaryKeyColumn);
      }
    };
  }

  /**
   * Collection change listeners (the other listener type at the moment) not yet supported.
   */
  @Override
  public void addCollectionListener(ListCollectionChangeListener<T> t) {
    throw new UnsupportedOperationException("addCollectionChangeListener not implemented");
  }

  /**
   * Collection change listeners (the other listener type at the moment) not yet supported.
   */
  @Override
  public void removeCollectionListener(ListCollectionChangeListener<T> t) {
    throw new UnsupportedOperationException("removeCollectionChangeListener not implemented");
  }

  /**
   * Returns an image of the symbol of the row containing the specified element, if any; otherwise null.
   */
  @Override
  public @Nullable Visual getVisual(T data) {
    if (symbolColumn >= 0) {
      int rowIndex = indexOf(data);
      if (rowIndex >= 0) {
        // The symbol column's data is cast to Symbol; a NIL symbol gives no image, so the method
        // returns null.
        final Symbol dataSymbol = (Symbol) table.getRow(rowIndex).getColumnData(symbolColumn);
        if (!dataSymbol.isNIL()) {
          return ControlFactory.createImage(dataSymbol);
        }
      }

    }
    return null;
  }

  /**
   * Returns the text representation of the specified data value.
   * The text is taken from the display name column of the matching row, if any; otherwise the string value of the data is used.
   */
  @Override
  public Text getText(T data) {
    if (displayNameColumn >= 0) {
      int rowIndex = indexOf(data);
      if (rowIndex >= 0) {
        Data dataDisplayname = table.getRow(rowIndex).getColumnData(displayNameColumn);
        // Falls back to String.valueOf(data) when there is no display-name column or no matching
        // row, or when the cell is NIL or not UnicodeData. For example, a null data value gives
        // the text "null".
        if (!dataDisplayname.isNIL() && dataDisplayname instanceof UnicodeData) {
          return Text.valueOf(((UnicodeData) dataDisplayname).stringValue());
        }
      }
    }

    return Text.valueOf(String.valueOf(data));
  }


  /**
   * @return The index of the first column with the specified hint.
   */
  public int getColumnIndex(ColumnDefinition.Hint hint) {
    TableDefinition tableDefinition = table.getTableDefinition();

    int columnCount = tableDefinition.getColumnCount();
    // The lowest matching column index wins; the result is -1 when no column has the hint.
    for (int i = 0; i < columnCount; i++) {
      ColumnDefinition columnDefinition = tableDefinition.getColumnDefinition(i);
      if (columnDefinition.getHint() == hint) {
        return i;
      }
    }
    return -1;
  }

  private void refreshCache() {
    this.cachedRows.clear();
    this.cachedRows.addAll(snapshotRows());
  }

  private List<T> snapshotRows() {
    List<T> retval = new ArrayList<>();
    // The row count is read once, before the loop.
    for (int i = 0, rowCount = rowCount(); i < rowCount; i++) {
      retval.add(rowAt(i));
    }
    return retval;
  }

  private final DataProvider.DataProviderListener listener = new DataProvider.DataProviderListener() {

    /**
     * This implementation does not care about the key, as we handle a single table! If the underlying data source
     * has multiple tables, that might be an issue.
     */
    @Override
    public void valuesChanged(@Nullable Object key, Object value) {
      // Column indexes are refreshed first so that the fresh snapshot taken in notifyListeners
      // reads the current primary-key column.
      updateDisplayNameColumn();
      updateSymbolColumn();
      updatePrimaryKeyColumn();

      // Must precede refreshCache: the diff compares the previous snapshot with the table's
      // current state, and refreshing first would leave nothing to report.
      notifyListeners();
      refreshCache();
    }

    private void notifyListeners() {
      // ListDiffer copies both lists in its constructor and reports synchronously, so the diff is
      // complete before valuesChanged calls refreshCache.
      new ListDiffer<T>(cachedRows, snapshotRows()).compare(new ListDiffer.DiffListener<T>() {
        @Override
        public void notify(ListDiffer.ChangeType type, int indexInOld, int indexInNew, T oldItem, T newItem) {
          ListChange change;
          // Each ListDiffer change maps one-to-one to a ListChange, and the indices pass through
          // unchanged. ADDED carries an old index of -1 and REMOVED carries a new index of -1.
          switch (type) {
            case ADDED:
              change = ListChange.ADDED;
              break;
            case REMOVED:
              change = ListChange.REMOVED;
              break;
            case REPLACED:
              change = ListChange.REPLACED;
              break;
            case MOVED:
              change = ListChange.MOVED;
              break;
            default:
              throw new UnsupportedOperationException("snh");
          }

          // Every registered listener receives every change, in HashSet iteration order.
          for (ListChangeListener<T> listener : changeListeners) {
            listener.change(R_ObservableScriptTableBasedList.this, change, indexInOld, indexInNew, oldItem, newItem);
          }

        }
      });
    }
  };

  private void updateSymbolColumn() {
    this.symbolColumn = getColumnIndex(ColumnDefinition.Hint.SYMBOL);
  }

  private void updateDisplayNameColumn() {
    this.displayNameColumn = getColumnIndex(ColumnDefinition.Hint.DISPLAY_NAME);
  }

  private void updatePrimaryKeyColumn() {
    TableDefinition tableDefinition = table.getTableDefinition();

    int columnCount = tableDefinition.getColumnCount();
    // For example, with columns name, id (marked primary key) and symbol, primaryKeyColumn becomes
    // 1; if no column is marked, it stays 0.
    primaryKeyColumn = 0; // by default, use the first column as primary key
    for (int i = 0; i < columnCount; i++) {
      ColumnDefinition columnDefinition = tableDefinition.getColumnDefinition(i);
      if (columnDefinition.isPrimaryKey()) {
        primaryKeyColumn = i;
        break;
      }
    }
  }

  private void checkIndex(int index) {
    // The valid range is 0 to rowCount() - 1, so on an empty table every index is rejected.
    if (index >= 0 && index < rowCount()) {
      return;
    }
    throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + rowCount());
  }

  private int rowCount() {
    return table.getRowCount();
  }

  private T rowAt(int index) {
    // Unchecked cast: the element type T is trusted to match the column's data.
    return (T) table.getRow(index).getColumnData(primaryKeyColumn);
  }

}
