/*
 * Lists the IDE nodes whose current validation result is not VALID, each with its error, version
 * and optionally warning messages beneath it, in a one-column tree table. validationChanged keeps
 * two structures in step: the children of the hidden rootNode, which the tree model reads, and
 * messageNodes, which maps each IDE node's dashboard key to its entry. The entry is also dropped
 * when the IDE root changes or when the listed node reports that it was killed. Every change ends
 * by dispatching the shared refreshTask through the IDE action handler. refreshView then resets
 * the tree, expands it and shows the empty-state caption when nothing is listed.
 */
package com.calnolio.common.ide.validation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.perspective.IDEPerspective;
import com.calnolio.common.ide.text.DirectFormatter;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * The IDE validation messages perspective.
 *
 */
public class IDEValidationPerspective extends FormPanel implements IDEPerspective {

    /**
     * Selected by default; it is read only while a node's messages are rebuilt, so warnings appear
     * or disappear for a node on its next validationChanged call.
     */
    private final LNCheckBox warningsToggle = new LNCheckBox(UIText.DE("Warnungen anzeigen"), true);
    private final InnerFormPanel emptyPanel = new InnerFormPanel();
    private final InnerFormPanel treePanel = new InnerFormPanel();
    /**
     * Hidden root of the message tree; its direct children are the node entries, and the text it
     * is given never reaches the table because the root row is not shown.
     */
    private final MessageNode rootNode = new MessageNode(null, IDENodeValidationState.UNKNOWN, formatter ->
            UIText.GLOBAL("invisible root"));
    private final ValidationTreeModel treeModel = new ValidationTreeModel(rootNode);
    private final LNTreeTable treeTable = new LNTreeTable(treeModel, new ValidationFormatModel(), treeModel);
    /**
     * One entry per dashboard key, and each value is also a child of rootNode, so additions and
     * removals must touch both structures.
     */
    private final Map<DashboardDataKey, ValidationNode> messageNodes = new HashMap<>();
    /**
     * One Runnable instance is reused for every refresh request.
     */
    private final Runnable refreshTask = this::refreshView;

    /**
     * Set by initIDEPerspective, which must run before validationChanged, the row click handler or
     * getUIContext, since all of them read it.
     */
    private IDEContext ideContext;
    private boolean updating = false;

    public IDEValidationPerspective() {
        super(true);
        buildLayout();
    }

    @Override
    public void initIDEPerspective(@NotNull IDEContext ideContext) {
        this.ideContext = ideContext;
        // A new IDE root makes every listed node stale, so the whole message list is dropped;
        // messageNodes is cleared along with it.
        ideContext.getIDEPanel().propRootNode().addChangeListener((source, oldValue, newValue) -> {
            rootNode.clearChildren();
            messageNodes.clear();
            ideContext.getActionHandler().dispatchOrPool(refreshTask);
        });
    }

    @Override
    public void refresh() {
        //Do Nothing
    }

    /**
     * Updates the entry for one node from its current validation result. VALID removes the entry,
     * if one exists, from both the map and the tree. Any other state, including interim states
     * such as SCHEDULED or VALIDATING, keeps or creates the entry and rebuilds its children from
     * the result. For example, a result with one ERROR message and two WARNING messages and the
     * toggle off yields an entry with a single child.
     */
    public void validationChanged(@NotNull IDENode node) {
        ValidationResult validationResult = node.propNodeValidationResult().get();
        if (validationResult.getValidationState() == IDENodeValidationState.VALID) {
            // The key is recomputed from the node here, so it must match the key used when the
            // entry was created.
            ValidationNode messageNode = messageNodes.remove(node.createDashboardDataKey());
            if (messageNode != null) {
                rootNode.getChildren().remove(messageNode);
            }
        } else {
            // computeIfAbsent creates the entry only on first sight; the NodeMessageNode
            // constructor already appends it to rootNode, so it is not added a second time.
            ValidationNode validationMessageNode = messageNodes.computeIfAbsent(
                    node.createDashboardDataKey(),
                    k -> rootNode.addMessageNode(node)
            );
            // Children are cleared before re-adding, so repeated calls replace the messages
            // instead of accumulating them.
            validationMessageNode.getChildren().clear();
            // Messages are added in a fixed order: version problems first, then errors, then
            // warnings.
            for (IDEMessage msg : validationResult.getValidationMessages(IDENodeValidationState.INVALID_VERSION)) {
                validationMessageNode.addMessageNode(IDENodeValidationState.INVALID_VERSION, msg);
            }
            for (IDEMessage msg : validationResult.getValidationMessages(IDENodeValidationState.ERROR)) {
                validationMessageNode.addMessageNode(IDENodeValidationState.ERROR, msg);
            }
            if (warningsToggle.isSelected()) {
                for (IDEMessage msg : validationResult.getValidationMessages(IDENodeValidationState.WARNING)) {
                    validationMessageNode.addMessageNode(IDENodeValidationState.WARNING, msg);
                }
            }
        }
        ideContext.getActionHandler().dispatchOrPool(refreshTask);
    }

    @Override
    public String getShowActionID() {
        return "SHOW_MESSAGES";
    }

    @Override
    public List<LNKeyStroke> getDefaultAccelerators() {
        return Collections.singletonList(LNKeyStroke.create(KeyEvent.VK_M, ActionEvent.CTRL_MASK));
    }

    @Override
    public @NotNull LNPanel getComponent() {
        return this;
    }


    @Override
    public @NotNull Data getPerspectiveTitle() {
        return UIText.DE("Meldungen");
    }

    @Override
    public UIContext getUIContext() {
        return ideContext;
    }

    /**
     * Builds a two-row form: the warnings checkbox on top and, below it, the empty-state panel and
     * the tree panel placed in the same cell. refreshView picks which one is seen by switching the
     * empty panel's visibility.
     */
    private void buildLayout() {
        warningsToggle.addActionListener(e -> refresh());

        treeTable.setRootVisible(false);
        // Rows offer no context actions. Only node entries react to a single click, which makes
        // the clicked IDE node the IDE panel's current node and consumes the event.
        treeModel.setUserInteractionController(new AbstractLNTreeTableViewModel.UserInteractionController() {
            @Override
            public UserActionList getUserActionList(LNTreeTableContext ltc) {
                return UserActionList.EMPTY_USER_ACTION_LIST;
            }

            @Override
            public boolean isSingleClickInteractable(LNTreeTableCell ltc) {
                Object pathNode = ltc.getNode();
                return pathNode instanceof NodeMessageNode;
            }

            @Override
            public void userInteracted(LNTreeTableUserInteractionEvent ltcuie) {
                Object pathNode = ltcuie.getTreeTableContext().getInteractedCell().getNode();
                if (pathNode instanceof NodeMessageNode) {
                    ideContext.getIDEPanel().propCurrentNode().set(
                            ((NodeMessageNode)pathNode).node
                    );
                    ltcuie.consume();
                }
            }
        });


        FormLayout treeLayout = FormLayout.createEmbeddedDefault(treePanel);
        treeLayout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
        treeLayout.addColumnToFillIfSpaceAvailable(0);
        treeLayout.addRowToFillIfSpaceAvailable(0);

        FormLayout emptyLayout = FormLayout.createEmbeddedDefault(emptyPanel);
        emptyLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Keine Meldungen vorhanden!")), FormAlignment.CENTER);
        emptyLayout.addColumnToFillIfSpaceAvailable(0);
        emptyLayout.addRowToFillIfSpaceAvailable(0);


        getFormLayout().add(0, 0, warningsToggle, FormAlignment.WEST);
        getFormLayout().add(0, 1, emptyPanel, FormAlignment.BOTH_FILL);
        getFormLayout().add(0, 1, treePanel, FormAlignment.BOTH_FILL);
        getFormLayout().addColumnToFillIfSpaceAvailable(0);
        getFormLayout().addRowToFillIfSpaceAvailable(1);
    }

    /**
     * Performs a full reset of the model instead of fine-grained events, because validationChanged
     * and the kill listener change the child lists directly without telling the model.
     */
    private void refreshView() {
        emptyPanel.setVisible(rootNode.getChildren().isEmpty());
        treeModel.fireTreeTableTotalReset();
        treeTable.expandAll();
    }

    /**
     * Tree node contract the tree model relies on: a parent link, a mutable child list, and
     * factories that create a child already attached to this node.
     */
    private interface ValidationNode extends FormatableNode {
        ValidationNode getParentNode();
        List<ValidationNode> getChildren();
        ValidationNode addMessageNode(IDENode node);
        ValidationNode addMessageNode(IDENodeValidationState state, IDEMessage msg);
    }

    private abstract class AbstractValidationNode implements ValidationNode {

        private final List<ValidationNode> children = new ArrayList<>();
        private final ValidationNode parentNode;

        /**
         * The constructor links the node into its parent's child list itself, so creating a node
         * is enough to place it in the tree. A null parent is only used for the root.
         */
        protected AbstractValidationNode(ValidationNode parentNode) {
            this.parentNode = parentNode;
            if (parentNode != null) {
                parentNode.getChildren().add(this);
            }
        }

        @Override
        public ValidationNode getParentNode() {
            return parentNode;
        }

        @Override
        public List<ValidationNode> getChildren() {
            return children;
        }

        void clearChildren() {
            children.clear();
        }

        @Override
        public ValidationNode addMessageNode(IDENode node) {
            return new NodeMessageNode(this, node);
        }

        @Override
        public ValidationNode addMessageNode(IDENodeValidationState state, IDEMessage msg) {
            return new MessageNode(this, state, msg);
        }
    }

    /**
     * Tree entry for one IDE node. It takes its text, row format and symbol from that node and
     * removes itself when the node is killed.
     */
    private class NodeMessageNode extends AbstractValidationNode {

        private final IDENode node;

        private NodeMessageNode(ValidationNode parentNode, IDENode node) {
            super(parentNode);
            this.node = node;
            ((AbstractIDENode)node).registerIDENodeListener(new IDENodeListener() {
                @Override
                public @NotNull NodeClassSet getSupportedNodeClasses() {
                    return NodeClassSet.WILD_CARD;
                }

                @Override
                public void nodeKeyChanged(@NotNull IDEContext context, @NotNull IDENodeKeyChangeContext keyChangeContext) {

                }

                @Override
                public void nodeKilled(@NotNull IDEContext context, @NotNull IDENodeKillContext killContext) {
                    // On kill the entry is removed from its parent and from messageNodes under the
                    // key taken from the kill context, and a refresh is then requested.
                    parentNode.getChildren().remove(NodeMessageNode.this);
                    messageNodes.remove(killContext.getDashboardDataKey());
                    context.getActionHandler().dispatchOrPool(refreshTask);
                }

                @Override
                public void nodeChanged(@NotNull IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {

                }
            });
        }

        @Override
        public String toString() {
            return node.getNodeName().stringValue();
        }

        @Override
        public int getRowFormatID() {
            return node.getRowFormatID();
        }

        @Override
        public @NotNull Symbol getSymbol() {
            return node.getSymbol();
        }
    }

    /**
     * Leaf holding one validation message together with the state it was filed under, which
     * selects its icon.
     */
    private class MessageNode extends AbstractValidationNode {

        private final IDENodeValidationState state;
        private final IDEMessage message;

        private MessageNode(ValidationNode parentNode, IDENodeValidationState state, IDEMessage message) {
            super(parentNode);
            this.state = state;
            this.message = message;
        }

        @Override
        public String toString() {
            // Formats the message text with a new DirectFormatter each time it is rendered.
            return DisplayDataFormatContextManager.toDisplayString(message.getMessageText(new DirectFormatter()));
        }

        @Override
        public int getRowFormatID() {
            return Resources.FORMAT_CONTENT_BLACK;
        }

        @Override
        public @NotNull Symbol getSymbol() {
            // Only ERROR, WARNING and INVALID_VERSION have icons; any other state throws.
            // INVALID_VERSION uses the error icon cascaded through that state.
            return switch (state) {
                case ERROR -> Symbol.ERROR_16;
                case WARNING -> Symbol.WARNING_16;
                case INVALID_VERSION ->
                        IDENodeValidationState.INVALID_VERSION.createCascadingSymbol(Symbol.ERROR_16);
                default ->
                        throw new IllegalArgumentException("snh: Unhandled validation state: " + state);
            };
        }
    }

    /**
     * Column 0 gets all adjusting weight, and every cell uses a fresh copy of the left-aligned
     * traversable format.
     */
    private static class ValidationFormatModel extends NodeFormatModel {
        private ValidationFormatModel() {
            setColumnAdjustingWeight(0, 1);
        }

        @Override
        public LNCellFormat getCellFormat(Object node, int column, boolean selected) {
            return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        }
    }

    /**
     * Read-only adapter that exposes ValidationNode parent and child links to the tree table. It
     * has a single column, no header rows, and each node serves as its own cell value.
     */
    private static class ValidationTreeModel extends AbstractLNTreeTableViewModel {

        private ValidationTreeModel(ValidationNode rootNode) {
            super(rootNode);
        }

        @Override
        public Object getParent(Object node) {
            return ((ValidationNode)node).getParentNode();
        }

        @Override
        public Object getChild(Object parent, int index) {
            return ((ValidationNode)parent).getChildren().get(index);
        }

        @Override
        public int getChildCount(Object parent) {
            return ((ValidationNode)parent).getChildren().size();
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            //noinspection SuspiciousMethodCalls
            return ((ValidationNode)parent).getChildren().indexOf(child);
        }

        @Override
        public boolean isLeaf(Object node) {
            return getChildCount(node) == 0;
        }

        @Override
        public Object getDataItem(Object node, int column) {
            return node;
        }

        @Override
        protected boolean setDataItem(Object node, int column, Object dataItem) {
            throw new UnsupportedOperationException("not editable");
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getColumnLabel(int row, int column) {
            throw new UnsupportedOperationException("no column labels");
        }

        @Override
        public int getColumnLabelRowCount() {
            return 0;
        }
    }

}
