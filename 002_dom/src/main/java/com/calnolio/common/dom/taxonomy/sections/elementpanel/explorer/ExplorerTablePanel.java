/*
 * Installs one ExplorerTreeTableModel as the tree table's data and control model, alongside a
 * format model built on it, and keeps the external value editor holder in step with the focused
 * cell. Each selection change calls refreshValueEditor. It captures the focused cell right away
 * and, on the event queue, pushes that cell's editor and its write-protection flag to the holder.
 * The editorShown flag decides between null and the no-details panel when a cell has no editor.
 * activate and deactivate go to the model, and deactivate also drops any update still queued.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.dashboard.widgets.helper.focus.OriginalConceptElementFocusHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeTablePanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionEvent;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import org.jetbrains.annotations.Nullable;

final class ExplorerTablePanel extends AbstractCubeTablePanel {

    private static final long serialVersionUID = -8666323020721536357L;

    private final ExplorerTreeTableModel treeModel;
    private final ExplorerCellFormatModel formatModel;
    /**
     * Set once any editor has been created and never reset here. After that, cells without an
     * editor show the no-details panel instead of null.
     */
    private boolean editorShown;
    /**
     * Read by queued refresh tasks, which do nothing once this is true.
     */
    private boolean deactivated;

    public ExplorerTablePanel(OriginalConceptElementFocusHelper focusHelper, CubeContext context, ValueEditorHolder valueEditorHolder) {
        super(valueEditorHolder, context);

        treeModel = new ExplorerTreeTableModel(focusHelper, context, getTreeTable());
        formatModel = new ExplorerCellFormatModel(context, treeModel);

        initGUI();
        // Shows the editor for whatever is focused at construction, using the models created
        // above.
        refreshValueEditor();
    }

    void activate() {
        treeModel.activate();
    }

    void deactivate() {
        treeModel.deactivate();
        deactivated = true;
    }

    @Override
    protected void initTreeTable(LNTreeTable treeTable) {
        super.initTreeTable(treeTable);
        treeTable.setModel(treeModel);
        treeTable.setControlModel(treeModel);
        treeTable.setFormatModel(formatModel);
    }

    @Override
    protected Object createValueEditor(Object node, int viewColumn) {
        final Object editor = treeModel.createValueEditor(node, viewColumn, editorShown);
        // This OR keeps the flag set. For example, if cell A yields an editor, the flag becomes
        // true; if cell B then yields null, the flag stays true and valueEditorFor returns the
        // no-details panel.
        editorShown |= editor != null;
        return editor;
    }

    @Override
    protected LNTreeTableSelectionListener createTreeTableSelectionListener() {
        return selectionListener;
    }

    private final LNTreeTableSelectionListener selectionListener = new LNTreeTableSelectionListener() {
        @Override
        public void selectionWillChange(LNTreeTableSelectionEvent e) throws SelectionVetoException {
        }

        @Override
        public void selectionChanged(LNTreeTableSelectionEvent e) {
            refreshValueEditor();
        }
    };

    private Object valueEditorFor(@Nullable LNTreeTableCell focusedCell) {
        if (focusedCell == null) {
            // With nothing focused, the holder is cleared (null) until an editor has appeared
            // once, and gets the no-details panel after that.
            return editorShown ? getNoDetailsPanel() : null;
        }

        // This call can set editorShown, so it must run before the check below.
        final Object editor = createValueEditor(focusedCell.getNode(), focusedCell.getColumn());
        return editorShown && editor == null ? getNoDetailsPanel() : editor;
    }

    private void refreshValueEditor() {
        final LNTreeTableCell focusedCell = focusedCell();
        // The cell and the node are read now, so the queued task uses the selection from the
        // moment of the change. With no focus, the node passed on is null.
        final Object focusedNode = focusedCell == null ? null : focusedCell.getTreePath().getLastPathComponent();
        LNSwingUtilities.invokeLater(() -> {
            // ignore update requests that arrive after deactivation
            if (deactivated) {
                return;
            }
            getValueEditorHolder().setValueEditor(valueEditorFor(focusedCell), treeModel.isFieldWriteProtected(focusedNode));
        });
    }

    private LNTreeTableCell focusedCell() {
        final LNTreeTableSelection selection = getTreeTable().getSelectionModel().getSelection();
        // A null selection gives a null cell, which valueEditorFor handles.
        return selection == null ? null : selection.getFocusedCell();
    }

}
