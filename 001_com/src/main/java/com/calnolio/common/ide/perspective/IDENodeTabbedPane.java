/*
 * Keeps one tab per opened IDE node and ties tab selection to the IDE panel's current-node
 * property in both directions. Once setIDEContext has run, a change of that property selects an
 * existing tab or opens a new one, and a user switching tabs writes that tab's node back into the
 * property. The refreshing flag marks changes this class makes to the model itself, so that they
 * are not echoed back into the property. Each opened tab subscribes to its node's validation
 * result and lifecycle events, and closeTab removes both subscriptions again. Subclasses decide
 * which nodes get tabs, which node kills to ignore, and how many anchored tabs sit before
 * getLeftmostTabIndex.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.beans.VetoException;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelEvent;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPaneModelListener;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.Iterator;

import jvm.ui_svg.resources.ResourceSwingIcon16;
import jvm.ui_svg.resources.SwingIcon;

import ln.base_binding.ValueChangeListener;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for tabbed panes showing detail panels of IDE nodes.
 */
public abstract class IDENodeTabbedPane extends InnerFormPanel {

        /**
         * Makes the node listener receive events for every IDENode type.
         */
        private static final NodeClassSet supportedNodeClasses = NodeClassSet
                .of(IDENode.class);
        /**
         * Base icon for the anchored tabs before getLeftmostTabIndex; updateTabLabels decorates it
         * with the node's validation state.
         */
        public static final SwingIcon HOME_ICON = ResourceSwingIcon16.AssignmentTable_16;

        /**
         * Caption panel that shares the layout cell of the tabbed pane.
         */
        private final FormPanel noDetailsPanel = new FormPanel(true);

        /**
         * Built as an IDETabbedPaneModel, which releases detail panels when their tabs are
         * removed.
         */
        private final DefaultLNTabbedPaneModel tabbedPaneModel;
        /**
         * Null until setIDEContext runs; getOpenTabsLimit, the model listener and the tab actions
         * read it.
         */
        private IDEContext context;
        /**
         * True while this class changes the model itself. While it is set, the model listener does
         * not write the current tab's node back, and refresh does not run again inside itself.
         */
        private boolean refreshing = false;

        /**
         * A validation change on any open tab's node redraws all tab labels, because their symbols
         * and colors depend on the validation state.
         */
        private final ValueChangeListener<ValidationResult> validationResultListener =
                (node, old, validationResult) -> updateTabLabels();

        private final IDENodeListener nodeListener = new IDENodeListener() {

            @Override
            public void nodeChanged(IDEContext context,
                    @NotNull IDENode node,
                    PropertyChangeEvent evt) {
            }

            @Override
            public void nodeKilled(IDEContext context,
                    IDENodeKillContext nodeKillContext) {
                // A tab is closed when its node corresponds to the killed node, unless the
                // subclass ignores this kill. Every tab is cast to IDENodeContainer, so the model
                // may hold only node containers.
                for (Iterator iterator = tabbedPaneModel.iterator(); iterator.hasNext();) {
                    Container c = (Container) iterator.next();
                    if (!ignoreNodeKill(nodeKillContext)
                            && nodeKillContext.correspondsToNode(((IDENodeContainer) c).getIDENode())) {
                        closeTab((IDEDetailPanel) c);
                    }
                }
            }

            @Override
            public void nodeKeyChanged(IDEContext context,
                    IDENodeKeyChangeContext keyChangeContext) {
            }

            @Override
            public NodeClassSet getSupportedNodeClasses() {
                return supportedNodeClasses;
            }
        };

        /**
         * Fires when the IDE panel's current node changes, including when the model listener below
         * writes to it; showNode returns at once on null.
         */
        private final ValueChangeListener<IDENode> currentNodeListener = (value, old, newNode) -> {
            showNode((AbstractIDENode) newNode);
        };

        /**
         * The context is not known yet; a subclass must call setIDEContext before any node can be
         * shown.
         */
        public IDENodeTabbedPane() {
            this.tabbedPaneModel = new IDETabbedPaneModel();
            initLayout();
        }

        /**
         * Goes straight to the model, so the validation and node listeners added by openTab stay
         * registered; kill therefore closes the detail tabs through closeTab first.
         */
        public void removeAllTabs() {
            tabbedPaneModel.removeAllTabs();
        }

        /**
         * Updates the status symbols and labels of open tabs.
         */
        public void refresh() {
            if (!refreshing) {
                refreshing = true;
                try {
                    // Only tabs from getLeftmostTabIndex on get the node's plain name and symbol
                    // here. updateTabLabels then replaces each symbol with one that carries the
                    // validation state, sets the color and also covers the anchored tabs.
                    for (int i = getLeftmostTabIndex(); i < this.tabbedPaneModel.getTabCount(); i++) {
                        final IDENode ideNode = ((IDEDetailPanel) this.tabbedPaneModel.getTabAt(i)).getIDENode();
                        this.tabbedPaneModel.setPropertiesAt(i,
                                ideNode.getNodeName(), ideNode.getSymbol(),
                                Text.NIL);
                    }

                    updateTabLabels();
                } finally {
                    refreshing = false;
                }
            }
        }

        /**
         * Closes tabs beyond the open-tabs limit, starting at getLeftmostTabIndex and never
         * closing the current tab.
         */
        public void update() {
            final int openTabsLimit = getOpenTabsLimit();
            if (getTabCount() > openTabsLimit) {
                int toClose = getTabCount() - openTabsLimit;
                int index = getLeftmostTabIndex();
                // do not close current tab
                final Container currentTab = getCurrentTab();
                if (currentTab != null) {
                    // we are going to omit one tab we need to close one more
                    toClose++;
                }
                // Closing a tab shifts the next one into the same index, so index only advances
                // when a tab is kept. Example: limit 4 and tabs 0 to 6 with leftmost index 1 and
                // the current tab at 2 give toClose 3 + 1 = 4. Pass one closes index 1, pass two
                // meets the current tab and moves to 2, and passes three and four close two more,
                // which leaves 4 tabs.
                for (int i = 0; i < toClose; i++) {
                    final Container tabAt = getTabAt(index);
                    if (tabAt instanceof IDEDetailPanel && !tabAt.equals(currentTab)) {
                        closeTab((IDEDetailPanel) tabAt);
                    } else {
                        index++;
                    }
                }
            }
        }

        public int getTabCount() {
            return this.tabbedPaneModel.getTabCount();
        }

        public Container getTabAt(final int i) {
            return this.tabbedPaneModel.getTabAt(i);
        }

        public Container getCurrentTab() {
            return this.tabbedPaneModel.getCurrentTab();
        }

        public void setCurrentTab(Container set) {
            this.tabbedPaneModel.setCurrentTab(set);
        }

        public int getCurrentTabIndex() {
            return this.tabbedPaneModel.getCurrentTabIndex();
        }


        /**
         * @return <code>true</code> if the node kill should be ignored, <code>false</code> otherwise
         */
        protected abstract boolean ignoreNodeKill(IDENodeKillContext killContext);

        /**
         * Finds the node that should be shown for the given node.
         *
         * @param initialNode the originally selected node
         * @return the node that should be shown
         */
        protected abstract AbstractIDENode getTargetNodeForNavigation(AbstractIDENode initialNode);

        /**
         * Determines if a new node tab should be created when the request is done
         * by {@link #showNode}.
         *
         * @return whether a new tab should be created
         */
        protected abstract boolean shouldCreateTabForNode(AbstractIDENode node);

        /**
         * Creates an IDEDetailPanel for an IDE node
         */
        @NotNull
        protected abstract IDEDetailPanel createIDEDetailPanel(@NotNull AbstractIDENode node);

        protected abstract int getLeftmostTabIndex();

        /**
         * Must run before any node can be shown. It stores the context and starts listening to the
         * IDE panel's current node, a listener that kill removes again.
         */
        protected final void setIDEContext(IDEContext context) {
            this.context = context;
            context.getIDEPanel().propCurrentNode().addChangeListener(currentNodeListener);
        }

        /**
         * Called from the constructor through initLayout, before subclass fields are assigned, so
         * implementations cannot rely on their own fields.
         */
        protected abstract LNTabbedPane.PopupMenuController createPopupMenuController();

        protected final IDEContext getIDEContext() {
            return context;
        }

        protected final void addTab(final InnerFormPanel panel,
                                    @NotNull Data nodeName, Symbol symbol,
                                    final boolean save,
                                    final boolean isWritable) {
            // Adding and selecting the tab would otherwise reach the model listener, which would
            // write the node back into the current-node property and start showNode again.
            refreshing = true;
            try {
                this.tabbedPaneModel.addTab(panel, nodeName, symbol, Text.NIL, save);
                this.tabbedPaneModel.setCurrentTab(panel);
                // The panel's usability follows isWritable, and the panel is passed as callback
                // only when it implements Usable.Callback.
                LNSwingUtilities.updateUsability(panel,
                        (panel instanceof Usable.Callback) ?
                                (Usable.Callback) panel : null,
                        isWritable);
            } finally {
                refreshing = false;
            }
        }

        /**
         * Read from the context's view configuration on each call, so setIDEContext must have run
         * before.
         */
        protected int getOpenTabsLimit() {
            return context.getViewConfigurationManager().getOpenTabsLimit();
        }

        private void initLayout() {

            this.tabbedPaneModel.addLNTabbedPaneModelListener(new LNTabbedPaneModelListener() {

                @Override
                public void modelWillChange(final LNTabbedPaneModelEvent e)
                        throws VetoException {
                    // ignore
                }

                @Override
                public void modelChanged(final LNTabbedPaneModelEvent e) {
                    // Only selection changes made outside this class reach the property, which
                    // keeps the current-node listener from looping back into showNode.
                    if (!refreshing) {
                        final IDENodeContainer current = (IDENodeContainer) IDENodeTabbedPane.this.tabbedPaneModel.getCurrentTab();
                        // action type 1: the current tab was changed
                        if (current != null && e.getActionType() == 1) {
                            // Writing the property fires currentNodeListener, so a tab picked by
                            // the user runs through showNode and refresh.
                            context.getIDEPanel().propCurrentNode().set(current.getIDENode());
                        }
                    }
                }
            });

            LNTabbedPane lnTabbedPane = new LNTabbedPane(tabbedPaneModel, 1);
            lnTabbedPane.setPopupMenuController(createPopupMenuController());

            this.noDetailsPanel.add(0, 0,
                    LNLabel.createCaption(UIText.DE("Keine Details verf\u00fcgbar")),
                    FormAlignment.CENTER);
            this.noDetailsPanel.addColToFillIfSpaceAvailable(0);
            this.noDetailsPanel.addRowToFillIfSpaceAvailable(0);

            // configure this panel
            final FormLayout embeddedFormLayout = FormLayout.createEmbeddedDefault(this);
            // add panels
            embeddedFormLayout.add(0, 0, lnTabbedPane, FormAlignment.BOTH_FILL);
            // The no-details panel shares cell 0,0 with the tabbed pane, and both fill the cell.
            embeddedFormLayout.add(0, 0, this.noDetailsPanel, FormAlignment.BOTH_FILL);
            embeddedFormLayout.addColumnToFillIfSpaceAvailable(0);
            embeddedFormLayout.addRowToFillIfSpaceAvailable(0);
        }

        /**
         * The listeners are added to the node held by the created panel, which is the node
         * closeTab later detaches from. The tab is saved, selected and made usable according to
         * the node's writability in the current context.
         */
        void openTab(final AbstractIDENode node) {
            IDEDetailPanel detailFormPanel = createIDEDetailPanel(node);
            detailFormPanel.getIDENode().propNodeValidationResult().addChangeListener(validationResultListener);
            detailFormPanel.getIDENode().registerIDENodeListener(nodeListener);
            addTab(detailFormPanel, node.getNodeName(), node.getSymbol(),
                    true, node.isWritable(context));
        }

        /**
         * Opens at most one tab per call, so closing the single tab at getLeftmostTabIndex is
         * enough to keep the limit. Example: limit 8 with 8 tabs open, a ninth node opens a tab,
         * the leftmost closable tab closes and 8 remain. Labels are refreshed whether a tab was
         * opened, selected or neither.
         */
        private void showNode(final AbstractIDENode initCurrentNode) {
            if (initCurrentNode == null) {
                return;
            }
            if (selectOrCreateTab(initCurrentNode)) {
                // The tab is opened for the node passed in, while the search in selectOrCreateTab
                // used the navigation target.
                openTab(initCurrentNode);
                final int openTabsLimit = getOpenTabsLimit();
                final int tabCount = tabbedPaneModel.getTabCount();
                if (tabCount > openTabsLimit) {
                    closeTab((IDEDetailPanel) tabbedPaneModel.getTabAt(getLeftmostTabIndex()));
                }
            }

            refresh();
        }

        /**
         * Returns false when a tab already shows the navigation target. That tab is then made
         * current with refreshing set, so the property is not written again. Otherwise the
         * subclass decides whether a tab is created.
         */
        private boolean selectOrCreateTab(@NotNull final AbstractIDENode initCurrentNode) {
            final AbstractIDENode node = getTargetNodeForNavigation(initCurrentNode);
            for (Iterator iterator = tabbedPaneModel.iterator(); iterator.hasNext();) {
                final Container container = (Container) iterator.next();
                if (Util.equals(((IDENodeContainer) container).getIDENode(), node)) {
                    refreshing = true;
                    try {
                        this.tabbedPaneModel.setCurrentTab(container);
                    } finally {
                        refreshing = false;
                    }
                    return false;
                }
            }
            return shouldCreateTabForNode(node);
        }

        /**
         * Sets every tab's label from its node's name, symbol and validation state. Anchored tabs
         * show only the home icon, a node without a symbol shows just its name, and any other node
         * shows its symbol decorated by the state. All of them use the state's color.
         */
        private void updateTabLabels() {
            for (int i = 0; i < this.tabbedPaneModel.getTabCount(); ++i) {
                final IDENode ideNode = ((IDENodeContainer) this.tabbedPaneModel.getTabAt(i)).getIDENode();
                final Symbol requestSymbol = ideNode.getSymbol();
                // The property value is cast to ValidationResult; its validation state supplies
                // both the cascading symbol and the color.
                final IDENodeValidationState iDENodeValidationState = ((ValidationResult) ideNode.propNodeValidationResult().get()).getValidationState();
                if (i < getLeftmostTabIndex()) {
                    // anchored (does not respond to changes)
                    this.tabbedPaneModel.setPropertiesAt(i,
                            Text.NIL,
                            iDENodeValidationState.createCascadingSymbol(HOME_ICON.getSymbol()),
                            Text.NIL,
                            iDENodeValidationState.getColor());
                } else if (requestSymbol.isNIL()) {
                    this.tabbedPaneModel.setPropertiesAt(i,
                            ideNode.getNodeName(),
                            Symbol.NIL,
                            Text.NIL,
                            iDENodeValidationState.getColor());
                } else {
                    this.tabbedPaneModel.setPropertiesAt(i,
                            ideNode.getNodeName(),
                            iDENodeValidationState.createCascadingSymbol(ideNode.getSymbol()),
                            Text.NIL,
                            iDENodeValidationState.getColor());
                }
            }
        }

        /**
         * Removes the two listeners that openTab added before the tab leaves the model, so a
         * closed node no longer triggers label updates or tab closing.
         */
        private void closeTab(final IDEDetailPanel detailFormPanel) {
            AbstractIDENode ideNode = detailFormPanel.getIDENode();
            ideNode.propNodeValidationResult().removeChangeListener(validationResultListener);
            ideNode.deregisterIDENodeListener(nodeListener);
            this.tabbedPaneModel.removeTab(detailFormPanel);
        }

        public void kill() {
            // Walks from the last index down, so each removal leaves the indices still to be
            // visited unchanged. removeAllTabs then drops any tabs of other types, and the
            // current-node listener is removed last.
            for (int i = this.tabbedPaneModel.getTabCount() - 1; i >= 0; --i) {
                final Container tab = this.tabbedPaneModel.getTabAt(i);
                if (tab instanceof IDEDetailPanel) {
                    closeTab((IDEDetailPanel) tab);
                }
            }
            this.removeAllTabs();
            this.context.getIDEPanel().propCurrentNode().removeChangeListener(currentNodeListener);
        }

        /**
         * Popup action that closes only the given tab, through closeTab.
         */
        protected final class RemoveTabUserAction
                extends AbstractUserAction {

            private final IDEDetailPanel panel;

            protected RemoveTabUserAction(final IDEDetailPanel panel) {
                super(IDENodeTabbedPane.this.context, UIText.DE("Schlie\u00dfen"));
                this.panel = panel;
            }


            @Override
            protected void execute(ActionEvent e) {
                closeTab(this.panel);
            }
        }

        protected final class RemoveOtherTabsUserAction
                extends AbstractUserAction {

            private final IDEDetailPanel panel;

            protected RemoveOtherTabsUserAction(final IDEDetailPanel panel) {
                super(IDENodeTabbedPane.this.context, UIText.DE("Alle anderen schlie\u00dfen"));
                this.panel = panel;
            }


            @Override
            protected void execute(ActionEvent e) {
                int tabCount = tabbedPaneModel.getTabCount();
                // Walks backwards and stops at getLeftmostTabIndex, so the anchored tabs in front
                // stay open along with the given panel.
                for (int i = tabCount - 1; i >= getLeftmostTabIndex(); --i) {
                    final Container removeTab = tabbedPaneModel.getTabAt(i);
                    if (removeTab instanceof IDEDetailPanel && !removeTab.equals(panel)) {
                        closeTab((IDEDetailPanel) removeTab);
                    }
                }

            }
        }

        /**
         * Moves a tab's node into a floating perspective shown as a dialog. The action is enabled
         * only while the IDE panel has no anchored pane for that node.
         */
        protected final class AnchoredTabUserAction
                extends AbstractUserAction {

            private final IDEDetailPanel panel;
            /**
             * Shadows the outer context; the context passed to the constructor is used instead.
             */
            private final IDEContext context;

            protected AnchoredTabUserAction(final IDEContext context, final IDEDetailPanel panel) {
                super(context, UIText.DE("Schwebend"));
                this.context = context;

                this.panel = panel;
                setEnabled(!context.getIDEPanel().containsAnchoredPane(panel.getIDENode()));
            }


            @Override
            protected void execute(ActionEvent e) {
                // The perspective is created for the node, registered at the dialog location and
                // refreshed, and only after that is the tab closed.
                final IDEAnchoredDetailPanelPerspective anchoredDetailPanelPerspective =
                        new IDEAnchoredDetailPanelPerspective(context, panel.getIDENode());
                context.getIDEPanel().registerIDEPerspective(anchoredDetailPanelPerspective, PerspectivePaneModel.Location.DIALOG);
                anchoredDetailPanelPerspective.refresh();
                closeTab(this.panel);
            }
        }
    }
