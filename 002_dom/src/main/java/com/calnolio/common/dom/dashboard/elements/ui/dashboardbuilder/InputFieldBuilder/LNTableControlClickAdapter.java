/*
 * Toggles a table's selection on a Ctrl-click with the primary mouse button. The press is mapped
 * to a cell from the pointer position. If that cell is already part of the selection, the
 * selection model is cleared; otherwise a one-cell selection for its row and column is passed to
 * the model.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableSelection;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class LNTableControlClickAdapter extends MouseAdapter {
    private final LNTable table;

    LNTableControlClickAdapter(LNTable table) {
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Only a primary-button press with Ctrl held is handled. Popup triggers are excluded, so a
        // context-menu press on a platform that reports the trigger on press does not change the
        // selection.
        if (e.getButton() == MouseEvent.BUTTON1 && !e.isPopupTrigger() && e.isControlDown()) {
            LNTableCell cell = table.XYToCell(e.getX(), e.getY());

            if (table.getSelectionModel().getSelection().contains(cell)) {
                //clear selection from the cell
                table.getSelectionModel().clearSelection(false);
            } else {
                //add the cell to the selections
                LNTableSelection selection = new LNTableSelection(cell.getRow(), cell.getColumn());
                table.getSelectionModel().setSelection(selection, true, false);
            }

        }
    }
}
