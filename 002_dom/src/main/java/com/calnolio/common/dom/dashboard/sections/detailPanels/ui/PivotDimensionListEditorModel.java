/*
 * List-editor model for the dimensions of a pivot table. It has two rows, labelled as rows and
 * columns, and one value column. Each cell holds a TableValueElement, read through the pivot
 * table's edit controller under keyDimensionList. Cells are edited with a tree-selection cell
 * editor limited to the current root's variable folders. An edit is written back by storing the
 * whole list in the section model.
 */
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.dashboard.elements.ui.PivotTableElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class PivotDimensionListEditorModel extends AbstractListEditorModel<TableValueElement> {
  private final LNCellFormat dimensionCellFormat;
  private final PivotTableElement pivotTable;
  private final DOMUIContext context;
  private final DOMDPSectionModel model;


  public PivotDimensionListEditorModel(DOMUIContext context,
                                       DOMDPSectionModel model,
                                       PivotTableElement pivotTable) {
    super(1);
    this.context = context;
    this.model = model;
    this.pivotTable = pivotTable;
    // Works on a copy of the shared format, so that setting a cell editor does not change the
    // factory's format.
    this.dimensionCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    // The current root must be an AbstractUIRootNode for this cast to succeed.
    final AbstractUIRootNode root = (AbstractUIRootNode)context.getCurrentDOMSection().getCurrentDOMRoot();
    this.dimensionCellFormat.setCellEditor(
        DOMTreeSelectionField.createCellEditor(
            AbstractValueElementValidator.createForScriptTableElement(model),
            root.getVariableRootFolderElements()));

    setRowLabelColumnCount(1);
  }

  @Override
  public LNCellFormat getCellFormat(int row, int column) {
    // Every cell, whatever its row or column, uses the same selection editor format.
    return this.dimensionCellFormat;
  }

  @Override
  protected List<TableValueElement> getList() {
    return (List)pivotTable.getEditController().getValue(context, "keyDimensionList");
  }

  @Override
  public void insertRow(int index, Object obj) {
    throw new UnsupportedOperationException("snh - not implemented yet: insertRow");
  }

  @Override
  public Object getValue(int row, int column) {
    return getList().get(row);
  }

  /**
   * Replaces the element in the list from the controller and stores the whole list under the model
   * key. It then fires a change so the editor redraws. The column index is ignored.
   */
  @Override
  public void setValue(int row, int column, Object value) {
    final List<TableValueElement> list = getList();
    list.set(row, (TableValueElement)value);

    model.set("keyDimensionList", list);

    fireModelChanged();
  }

  @NotNull
  @Override
  public Data getRowLabel(int row, int column) {
    // Only rows 0 and 1 have labels, and any other row index throws.
    if (row == 0) {
      return (Data)UIText.DE("Zeilen");
    } else if (row == 1) {
      return (Data)UIText.DE("Spalten");
    }

    throw new IllegalStateException("snh: there are only two rows allowed!");
  }

  @Override
  public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
    return null;
  }

  @NotNull
  @Override
  public Data getColumnLabel(int row, int column) {
    // Only row 1 gets a column label. Every other row gets Text.NIL.
    if (row == 1) {
      return (Data)UIText.DE("Tabelle (DE:Darstellung)");
    }

    return (Data)Text.NIL;
  }

  @Override
  public int getColumnCount() {
    return 1;
  }
}
