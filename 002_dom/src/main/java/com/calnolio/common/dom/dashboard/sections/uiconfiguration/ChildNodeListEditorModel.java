/*
 * Table model for a list editor that shows the child nodes kept in the section model under
 * "keyChildren" and lets the user pick one of them as "keyNodeToFill". Column 0 is a checkbox and
 * column 1 is the node itself. Neither the list nor the selection is cached: every read goes back
 * to the section model, so the table shows whatever other code stored there. Ticking a box writes
 * that row's node into "keyNodeToFill" and unticking writes null. The model change that follows
 * makes every checkbox re-read, so at most one row appears ticked.
 */
package com.calnolio.common.dom.dashboard.sections.uiconfiguration;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

class ChildNodeListEditorModel extends AbstractListEditorModel<AbstractDOMNode> {
    private static final LNTableCellType checkboxCellType = new LNTableCellType("checkbox");
    private static final LNTableCellType componentCellType = new LNTableCellType("component");

    private static final int CHECKBOX_COLUMN = 0;
    private static final int COMPONENT_COLUMN = 1;

    private final LNCellFormat checkboxCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final LNCellFormat componentCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    private final DOMDPSectionModel sectionModel;
    
    @NotNull
    private Data columnLabel = (Data) Text.NIL;

    ChildNodeListEditorModel(DOMDPSectionModel sectionModel) {
        super(CHECKBOX_COLUMN, 2, checkboxCellType);
        this.sectionModel = sectionModel;
        // A single checkbox widget supplies the renderer and also acts as the editor, and every
        // checkbox cell of this model shares it.
        LNCheckBox checkBox = new LNCheckBox();
        this.checkboxCellFormat.setCellRenderer(checkBox.getCellRenderer());
        this.checkboxCellFormat.setCellEditor(checkBox);
        this.checkboxCellFormat.setHorizontalAlignment(3);
    }

    @Override
    public void insertRow(int rowIndex, Object data) {
        // Rows come only from the section model's list, so inserting through the table always
        // throws.
        throw new UnsupportedOperationException("snh - not implemented yet: insertRow");
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case CHECKBOX_COLUMN:
                // indexOf returns -1 when the node is null or not in the list, so then no row is
                // ticked; with duplicates only the first occurrence is ticked. Example: children
                // [A, B, C] and keyNodeToFill B give true only for row 1.
                AbstractDOMNode keyNodeToFill = (AbstractDOMNode) this.sectionModel.get("keyNodeToFill");
                return rowIndex == getList().indexOf(keyNodeToFill);
            case COMPONENT_COLUMN:
                return getList().get(rowIndex);
            default:
                throw new UnsupportedOperationException("snh - unknown column index: " + columnIndex);
        }
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object value) {
        switch (columnIndex) {
            case CHECKBOX_COLUMN:
                Object setKeyNodeTo = null;
                // The value must be a non-null Boolean; both true and false reach the set below,
                // false with null.
                if ((Boolean) value) {
                    // selected -> this row's node becomes the node to fill
                    setKeyNodeTo = getValue(rowIndex, COMPONENT_COLUMN);
                }
                // Storing null clears the selection. Firing the change is what unticks the
                // previously selected row, since getValue derives every tick from this single
                // entry.
                sectionModel.set("keyNodeToFill",setKeyNodeTo);
                fireModelChanged();
                break;
            // The component column cannot be edited here, so setting it throws just as for an
            // unknown column.
            default:
                throw new UnsupportedOperationException("snh - unknown column index: " + columnIndex);
        }
    }

    @Override
    public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case CHECKBOX_COLUMN:
                return checkboxCellFormat;
            case COMPONENT_COLUMN:
                return componentCellFormat;
            default:
                throw new UnsupportedOperationException("snh - unknown column index: " + columnIndex);
        }
    }

    @Override
    public LNTableCellType getCellType(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case CHECKBOX_COLUMN:
                return checkboxCellType;
            case COMPONENT_COLUMN:
                return componentCellType;
            default:
                throw new UnsupportedOperationException("snh - unknown column index: " + columnIndex);
        }
    }

    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return checkboxCellFormat;
    }

    @Override
    public int getColumnLabelCellSpanning(int rowIndex, int columnIndex) {
        // The single column label spans both columns.
        return 2;
    }

    @NotNull
    @Override
    public Data getColumnLabel(int row, int column) {
        return columnLabel;
    }

    public void setColumnLabel(@NotNull Data columnLabel) {
        this.columnLabel = columnLabel;
        fireModelChanged();
    }

    @SuppressWarnings("unchecked")
    protected List<AbstractDOMNode> getList() {
        List<AbstractDOMNode> children = (List) sectionModel.get("keyChildren");
        // Without this fallback a missing entry would make indexOf and get fail on null.
        if (children == null) {
            // empty list - just to be sure instead of null
            return Collections.emptyList();
        } else {
            return children;
        }
    }
}
