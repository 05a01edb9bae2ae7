/*
 * Sets the tree table root to the focused node of the current selection.
 */
package com.calnolio.common.dom.taxonomy.sections.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;

import java.awt.event.ActionEvent;

import ln.base_data.other.Symbol;

/**
 * Assignment table background context menu action that sets the root node to the selected node.
 *
 */
public class InstanceDocumentAssignmentTableAsRootUserAction extends AbstractUserAction {

    private static final long serialVersionUID = 3870942359127348132L;
    private final LNTreeTable treeTable;

    public InstanceDocumentAssignmentTableAsRootUserAction(final UIContext uiContext, final LNTreeTable treeTable) {
        super(uiContext, DE("Als Wurzel"), Symbol.FOLDER_AS_ROOT_16);

        this.treeTable = treeTable;
        setTooltip(getName());

    }

    @Override
    protected void execute(final ActionEvent ev) {

        // Any non-null focused node is taken as root, whatever its type and whether or not it has
        // children. A missing selection, focused cell or node leaves the root as it is.
        final LNTreeTableSelection selection = treeTable.getSelectionModel().getSelection();

        if (selection != null) {
            final LNTreeTableCell focusedCell = selection.getFocusedCell();
            if (focusedCell != null) {
                final Object node = focusedCell.getNode();
                if (node != null) {
                    treeTable.getModel().setRoot(node);
                }
            }
        }
    }
}
