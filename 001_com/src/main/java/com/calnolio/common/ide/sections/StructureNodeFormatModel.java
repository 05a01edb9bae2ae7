/*
 * Base for tree-table format models of structure nodes: it keeps the IDE context so it can ask the
 * node manager whether a node is cut, and it supplies a cell formatter and a three-column width
 * store. The formatter shows IDE nodes by name and other values by toString, with no gap, symbol
 * or image. The width store holds widths for columns 0, 1 and 2 only and is handed to the
 * superclass by the constructor.
 */
package com.calnolio.common.ide.sections;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.lisa.widgets.table.AbstractColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellImage;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NodeFormatModel implementation for structure nodes.
 */
public abstract class StructureNodeFormatModel extends NodeFormatModel {
  private final IDEContext context;

  public StructureNodeFormatModel(IDEContext context, StructureNodeColumnWidthSupport widthSupport) {
    super(widthSupport);
    this.context = context;
  }

  /**
   * False for null and for anything that is not an IDENode, so callers can pass raw row values.
   */
  protected boolean isCut(@Nullable Object node) {
    return (node instanceof IDENode) && this.context.getNodeManager().isCut((IDENode)node);
  }

  public static class StructureNodeCellContentFormatter implements LNCellContentFormatter<Object> {
    @Override
    public int getGap(Object node, byte imagePlacement, UIScaleContext uiScaleContext) {
      return 0;
    }

    @Override
    public String toString(Object node) {
      // IDE nodes show their name text; null stays null rather than becoming the text "null".
      if (node instanceof IDENode) {
        return ((IDENode)node).getName().stringValue();
      } else {
        return (node != null) ? node.toString() : null;
      }
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object value) {
      return Symbol.NIL;
    }

    @Override
    public LNCellImage getImage(Object value) {
      return null;
    }

  }

  /**
   * Widths start at the constructor values and change only through setColumnWidth.
   */
  protected static class StructureNodeColumnWidthSupport extends AbstractColumnWidthSupport {
    private int column0Width;
    private int column1Width;
    private int column2Width;

    public StructureNodeColumnWidthSupport(int column0Width, int column1Width, int column2Width) {
      super();
      this.column0Width = column0Width;
      this.column1Width = column1Width;
      this.column2Width = column2Width;
    }

    @Override
    public boolean setColumnWidth(int column, int width) {
      // Valid indexes store the width and return true; any other index throws
      // IllegalArgumentException, which is caught and rethrown unchanged, so for example column 3
      // fails instead of being ignored.
      try {
        switch (column) {
        case 0:
          this.column0Width = width;
          return true;
        case 1:
          this.column1Width = width;
          return true;
        case 2:
          this.column2Width = width;
          return true;
        default:
          throw new IllegalArgumentException(String.format("snh - unknown column index <%d>", column));
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
    }

    @Override
    public int getColumnWidth(int column) {
      // Uses the same index range as setColumnWidth; an unknown index throws rather than returning
      // a default width.
      try {
        switch (column) {
        case 0:
          return this.column0Width;
        case 1:
          return this.column1Width;
        case 2:
          return this.column2Width;
        default:
          throw new IllegalArgumentException(String.format("snh - unknown column index <%d>", column));
        }
      } catch (IllegalArgumentException e) {
        throw passThrough(e);
      }
    }

    // Returns the given exception unchanged so it can be rethrown.
    private static IllegalArgumentException passThrough(IllegalArgumentException e) {
      return e;
    }
  }

}
