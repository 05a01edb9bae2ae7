/*
 * Moves the tree table's view root up one level. It acts only when the model is a view model whose
 * view root differs from the model root.
 */
package com.calnolio.common.dom.taxonomy.sections.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableModel;

import java.awt.event.ActionEvent;

import ln.base_data.other.Symbol;

/**
 * TreeTable background context menu action that sets the root node of the tree table 1 level above the existing one.
 *
 */
public class FolderUpUserAction extends AbstractUserAction {

    private static final long serialVersionUID = 1263493759915779697L;

    private final LNTreeTable treeTable;

    public FolderUpUserAction(final UIContext uiContext, final LNTreeTable treeTable) {
        super(uiContext, DE("Eine Ebene höher"), Symbol.FOLDER_UP_16);
        this.treeTable = treeTable;
        setTooltip(getName());
    }

    @Override
    protected void execute(final ActionEvent ev) {
        final LNTreeTableModel model = treeTable.getModel();
        if (model instanceof AbstractLNTreeTableViewModel
                && !((AbstractLNTreeTableViewModel)model).isModelRootEqualsViewRoot()) {
            model.folderUp(1);
        }
    }

    /**
     * @return the {@link LNTreeTable}
     */
    protected LNTreeTable getTreeTable() {
        return treeTable;
    }
}
