/*
 * Presents a cube's DOM node tree as a tree table of write-protection checkboxes. Column 0 shows
 * the node, with the cube itself as the root row labelled "Alle Eingabefelder". Column 1 is the
 * "all dimension elements" flag, and each further column maps to the dimension element at list
 * index columnIndex - 2. Reads ask the cube's write-protection support directly, while edits are
 * packed into SetWriteProtectionArgs and passed to the section model under
 * "keyWriteProtectionInformation". Column widths are stored in the optional view config under two
 * keys, one of them shared by all checkbox columns. Cell formats are static, built once in the
 * static initializer and shared by every instance.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.lisa.application.viewconfig.AppFrameViewConfig;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.table.ColumnWidthContainer;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableFormatViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.NodeHeightContainer;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingConstants;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * TreeTableModel for cube write protection.
 */
public class CubeWriteProtectionTreeTableModel extends AbstractLNTreeTableFormatViewModel {

  private static final LNCellFormat dimensionLabelFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
  private static final LNCellFormat rootLabelFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
  private static final LNCellFormat rootCellFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
  /**
   * Assigned in the static initializer as a clone of dimensionLabelFormat taken after vertical
   * drawing is switched on, so the column-1 header also draws vertically but adds a bottom border.
   */
  private static final LNCellFormat checkboxLabelFormat;
  private static final LNCellFormat firstColumnFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();
  private static final LNCellFormat checkboxColumnFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_CENTER.cloneFormat();
  private static final LNCellFormat rootCheckboxFormat;
  private static final LNCellFormat checkboxCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
  /**
   * Cloned from checkboxCellFormat after its renderer and editor are set, so root-row checkbox
   * cells edit the same way but carry a top border.
   */
  private static final LNCellFormat rootCheckboxCellFormat;
  private static final LNCellFormat nonConfigurableCellFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();

  /**
   * View-config keys for the persisted widths; every checkbox column reads and writes the second
   * key, so resizing one checkbox column resizes them all.
   */
  private static final String firstColumnWidthKey = "CubeWriteProtectionFirstColumnWidth";
  private static final String checkboxColumnWidthKey = "CubeWriteProtectionCheckboxColumnWidth";
  /**
   * Defaults are unscaled and go through the UIScaleContext when no stored width exists, while
   * stored widths are returned as they are.
   */
  private static final int defaultFirstColumnWidth = 200;
  private static final int defaultCheckboxColumnWidth = 20;

  @Nullable private final AppFrameViewConfig viewConfig;
  private final CubeElement cubeElement;

  /**
   * The list order fixes the column order: element i is shown in column i + 2, and its size drives
   * getColumnCount.
   */
  private List<DimensionElementElement> dimensionElements = new ArrayList<>();

  /**
   * Receives every checkbox edit through setWriteProtection; nothing in this class writes to the
   * cube directly.
   */
  private DOMDPSectionModel sectionModel;

  /**
   * The list is kept by reference, so the column count and column mapping follow whatever the
   * caller's list holds.
   */
  CubeWriteProtectionTreeTableModel(AppFrameViewConfig viewConfig, CubeElement cubeElement,
                                    List<DimensionElementElement> dimensionElements, DOMDPSectionModel sectionModel) {
    super(cubeElement);
    this.viewConfig = viewConfig;
    this.cubeElement = cubeElement;
    this.dimensionElements = dimensionElements;
    this.sectionModel = sectionModel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getDataItem(Object object, int columnIndex) {
    if (columnIndex == 0) {
      // Only the root row gets a fixed label; every other row returns the node itself for the
      // column-0 renderer.
      return object == cubeElement ? UIText.DE("Alle Eingabefelder") : object;
    }
    // Non-configurable nodes yield null in every checkbox column, so they show no value.
    if (CubeWriteProtectionSupport.isConfigurable((AbstractDOMNode) object)) {
      if (columnIndex == 1) {
        return cubeElement.getWriteProtectionSupport().isWriteProtected((AbstractDOMNode) object, CubeWriteProtectionSupport.ALL_DIMENSIONS_PROTECTED);
      } else {
        // For example, column 3 reads the protection flag for the dimension element at index 1.
        return cubeElement.getWriteProtectionSupport().isWriteProtected((AbstractDOMNode) object, dimensionElements.get(columnIndex - 2).getUUID());
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean setDataItem(Object object, int columnIndex, Object value) {
    if (CubeWriteProtectionSupport.isConfigurable((AbstractDOMNode) object)) {
      AbstractDOMNode node = (AbstractDOMNode) object;
      // A null value counts as unchecked.
      boolean writeProtection = (value != null) && (Boolean) value;
      Set<UUID> uuidSet;
      if (columnIndex == 1) {
        // Column 1 sends every dimension element's UUID plus the ALL_DIMENSIONS_PROTECTED marker
        // in one set; with two dimension elements the set holds three UUIDs.
        uuidSet = dimensionElements.stream().map(e->e.getUUID()).collect(Collectors.toSet());
        uuidSet.add(CubeWriteProtectionSupport.ALL_DIMENSIONS_PROTECTED);
      } else {
        // Any other column sends a single-element set holding only that column's dimension element
        // UUID.
        uuidSet = UnifiedSet.newSetWith(dimensionElements.get(columnIndex - 2).getUUID());
      }
      setWriteProtection(node, uuidSet, writeProtection);
      return true;
    }
    // Returns false for non-configurable nodes, without passing anything to the section model.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getParent(Object object) {
    assert object instanceof AbstractDOMNode;
    // The cube is treated as the root, so the upward walk stops there even if the cube's DOM node
    // has its own parent.
    return (object == cubeElement) ? null : ((AbstractDOMNode) object).getParent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getChild(Object object, int index) {
    return ((AbstractDOMNode) object).getChildren().get(index);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LNTableCellType getCellType(Object object, int columnIndex) {
    // Every column from 1 onward holds booleans; column 0 returns null and gets no special cell
    // type.
    return (columnIndex >= 1) ? LNTableCellType.BOOLEAN_CELL_TYPE : null;
  }

  @Override
  public @NotNull Symbol getSymbol(Object object) {
    // The root row has no symbol of its own and gets Symbol.NIL.
    return ((object == cubeElement) ? Symbol.NIL : ((AbstractDOMNode) object).getSymbol());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getRowHeight(Object object, boolean expanded, UIScaleContext scaleContext) {
    // Every row is a fixed 20 pixels regardless of the scale context, and both row-height setters
    // ignore their input.
    return 20;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRowHeight(Object object, int rowHeight) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setRowHeight(NodeHeightContainer[] heightContainers) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getColumnWidth(int columnIndex, UIScaleContext scaleContext) {
    // A negative index falls through to the scaled checkbox default at the end; a width read from
    // the view config is returned unscaled.
    if(columnIndex == 0) { //first column
      if (viewConfig != null) {
        Integer width = (Integer) viewConfig.getProperty(firstColumnWidthKey);
        return (width == null) ? scaleContext.scaleValue(defaultFirstColumnWidth) : width;
      }
      return scaleContext.scaleValue(defaultFirstColumnWidth);
    } else if(columnIndex > 0) {
      if (viewConfig != null) {
        Integer width = (Integer) viewConfig.getProperty(checkboxColumnWidthKey);
        return (width == null) ? scaleContext.scaleValue(defaultCheckboxColumnWidth) : width;
      }
      return scaleContext.scaleValue(defaultCheckboxColumnWidth);
    }
    return scaleContext.scaleValue(defaultCheckboxColumnWidth);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setColumnWidth(int columnIndex, int width) {
    if(columnIndex == 0) { //first column width
      if (viewConfig != null) {
        Integer currentWidth = (Integer) viewConfig.getProperty(firstColumnWidthKey);
        // Returning early on an unchanged width avoids a redundant store and a redundant
        // width-changed event.
        if (currentWidth != null && width == currentWidth.intValue()) {
          return;
        }
        // The comparison runs before the clamp, so dragging to 60 stores 100, and a later call
        // with 60 stores 100 again and fires again; without a view config the change is dropped.
        viewConfig.setProperty(firstColumnWidthKey, Math.max(100, width));
        fireTreeTableColumnWidthChanged();
      }
    }
    else if(columnIndex > 0) { //checkbox columns width
      if (viewConfig != null) {
        Integer currentWidth = (Integer) viewConfig.getProperty(checkboxColumnWidthKey);
        if (currentWidth != null && width == currentWidth.intValue()) {
          return;
        }
        // Checkbox columns are clamped to at least 20, the same as their unscaled default.
        viewConfig.setProperty(checkboxColumnWidthKey, Math.max(20, width));
        fireTreeTableColumnWidthChanged();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setColumnWidth(ColumnWidthContainer[] columnWidths) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public double getColumnAdjustingWeight(int columnIndex) {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setColumnAdjustingWeight(int columnIndex, double weight) {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LNCellFormat getRowFormat(Object object, boolean expanded) {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LNCellFormat getColumnCellFormat(int columnIndex, boolean expanded) {
    // Dimension columns from index 2 onward get no column format.
    switch(columnIndex) {
      case 0:
        return firstColumnFormat;
      case 1:
        return checkboxColumnFormat;
      default:
        return null;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LNCellFormat getCellFormat(Object object, int columnIndex, boolean expanded) {
    if (columnIndex== 0) {
      // The root's first cell uses the dark blue, top-bordered format; other rows build theirs
      // from the node's registered row format, which may be null.
      return (object == cubeElement) ? rootCellFormat : createRowFormat(object, expanded);
    }
    if (object == cubeElement) {
      return rootCheckboxCellFormat;
    }
    // Non-configurable nodes get a non-traversable format with no checkbox renderer or editor, so
    // their cells cannot be toggled.
    return CubeWriteProtectionSupport.isConfigurable((AbstractDOMNode) object) ? checkboxCellFormat : nonConfigurableCellFormat;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LNCellFormat getColumnLabelFormat(int rowIndex, int columnIndex, boolean expanded) {
    if (columnIndex == 0) {
      return rootLabelFormat;
    }
    if (columnIndex == 1) {
      return checkboxLabelFormat;
    }
    // The one static dimension label format is recoloured on each call, grey when the column's
    // dimension element is deactivated and the standard label colour otherwise, and the same
    // object is returned for every dimension column.
    dimensionLabelFormat.setForeground(dimensionElements.get(columnIndex - 2).isActivated() ? LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.getForeground() : LookAndFeel.COLOR_FOREGROUND_GREY);
    return dimensionLabelFormat;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getColumnLabelRowHeight(int rowIndex, UIScaleContext scaleContext) {
    // The header row is 200 units tall before scaling to leave room for the vertically drawn
    // labels.
    return scaleContext.scaleValue(200);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getChildCount(Object object) {
    return ((AbstractDOMNode) object).getChildren().size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getIndexOfChild(Object parent, Object child) {
    return ((AbstractDOMNode) parent).getChildren().indexOf(child);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isLeaf(Object object) {
    return ((AbstractDOMNode) object).getChildren().isEmpty();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getColumnCount() {
    return 2 + dimensionElements.size();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int getColumnLabelRowCount() {
    return 1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Object getColumnLabel(int rowIndex, int columnIndex) {
    // Labels are produced only for row index -1; any other row index gives null, and dimension
    // columns return the element object itself.
    if (rowIndex == -1) {
      if (columnIndex == 0) {
        return UIText.DE("Feld");
      } else if (columnIndex == 1) {
        return UIText.DE("Alle Dimensionselemente");
      }
      return dimensionElements.get(columnIndex - 2);
    }
    return null;
  }

  /**
   * Create a row cell format.
   *
   * @param object       Object associated with the current row.
   * @param expanded     Boolean flag that indicates whether or not the node is expanded.
   * @return             The created cell format.
   */
  private LNCellFormat createRowFormat(Object object, boolean expanded) {
    // Looks up the shared row format by the node's format ID and clones it, so marking the result
    // traversable leaves the shared format unchanged; returns null when no format is registered.
    LNTreeTableRowFormat rowFormat = Resources.getInstance().getRowFormat(((AbstractDOMNode) object).getRowFormatID());
    if (rowFormat != null) {
      LNCellFormat result = expanded ? rowFormat.getExpandedRowFormat().cloneFormat() : rowFormat.getRowFormat().cloneFormat();
      result.setTraversable(true);
      return result;
    }
    return null;
  }

  /**
   * Sets the write protection for a specific DOM node and a set of dimension values.
   *
   * @param key - DOMNode that shall be write protected
   * @param dimensionValues - set of dimension values to be used
   * @param writeProtected    - write protection flag
   */
  private void setWriteProtection(AbstractDOMNode key, Set<UUID> dimensionValues, boolean writeProtected) {
    CubeElement.SetWriteProtectionArgs args = new CubeElement.SetWriteProtectionArgs(key, dimensionValues, writeProtected);
    // The table's read path queries the cube's write-protection support, not this section model
    // key.
    sectionModel.set("keyWriteProtectionInformation", args);
  }

  static {
    rootLabelFormat.setVerticalAlignment(SwingConstants.BOTTOM);
    rootCellFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_DARK_BLUE);
    rootCellFormat.setBorderStyle(SwingConstants.TOP, LNCellBorderStyle.BLACK);

    // Order matters here: checkboxLabelFormat is cloned after vertical drawing is set and only
    // then gets its bottom border, so the bottom border stays off dimensionLabelFormat.
    dimensionLabelFormat.setDrawVertical(true);
    checkboxLabelFormat = dimensionLabelFormat.cloneFormat();
    checkboxLabelFormat.setBorderStyle(SwingConstants.BOTTOM, LNCellBorderStyle.BLACK);
    firstColumnFormat.setBorderStyle(SwingConstants.BOTTOM, LNCellBorderStyle.BLACK);
    checkboxColumnFormat.setBorderStyle(SwingConstants.BOTTOM, LNCellBorderStyle.BLACK);
    rootCheckboxFormat = checkboxColumnFormat.cloneFormat();
    rootCheckboxFormat.setBorderStyle(SwingConstants.TOP, LNCellBorderStyle.BLACK);

    // A single checkbox instance supplies the renderer and acts as the editor for every checkbox
    // cell; the root variant is cloned only after both are set.
    LNCheckBox checkBox = new LNCheckBox();
    checkboxCellFormat.setCellRenderer(checkBox.getCellRenderer());
    checkboxCellFormat.setCellEditor(checkBox);
    rootCheckboxCellFormat = checkboxCellFormat.cloneFormat();
    rootCheckboxCellFormat.setBorderStyle(SwingConstants.TOP, LNCellBorderStyle.BLACK);
  }

}
