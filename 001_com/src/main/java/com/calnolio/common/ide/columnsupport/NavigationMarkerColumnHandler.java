/*
 * Supplies the cell value and tooltip for the explorer tree column that shows navigation markers.
 * The IDE panel's marker number for a node is looked up in a table of ten marker symbols, and the
 * tooltip shows the same number in German text.
 */
package com.calnolio.common.ide.columnsupport;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Data handler for the explorer tree's navigation marker column.
 */
class NavigationMarkerColumnHandler extends AbstractColumnDataHandler {

  /**
   * Filled once by the static block with keys 0 to 9 and not written anywhere else in this class.
   */
  private static final Map<Integer, Symbol> markerSymbols = new HashMap<>();

  static {
    markerSymbols.put(0, Symbol.MARKER_0);
    markerSymbols.put(1, Symbol.MARKER_1);
    markerSymbols.put(2, Symbol.MARKER_2);
    markerSymbols.put(3, Symbol.MARKER_3);
    markerSymbols.put(4, Symbol.MARKER_4);
    markerSymbols.put(5, Symbol.MARKER_5);
    markerSymbols.put(6, Symbol.MARKER_6);
    markerSymbols.put(7, Symbol.MARKER_7);
    markerSymbols.put(8, Symbol.MARKER_8);
    markerSymbols.put(9, Symbol.MARKER_9);
  }

  /**
   * Creates a new navigation marker column handler.
   *
   * @param columnKeys the column keys
   */
  NavigationMarkerColumnHandler(DefaultExplorerColumnManager.ColumnKeys columnKeys) {
    super(columnKeys);
  }

  @Override
  public Object getDataItem(IDEContext context, IDENode item) {
    int marker = context.getIDEPanel().getNavigationMarker(item);
    // Numbers outside 0 to 9 return null, including the -1 that getTooltip treats as "no marker",
    // so such nodes get no symbol.
    return markerSymbols.getOrDefault(marker, null);
  }

  @Override
  @NotNull
  public Data getTooltip(IDEContext context, IDENode item) {
    // A null item or a marker of -1 returns Text.NIL, which keeps the @NotNull contract. For
    // example, marker 3 gives the text "Schnellzugriff: 3", with %1 replaced by the number.
    if (item != null && context.getIDEPanel().getNavigationMarker(item) != -1) {
      return UIText.textDE("Schnellzugriff: %1").param("%1", context.getIDEPanel().getNavigationMarker(item)).build();
    } else {
      return Text.NIL;
    }
  }

}
