/*
 * Perspective panel that shows the action history as a tree table filling the whole form. The
 * constructor only builds the layout; initIDEPerspective must run before refresh or getUIContext,
 * because it stores the context and binds the table to the context's action history tree model.
 * refresh asks that model for a total reset of the table.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class IDELocalHistoryPerspective extends FormPanel implements IDEPerspective {

    private final LNTreeTable treeTable = new LNTreeTable();
    private IDEContext context;

    public IDELocalHistoryPerspective() {
        super(true);
        this.buildLayout();
        // The root is hidden so the history nodes beneath it show as top-level rows.
        treeTable.setRootVisible(false);

    }

    @Override
    public void initIDEPerspective(IDEContext context) {
        this.context = context;
        treeTable.setModel(context.getModelManager().getActionHistoryTreeModel());
        // The same model serves as both data model and control model.
        treeTable.setControlModel(context.getModelManager().getActionHistoryTreeModel());
        treeTable.setFormatModel(new NodeFormatModel());
        treeTable.setColumnWidthResizingMode(2);

        refresh();
    }

    @Override
    public void refresh() {
        context.getModelManager().getActionHistoryTreeModel().fireTreeTableTotalReset();
    }

    @Override
    public LNPanel getComponent() {
        return this;
    }

    @Override
    @NotNull
    public Data getPerspectiveTitle() {
        return (Data) UIText.DE("Historie");
    }

    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        // Default shortcut is Ctrl+H.
        return Collections.singletonList(LNKeyStroke.create(KeyEvent.VK_H, InputEvent.CTRL_MASK));
    }

    @Override
    public String getShowActionID() {
        return "SHOW_HISTORY";
    }

    @Override
    public UIContext getUIContext() {
        return this.context;
    }

    private void buildLayout() {
        final FormLayout layout = this.getFormLayout();
        // A single cell at column 0, row 0; marking that column and row to fill lets the table
        // take all spare space.
        layout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }


}
