/*
 * Shows where the inspected node is used in the project as a one-column tree table, and keeps its
 * own current-node property. That property is either set directly or copied from the IDE panel's
 * current node while synchronization is on. Changing it notifies three listeners: the tree model
 * rebuilds its usage tree, the format model drops all markings, and the toolbar label updates.
 * Three keyboard actions are registered with the IDE's accelerator manager, which both the key
 * bindings and the tree's context menu use. `initIDEPerspective` must run before any other method,
 * because it creates the models, the tree table and the listeners.
 */
package com.calnolio.common.ide.perspective;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.toolbar.ToolbarColorFadingPanel;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabelOrHyperlink;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.LNToggleButton;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The usage perspective shows the usages of an {@link IDENode}. It either uses
 * the current node from the structure tree panel or its own separate current
 * node property.
 * 
 */
public class IDEUsagePerspective extends InnerFormPanel implements IDEPerspective {
    /**
     * Action ids registered with the accelerator manager in `initIDEPerspective`;
     * `UsageInteractionController` looks them up by the same ids to build the context menu.
     */
    private static final String markUsageActionId = "MARK_USAGE";
    private static final String unmarkUsageActionId = "UNMARK_USAGE";
    private static final String jumpToUsageActionId = "JUMP_TO_USAGE";

    private static final UIText noElementSelectedText = UIText.DE("Kein Element ausgew\u00e4hlt.");

    /**
     * Both models are created in `initIDEPerspective` and stay null until then.
     */
    private UsageTreeModel treeModel;
    private UsageFormatModel formatModel;
    /**
     * The node whose usages are shown. The tree model and the format model each add their own
     * change listener to this same property.
     */
    private final ObjectProperty<IDENode> currentNode = new SimpleObjectProperty<>(null);
    /**
     * A single listener instance is moved from node to node by `setCurrentNode`, so it is
     * registered on at most the current node.
     */
    private final IDENodeListener nodeListener = new IDENodeListener() {

        @Override
        public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
            // Clearing the property notifies every listener on `currentNode`, so the label shows
            // the placeholder text and the markings are cleared.
            currentNode.set(null);
        }

        @Override
        public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
            // not used
        }

        @Override
        public NodeClassSet getSupportedNodeClasses() {
            return NodeClassSet.WILD_CARD;
        }

        @Override
        public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
            // not used
        }
    };

    private LNLabelOrHyperlink currentNodeLabel = new LNLabelOrHyperlink();
    private LNTreeTable treeTable;

    private IDEContext context;
    /**
     * Keys into the view configuration map; `storeViewConfigurationProperties` and
     * `loadViewConfigurationProperties` must use the same strings for a stored state to be
     * restored.
     */
    private final String currentNodeIdKey = "currentNodeID";
    private final String markedNodeListKey = "markedNodeList";
    private final String synchronizationActiveKey = "synchronizationActive";
    /**
     * False until it is restored from the view configuration or flipped by the toggle button.
     */
    private boolean synchronizationActive;
    private final LNToggleButton synchronizeToggle = LNToggleButton.createToolbarToggleButton(Text.NIL,
            Symbol.SYNCHRONIZE_16, UIText.DE("Synchronisation ein- und ausschalten"));

    /**
     * Sets the node whose usages are displayed.
     * 
     * @param node
     *            the node which is inspected for usages
     */
    public void setCurrentNode(IDENode node) {
        // The listener is removed from the old node first. Otherwise a later kill of that node
        // would still call `nodeListener` and clear the newly inspected node. Nodes must be
        // `AbstractIDENode` instances, or the cast fails.
        if (currentNode.get() != null) {
            ((AbstractIDENode) currentNode.get()).deregisterIDENodeListener(nodeListener);
        }
        // Setting the property rebuilds the usage tree through `UsageTreeModel`, clears all
        // markings in `UsageFormatModel` and updates the toolbar label.
        currentNode.set(node);
        if (currentNode.get() != null) {
            ((AbstractIDENode) currentNode.get()).registerIDENodeListener(nodeListener);
        }
        // The tree is expanded after every change, so all usages of the new node are visible at
        // once.
        treeTable.expandAll();
    }

    /**
     * Is called when the {@link IDEPanel#propCurrentNode()} changes, but should
     * only take effect if the synchronization feature is active.
     * 
     * @param node
     *            the current node from {@link IDEPanel#propCurrentNode()}
     */
    public void synchronizeCurrentNode(IDENode node) {
        if (isSynchronizationActive()) {
            setCurrentNode(node);
        }
    }

    @Override
    public void initIDEPerspective(IDEContext context) {
        this.context = context;
        // The tree model is created before the format model because the format model takes the
        // tree model to decide which rows are usages.
        this.treeModel = new UsageTreeModel(currentNode);
        this.formatModel = new UsageFormatModel(context, currentNode, treeModel);
        treeTable = new LNTreeTable(treeModel, formatModel, treeModel);
        treeTable.setRootVisible(false);
        treeTable.setUsable(true);
        // Registration here is what lets `addActionIfRegistered` find these actions when it builds
        // the context menu.
        context.getAcceleratorManager().registerKeyAccelerator(new JumpToUsageAction(context));
        context.getAcceleratorManager().registerKeyAccelerator(new MarkUsageAction(context));
        context.getAcceleratorManager().registerKeyAccelerator(new UnmarkUsageAction(context));

        // `registerListeners` and `buildLayout` use `treeModel`, `treeTable` and `context`, so
        // they must come after the assignments above.
        registerListeners();
        buildLayout();
    }

    public void storeViewConfigurationProperties(Map<String, Object> properties) {
        IDENode node = currentNode.get();
        // Only the node's UUID is stored; loading resolves it against the current project again.
        properties.put(currentNodeIdKey, node == null ? null : node.getUUID());
        // The format model returns only marked nodes that can still be found, so deleted nodes are
        // not written out.
        properties.put(markedNodeListKey, formatModel.getMarkedUUIDs());
        properties.put(synchronizationActiveKey, synchronizationActive);
    }

    public void loadViewConfigurationProperties(Map<String, Object> properties) {
        // Nothing is restored when no node id was stored, including the synchronization flag,
        // which then keeps its current value.
        UUID idValue = (UUID) properties.get(currentNodeIdKey);
        if (idValue != null) {
            IDENode node = NodeResolver.findNodeCurrentProject(context, idValue);
            if (node != null) {
                // Marks are applied after `setCurrentNode` because changing the current node
                // clears all markings in the format model. Doing both in one deferred task keeps
                // that order.
                SwingUtilities.invokeLater(() -> {
                    setCurrentNode(node);
                    List<UUID> markedNodeList = (List<UUID>) properties.get(markedNodeListKey);
                    if (markedNodeList != null) {
                        markedNodeList.stream()
                                .map(uuid -> NodeResolver.<IDENode>findNodeCurrentProject(context, uuid))
                                .forEach(formatModel::markNode);
                    }
                });
            }

            // A stored configuration without the flag turns synchronization on.
            boolean synchronizeOnStartup = (boolean) properties.getOrDefault(synchronizationActiveKey, true);
            this.synchronizationActive = synchronizeOnStartup;
            synchronizeToggle.setSelected(synchronizeOnStartup);
        }
    }

    @Override
    public void refresh() {
        // Clears the tree model's usage and child caches, so the usages are collected again from
        // the current node.
        treeModel.fireTreeTableTotalReset();
    }

    @Override
    @Nullable
    public String getShowActionID() {
        return "SHOW_USAGE";
    }

    @Override
    public LNPanel getComponent() {
        return this;
    }

    @Override
    @NotNull
    public Data getPerspectiveTitle() {
        return UIText.DE("Verwendungen");
    }

    @Override
    public IDEContext getUIContext() {
        return context;
    }

    public boolean isSychronizationActive() {
        return synchronizationActive;
    }

    private void markNode(IDENode node) {
        formatModel.markNode(node);
    }

    private void unmarkNode(IDENode node) {
        formatModel.unmarkNode(node);
    }

    private void registerListeners() {
        // Keeps the toolbar label in step with `currentNode`. It shows the node's icon and name as
        // a link, or the placeholder text without a link when there is no node.
        currentNode.addChangeListener((iValue, oldNode, newNode) -> {
            if (newNode != null) {
                currentNodeLabel.setIcon(IconService.get().createIcon(newNode.getSymbol()));
                currentNodeLabel.setText(newNode.getNodeName());
                currentNodeLabel.showAsLink(true);
            } else {
                currentNodeLabel.setIcon(null);
                currentNodeLabel.setText(noElementSelectedText);
                currentNodeLabel.showAsLink(false);
            }
        });

        ObservableNotNull<?> root = context.getIDEPanel().propRootNode();
        // Only the root object is read here. No listener is added, so a later change of the
        // panel's root is not passed to the model.
        treeModel.setModelRoot(root.get());
        context.getIDEPanel().propCurrentNode()
                .addChangeListener((value, oldNode, newNode) -> synchronizeCurrentNode(newNode));
        // Clicking the label selects the inspected node in the IDE panel. While synchronization is
        // on, that feeds back into `setCurrentNode` with the same node.
        currentNodeLabel.addActionListener(uie -> {
            if (currentNode.isValid()) {
                context.getIDEPanel().propCurrentNode().set(currentNode.get());
            }
        });
    }

    private void buildLayout() {
        configureTreeTable();

        currentNodeLabel.setText(noElementSelectedText);
        currentNodeLabel.showAsLink(false);
        synchronizeToggle.setSelected(synchronizationActive);
        synchronizeToggle.addActionListener(uie -> synchronizationActive = !synchronizationActive);
        ToolbarColorFadingPanel toolbar = new ToolbarColorFadingPanel("General"); //$NON-NLS-1$
        toolbar.addGroupComponent(currentNodeLabel);
        toolbar.addGroupComponent(new ExpandUserAction(context, treeTable).createToolbarButton(true));
        toolbar.addGroupComponent(synchronizeToggle);

        InnerFormPanel borderPanel = new InnerFormPanel();
        FormLayout borderLayout = FormLayout.createEmbeddedDefault(borderPanel);
        borderPanel.setBorder(BorderFactory.getDefaultBorderFactory().createEmptyBorder(0, 0, 0, 5));
        borderLayout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
        borderLayout.addRowToFillIfSpaceAvailable(0);
        borderLayout.addColumnToFillIfSpaceAvailable(0);

        // Row 0 holds the toolbar at its natural height. Row 1 holds the bordered tree, and only
        // that row grows with extra space.
        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, toolbar, FormAlignment.BOTH_FILL);
        formLayout.add(0, 1, borderPanel, FormAlignment.BOTH_FILL);
        formLayout.addColumnToFillIfSpaceAvailable(0);
        formLayout.addRowToFillIfSpaceAvailable(1);
        setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
    }

    private void configureTreeTable() {
        // The controller supplies the context menu and turns tree interactions into key events.
        UsageInteractionController controller = new UsageInteractionController(context);
        treeModel.setUserInteractionController(controller);
        treeTable.setRenderOuterCellBorder(false);
        treeTable.setAddCPMenuItems(false);
    }

    public boolean isSynchronizationActive() {
        return synchronizationActive;
    }

    private static class UsageInteractionController implements AbstractLNTreeTableViewModel.UserInteractionController {
        private final IDEContext context;

        private UsageInteractionController(IDEContext context) {
            this.context = context;
        }

        /**
         * The menu lists jump, mark and unmark in that order, skipping any id that has no
         * registered listener.
         */
        @Override
        public UserActionList getUserActionList(LNTreeTableContext context) {
            UserActionList list = new UserActionList();

            addActionIfRegistered(list, jumpToUsageActionId);
            addActionIfRegistered(list, markUsageActionId);
            addActionIfRegistered(list, unmarkUsageActionId);

            return list;
        }

        @Override
        public boolean isSingleClickInteractable(LNTreeTableCell cell) {
            // Returning false means a single click does not trigger any interaction on any cell.
            return false;
        }

        @Override
        public void userInteracted(LNTreeTableUserInteractionEvent event) {
            // interaction types are forwarded to the IDE panel as key strokes
            LNKeyStroke keyStroke = null;
            // Only the interaction types listed here get a key stroke. Any other type leaves
            // `keyStroke` null, and nothing is dispatched.
            switch (event.getType()) {
                case 6:
                    keyStroke = LNKeyStroke.SPACE;
                    break;

                case 7:
                    keyStroke = LNKeyStroke.ENTER;
                    break;

                case 8:
                    keyStroke = LNKeyStroke.INSERT;
                    break;

                case 9:
                    keyStroke = LNKeyStroke.TRAVERSE_LEFT;
                    break;

                case 10:
                    keyStroke = LNKeyStroke.TRAVERSE_RIGHT;
                    break;

                default:
                    break;
            }

            if (keyStroke != null) {
                // The key stroke is sent as a synthetic `KEY_RELEASED` event with no modifiers to
                // the IDE panel, not to the tree table.
                context.getIDEPanel().dispatchEvent(new KeyEvent(context.getIDEPanel(), KeyEvent.KEY_RELEASED,
                        System.currentTimeMillis(), 0, keyStroke.getKeyCode(), KeyEvent.CHAR_UNDEFINED));
            }
        }

        private void addActionIfRegistered(UserActionList list, String actionId) {
            // `getActionListener` returns null for an id that was never registered, and that id is
            // then left out of the menu.
            IDEActionListener actionListener = context.getAcceleratorManager().getActionListener(actionId);
            if (actionListener != null) {
                list.add(actionListener.createUserAction());
            }
        }
    }

    private abstract static class UsageActionBase extends AbstractIDEActionListener {

        protected UsageActionBase(IDEContext context, String actionId) {
            super(context, actionId);
        }

        /**
         * Gets the usage sub-perspective from {@link IDEPanel} if it currently
         * exists and the permanent keyboard focus owner is contained in the
         * perspective's {@link LNPanel}. Otherwise <code>null</code> is
         * returned.
         * 
         * @return the focused usage sub-perspective or <code>null</code> if it
         *         is not focused or does not exist
         */
        @Nullable
        protected final IDEUsagePerspective getUsagePerspectiveIfFocused() {
            // `isAncestorOf` is false for a null focus owner and for the perspective panel itself,
            // so only focus inside a descendant counts.
            Component focusedComponent = FocusManager.getCurrentKeyboardFocusManager()
                    .getPermanentFocusOwner();
            IDEUsagePerspective usagePerspective = getIDEContext().getIDEPanel()
                    .getPerspectiveOfClass(IDEUsagePerspective.class);
            if (usagePerspective != null) {
                if (usagePerspective.getComponent().isAncestorOf(focusedComponent)) {
                    return usagePerspective;
                }
            }
            return null;
        }
    }

    /**
     * F4 by default. It acts only when exactly one row is selected: it sets that row as the IDE
     * panel's current node. While synchronization is on, that node also becomes the inspected node
     * of this perspective.
     */
    private static class JumpToUsageAction extends UsageActionBase {

        private JumpToUsageAction(IDEContext context) {
            super(context, jumpToUsageActionId);
        }

        @NotNull
        @Override
        public AcceleratorCategory getAcceleratorCategory() {
            return AcceleratorCategory.USAGE_PERSPECTIVE;
        }

        @NotNull
        @Override
        public UIText getShortDescription() {
            return UIText.DE("Zu Element springen");
        }

        @Override
        public UIText getLongDescription() {
            return UIText.DE("Springt vom markierten Element der Verwendungsperspekive zum Original in der Strukturansicht.");
        }

        @NotNull
        @Override
        public List<LNKeyStroke> getDefaultAccelerators() {
            return Collections.singletonList(LNKeyStroke.create(KeyEvent.VK_F4, 0));
        }

        @Override
        protected void execute(ActionEvent event) {
            IDEUsagePerspective perspective = getUsagePerspectiveIfFocused();
            if (perspective != null) {
                // The selected objects are cast to `IDENode` without a check.
                Object[] selected = perspective.treeTable.getSelectionModel().getSelection().getSelectedNodes();
                if (selected.length == 1) {
                    getIDEContext().getIDEPanel().propCurrentNode().set((IDENode) selected[0]);
                }
            }
        }
    }

    /**
     * Has no default key, so it is reached through the context menu or a key assigned in the
     * accelerator settings. Each selected row is marked on its own. A selected row that is not a
     * usage marks every usage in its subtree.
     */
    private static class MarkUsageAction extends UsageActionBase {

        private MarkUsageAction(IDEContext context) {
            super(context, markUsageActionId);
        }

        @NotNull
        @Override
        public AcceleratorCategory getAcceleratorCategory() {
            return AcceleratorCategory.USAGE_PERSPECTIVE;
        }

        @NotNull
        @Override
        public UIText getShortDescription() {
            return UIText.DE("Markierung setzen");
        }

        @Override
        public UIText getLongDescription() {
            return UIText.DE("Setzt auf dem gew\u00e4hlten Element eine Markierung in der Verwendungsperspektive.");
        }

        @NotNull
        @Override
        public List<LNKeyStroke> getDefaultAccelerators() {
            // An empty list, meaning no default key.
            return Collections.emptyList();
        }

        @Override
        protected void execute(ActionEvent event) {
            IDEUsagePerspective perspective = getUsagePerspectiveIfFocused();
            if (perspective != null) {
                Object[] selected = perspective.treeTable.getSelectionModel().getSelection().getSelectedNodes();
                for (Object object : selected) {
                    perspective.markNode((IDENode) object);
                }
            }
        }
    }

    /**
     * INSERT by default. Each selected row is unmarked on its own. A selected row that is not a
     * usage loses all markings in its subtree.
     */
    private static class UnmarkUsageAction extends UsageActionBase {

        private UnmarkUsageAction(IDEContext context) {
            super(context, unmarkUsageActionId);
        }

        @NotNull
        @Override
        public AcceleratorCategory getAcceleratorCategory() {
            return AcceleratorCategory.USAGE_PERSPECTIVE;
        }

        @NotNull
        @Override
        public UIText getShortDescription() {
            return UIText.DE("Markierung entfernen");
        }

        @Override
        public UIText getLongDescription() {
            return UIText.DE("Entfernt die Markierung vom gew\u00e4hlten Element in der Verwendungsperspektive.");
        }

        @NotNull
        @Override
        public List<LNKeyStroke> getDefaultAccelerators() {
            return Collections.singletonList(LNKeyStroke.INSERT);
        }

        @Override
        protected void execute(ActionEvent event) {
            IDEUsagePerspective perspective = getUsagePerspectiveIfFocused();
            if (perspective != null) {
                Object[] selected = perspective.treeTable.getSelectionModel().getSelection().getSelectedNodes();
                for (Object object : selected) {
                    perspective.unmarkNode((IDENode) object);
                }
            }
        }
    }
}
