/*
 * Drives the namespace tree table's context menu and its open-on-click behaviour for one
 * NamespaceHolder. The menu is built from the current selection, and which actions appear depends
 * on whether the holder has a dynamic namespace, whether it is an RQLEnumIDENode, and whether
 * exactly one node is selected. Clicks in column 0 on any row except the holder row are resolved
 * to an IDE node. When that node belongs to the open project it becomes the IDE panel's current
 * node; otherwise an information message is shown. isSingleClickInteractable applies the same
 * column, holder and resolvability tests as userInteracted, so the cells it marks are the ones an
 * open event can act on.
 */
package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.rest.RQLEnumIDENode;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceHolder;
import com.calnolio.common.ide.nodes.rest.schema.NamespaceNode;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceFolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableUserInteractionEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

/**
 * Controller for the Namespace Tree Table.
 */
class NamespaceTreeController implements AbstractLNTreeTableViewModel.UserInteractionController {

    private final IDEContext context;
    private final NamespaceHolder holder;
    /**
     * Passed only to the action that creates new RQL elements; the other actions get just the
     * context and holder.
     */
    private final IDENode node;

    NamespaceTreeController(IDEContext context, NamespaceHolder holder, IDENode node) {
        this.context = context;
        this.holder = holder;
        this.node = node;
    }

    @Override
    public UserActionList getUserActionList(LNTreeTableContext treeTableContext) {
        List<AbstractIDENode> selectedNodes = getSelectedNodes(treeTableContext);
        UserActionList actionList = new UserActionList();

        // A dynamic namespace or an empty selection yields an empty menu.
        boolean isActionable = !holder.holdsDynamicNamespace() && !selectedNodes.isEmpty();
        // An enum holder skips the edit actions and gets only the path-segment and rename entries
        // added below.
        boolean isNamespaceResource = isActionable && !(holder instanceof RQLEnumIDENode);
        if (isNamespaceResource) {
            addNewActions(selectedNodes, actionList);
            // Menu order is New submenu, Cut, Copy, Paste, Sort, Delete. For example, one selected
            // folder under a non-dynamic, non-enum holder gets all six of these, then a separator
            // and Rename.
            actionList.add(new RQLNamespaceUserActions.CutNamespaceNodesUserAction(context, selectedNodes, holder));
            actionList.add(new RQLNamespaceUserActions.CopyNamespaceNodesUserAction(context, selectedNodes, holder));
            actionList.add(new RQLNamespaceUserActions.PasteNamespaceNodesUserAction(context, selectedNodes, holder));
            addSingleSelectionActions(selectedNodes, actionList);
            actionList.add(new RQLNamespaceUserActions.DeleteNamespaceNodesUserAction(context, selectedNodes, holder));
        }

        if (isActionable) {
            addNamespaceActions(selectedNodes, actionList);
        }

        return actionList;
    }

    @Override
    public boolean isSingleClickInteractable(LNTreeTableCell cell) {
        Object value = cell.getNode();
        // Mirrors the checks in userInteracted, so a cell is reported as clickable only if an open
        // event on it would find a node.
        return cell.getColumn() == 0 &&
            value != holder &&
            resolveNamespaceNode(value).isPresent();
    }

    @Override
    public void userInteracted(LNTreeTableUserInteractionEvent event) {
        LNTreeTableCell interactedCell = event.getTreeTableContext().getInteractedCell();
        Object value = interactedCell.getNode();

        // The holder's own row and the columns other than 0 are ignored and leave the event
        // unconsumed.
        if (interactedCell.getColumn() == 0 && value != holder) {

            Optional<AbstractIDENode> namespaceNode = resolveNamespaceNode(value);

            if (isOpenEvent(event) && namespaceNode.isPresent()) {
                // Open the linked node if it belongs to the current project
                if (isInCurrentProject(namespaceNode.get())) {
                    context.getIDEPanel().propCurrentNode().set(namespaceNode.get());
                } else {
                    LNOptionPane.showInformationMessage(context.getIDEPanel(), UIText.DE("Details"),
                        UIText.textDE("Das verknüpfte RQL-Element '%1' kann nicht geöffnet werden!")
                            .param("%1", Text.valueOf(namespaceNode.get().toString()))
                            .build());
                }
                // The event is consumed in both branches, so no other handler acts on an open
                // request that reached a node.
                event.consume();
            }
        }
    }

    /**
     * Gives an empty Optional for values that are not NamespaceNodes, for folders, and for link
     * targets that are not AbstractIDENodes. A wrapper is first replaced by the node it resolves
     * to, so a wrapper around a folder also gives an empty result.
     */
    private Optional<AbstractIDENode> resolveNamespaceNode(Object node) {
        AbstractIDENode namespaceNode = null;
        if (node instanceof NamespaceNode) {
            NamespaceNode linkNode = (NamespaceNode)node;
            if (node instanceof RQLNamespaceResourceWrapper) {
                RQLNamespaceResourceWrapper resourceWrapper = (RQLNamespaceResourceWrapper)node;
                linkNode = resourceWrapper.getOriginalNode(context.getExternalAccessManager().getNodeResolver());
            }
            namespaceNode = (linkNode instanceof AbstractIDENode) && !(linkNode instanceof RQLNamespaceFolder) ?
                (AbstractIDENode)linkNode : null;
        }
        return Optional.ofNullable(namespaceNode);
    }

    private boolean isInCurrentProject(AbstractIDENode namespaceNode) {
        return namespaceNode.getProjectNode().equals(context.getIDEPanel().propRootNode().get());
    }

    private List<AbstractIDENode> getSelectedNodes(LNTreeTableContext treeTableContext) {
        Object[] selection = treeTableContext.getSelection().getSelectedNodes();
        List<AbstractIDENode> resultList = new ArrayList<>(selection.length);
        for (Object o : selection) {
            // Each selected node is cast directly, so a selection holding anything other than an
            // AbstractIDENode throws ClassCastException.
            resultList.add((AbstractIDENode)o);
        }
        return resultList;
    }

    private void addNewActions(List<AbstractIDENode> selectedNodes, UserActionList actionList) {
        // The New submenu appears only when exactly one row is selected and that row is either the
        // holder itself or a folder.
        boolean allowsNewElements = selectedNodes.size() == 1
            && (selectedNodes.get(0) == holder || selectedNodes.get(0) instanceof RQLNamespaceFolder);
        if (allowsNewElements) {
            UserActionList subList = new UserActionList(UIText.DE("Neu"), LNKeyStroke.NEW);
            subList.add(new RQLNamespaceUserActions.RQLElementUserAction(context, selectedNodes.get(0), holder, node));
            subList.add(new RQLNamespaceUserActions.CreateNamespaceFolderAction(context, selectedNodes.get(0), holder));
            actionList.addChildren(subList);
        }
    }

    private void addSingleSelectionActions(List<AbstractIDENode> selectedNodes, UserActionList actionList) {
        boolean singleSelection = selectedNodes.size() == 1;
        if (singleSelection) {
            actionList.add(new RQLNamespaceUserActions.SortNamespaceNodesUserAction(context, selectedNodes.get(0),
                holder));
        }
    }

    private void addNamespaceActions(List<AbstractIDENode> selectedNodes, UserActionList actionList) {
        boolean singleSelection = selectedNodes.size() == 1;
        // Tracks whether a separator has already been added, so a single node that is both a
        // NamespaceNode and an RQLNamespaceFolder gets one separator ahead of both entries.
        boolean addedSeparator = false;
        if (singleSelection && selectedNodes.get(0) instanceof NamespaceNode) {
            actionList.addSeparator();
            addedSeparator = true;
            actionList.add(new RQLNamespaceUserActions.ChangePathSegmentUserAction(context,
                (NamespaceNode)selectedNodes.get(0), holder));
        }
        if (singleSelection && selectedNodes.get(0) instanceof RQLNamespaceFolder) {
            if (!addedSeparator) {
                actionList.addSeparator();
            }
            actionList.add(new RQLNamespaceUserActions.RenameNodeUserAction(context, selectedNodes.get(0)));
        }
    }

    private boolean isOpenEvent(LNTreeTableUserInteractionEvent event) {
        // Only event types 1 and 3 count as open requests; any other type passes through
        // unconsumed.
        return event.getType() == 1 || event.getType() == 3;
    }
}
