/*
 * Base panel for a cube's tree table view that owns a cube context and a holder panel showing the
 * table's toolbar. Subclasses call createToolBarPanel to build one group of folder-up, as-root,
 * expand, print and search buttons, plus any extras from addAdditionalToToolBarGroup, and place
 * the returned holder in their layout. The holder listens to its toolbar and rebuilds its button
 * row whenever that toolbar changes. kill disposes the context before the subclass's own cleanup
 * in doKill.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.taxonomy.sections.useractions.AsRootUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.DOMNodeParentChildTranslator;
import com.calnolio.common.dom.taxonomy.sections.useractions.FolderUpUserAction;
import com.calnolio.common.dom.taxonomy.sections.useractions.InstanceDocumentEditorValuePerAccountEntryUserActionButton;
import com.calnolio.lisa.applicationframe.toolbar.ToolBar;
import com.calnolio.lisa.applicationframe.toolbar.ToolBarGroup;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;

import java.awt.Component;
import java.util.Map;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * A super class for panels representing a cube.
 */
public abstract class AbstractCubePanel extends InnerFormPanel implements Usable.Callback {
    private static final long serialVersionUID = -4383407168764834989L;

    /**
     * A single holder is reused by every createToolBarPanel call, and each call replaces the
     * toolbar it shows.
     */
    private final ToolBarHolderPanel toolBarHolder = new ToolBarHolderPanel();
    private final CubeContext cubeContext;

    protected AbstractCubePanel(CubeContext cubeContext) {
        this.cubeContext = cubeContext;
    }

    @Override
    public boolean shouldSetUsable(Usable usable, boolean enabled) {
        // Buttons follow the table contents rather than the requested state: they are usable
        // exactly when the table has rows. Any other component keeps the requested state.
        if (usable instanceof LNButton) {
            return !isTableEmpty();
        } else {
            return enabled;
        }
    }

    protected abstract boolean isTableEmpty();

    public void setToolBarButtonsUsable(boolean usable) {
        // Visits the holder's direct children, which are the components of every toolbar group
        // added in toolBarChanged.
        for (Component cmp : toolBarHolder.getComponents()) {
            if (cmp instanceof LNButton) {
                ((LNButton) cmp).setUsable(usable);
            }
            // Add/remove entry buttons take their usability from getAddOrRemove and ignore the
            // argument. If such a button is also an LNButton, this second call overrides the
            // first.
            if (cmp instanceof InstanceDocumentEditorValuePerAccountEntryUserActionButton) {
                InstanceDocumentEditorValuePerAccountEntryUserActionButton userActionButton
                        = (InstanceDocumentEditorValuePerAccountEntryUserActionButton) cmp;
                userActionButton.setUsable(userActionButton.getAddOrRemove());
            }
        }
    }

    public final void kill() {
        // The context is killed before the subclass cleanup runs.
        cubeContext.kill();
        doKill();
    }

    protected abstract void doKill();

    public CubeContext getContext() {
        return cubeContext;
    }

    protected abstract void navigateTo(UUID elementID, DefaultDOMDashboardTargetPanel.ComponentFocus componentFocus);

    protected abstract void loadViewProperties(Map<String, Object> viewProperties);

    protected abstract void saveViewProperties(Map<String, Object> viewProperties);

    protected final JComponent createToolBarPanel(LNTreeTable treeTable, @NotNull Data printData, String title,
            int searchColumn) {
        // Extras are appended after the group joins the toolbar but before the holder attaches to
        // it, so the holder's rebuild inside setToolBar already includes them.
        ToolBarGroup group = createToolBarGroup(treeTable, cubeContext.getUIContext(), printData, title, searchColumn);

        final ToolBar toolBar = new ToolBar();
        toolBar.addGroup(group);
        addAdditionalToToolBarGroup(group);

        toolBarHolder.setToolBar(toolBar);

        // Returns the shared holder, not a new component, on every call.
        return toolBarHolder;
    }

    protected void addAdditionalToToolBarGroup(ToolBarGroup group) {
        // do nothing
    }

    private ToolBarGroup createToolBarGroup(LNTreeTable treeTable, UIContext uiContext, @NotNull Data printData,
            String title, int searchColumn) {
        // The same handler is passed for both handler arguments of the print button.
        DefaultLNTreeTablePrintHandler printHandler = new DefaultLNTreeTablePrintHandler(treeTable, printData);
        ToolBarGroup group = new ToolBarGroup(title);
        group.add(new FolderUpUserAction(uiContext, treeTable).createToolbarButton());
        group.add(AsRootUserAction.createWithCubeContextAsRootUserAction(cubeContext, treeTable).createToolbarButton());
        group.add(new ExpandUserAction(uiContext, treeTable).createToolbarButton());
        group.add(LNButtonFactory.createPrintSectionButton(uiContext, printHandler, printHandler, false));

        // Search covers the given column of the tree table, using a DOMNodeParentChildTranslator
        // for parent/child relations.
        LNTreeTableSearchProvider searchProvider = new LNTreeTableSearchProvider(uiContext, treeTable, searchColumn,
                new DOMNodeParentChildTranslator());

        SearchComponent searchComponent
                = new SearchComponent(searchProvider, Symbol.FIND_16, cubeContext.getCubeElementPanel());
        group.add(searchComponent.createToolbarButton());
        return group;
    }

    /* private types ===================================================================================================== */

    private static class ToolBarHolderPanel extends InnerFormPanel implements ToolBar.Listener {
        private static final long serialVersionUID = 4617601561412195077L;
        private final HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForToolBarButtons(this);
        private ToolBar toolBar;

        @Override
        public void toolBarChanged() {
            // Clears the row, then re-adds the components of every group, in group order, as
            // columns. With no toolbar the holder stays empty.
            removeAll();
            if (toolBar != null) {
                for (ToolBarGroup g : toolBar.getToolBarGroups()) {
                    for (Component c : g.getComponents()) {
                        layout.addColumn(c);
                    }
                }
            }
        }

        private void setToolBar(ToolBar toolBar) {
            // Detaches from the previous toolbar so its later changes no longer rebuild this
            // holder, then rebuilds right away for the new toolbar.
            if (this.toolBar != null) {
                this.toolBar.removeToolBarListener(this);
            }
            this.toolBar = toolBar;
            if (this.toolBar != null) {
                this.toolBar.addToolBarListener(this);
            }
            toolBarChanged();
        }
    }
}
