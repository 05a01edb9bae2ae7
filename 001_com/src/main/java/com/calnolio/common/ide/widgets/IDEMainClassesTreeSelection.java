/*
 * Shows a two-level tree in a TreeSelectionField. Each key of the map given to updateTree becomes
 * a group node under a hidden root, and that key's main classes become its leaf nodes, indexed by
 * UUID in mainClassNodes. All selections pass through validateSelection, which accepts only the
 * empty path or a path that resolves to an IDEMainClass. setSelectedMainClass selects through the
 * UUID index. getSelectedMainClass and the selection listeners turn a path back into a main class
 * through toMainClass. The index starts empty, so no UUID can be selected until updateTree has
 * run.
 */
package com.calnolio.common.ide.widgets;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.AbstractTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.tree.DefaultMutableTreeNode;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This component displays a layer-tree of IDENodes with selectable leaf-Nodes.
 * The given IDENodes structure is not modified.
 */
public class IDEMainClassesTreeSelection implements Activatable {
    private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
    private final AbstractLNTreeTableViewModel treeTableModel = new DefaultLNTreeTableModel(rootNode);
    /**
     * The field model reads rootNode through treeTableModel, which is why updateTree fires a total
     * reset on treeTableModel after rebuilding the children.
     */
    private final AbstractTreeSelectionFieldModel selectionFieldModel = new DefaultTreeSelectionFieldModel(treeTableModel, treeTableModel, new NodeFormatModel(), null, false);
    private final TreeSelectionField selectionField = new TreeSelectionField(selectionFieldModel);
    /**
     * Maps a main class UUID to its leaf node and is rebuilt with the tree. If a UUID occurs
     * twice, the later put overwrites the earlier one, so the last leaf wins.
     */
    private final Map<UUID, DefaultMutableTreeNode> mainClassNodes = new HashMap<>();

    public IDEMainClassesTreeSelection() {
        this.selectionField.setPopupSizeController(new DefaultPopupSizeController());
        this.selectionField.setExpandAllOnPopupShow(true);
        // Installing the validator here means every selection, including those made by the user in
        // the popup, goes through validateSelection.
        this.selectionFieldModel.setSelectionValidator(this::validateSelection);
    }

    @Override
    public void activate() {
        selectionField.activate();
    }

    @Override
    public void deactivate() {
        selectionField.deactivate();
    }

    public Component getComponent() {
        return selectionField;
    }

    public void setVisible(boolean visible) {
        this.selectionField.setVisible(visible);
    }

    /**
     * @return {@link IDEMainClass} for the given UUID, null if no main class with the specified UUID is in the selection model
     */
    public IDEMainClass setSelectedMainClass(UUID mainClassUUID) {
        // An unknown or null UUID finds no node, so the method falls through, clears the selection
        // and returns null.
        final DefaultMutableTreeNode mainClassNode = mainClassNodes.get(mainClassUUID);
        if (mainClassNode != null) {
            final TreeSelectionFieldTreePath treePath = selectionFieldModel.toTreePath(mainClassNode);
            // A path counts as usable only if it is both non-empty and not the shared EMPTY
            // constant.
            if (!treePath.isEmpty() && treePath != TreeSelectionFieldTreePath.EMPTY) {
                selectionFieldModel.setSelection(treePath);
                return (IDEMainClass) mainClassNode.getUserObject();
            }
        }

        // Clearing the selection when the UUID is unknown keeps the field from still showing a
        // previously selected main class.
        selectionFieldModel.setSelection(TreeSelectionFieldTreePath.EMPTY);
        return null;
    }

    public boolean containsMainClass(UUID mainClassUUID) {
        return mainClassNodes.containsKey(mainClassUUID);
    }

    @Nullable
    public IDEMainClass getSelectedMainClass() {
        // If nothing or a group node is selected, toMainClass yields null.
        final TreeSelectionFieldTreePath selectedItem = (TreeSelectionFieldTreePath) selectionField.getSelectedItem();
        return toMainClass(selectedItem);
    }

    public void mainClassSelected(Consumer<IDEMainClass> consumer) {
        // The consumer receives null when the new selection is not a main class, for example after
        // the selection is cleared.
        this.selectionFieldModel.addSelectionListener((oldSelection, newSelection) -> consumer.accept(toMainClass(newSelection)));
    }

    public void updateTree(Map<? extends IDENode, List<IDEMainClass>> mapOfMainClasses) {
        // Both are cleared before rebuilding, so containsMainClass stops reporting UUIDs from an
        // earlier call.
        this.rootNode.removeAllChildren();
        this.mainClassNodes.clear();

        // Example: a map with one start node holding two main classes yields root, then one group
        // node, then two leaves, and two index entries. Groups are added in the map's iteration
        // order.
        mapOfMainClasses.forEach((startNode, mainClasses) -> {
            final IDENodeTreeNode object = new IDENodeTreeNode(startNode);
            mainClasses.forEach(idemc -> {
                final IDENodeTreeNode mainClassItem = new IDENodeTreeNode(idemc);
                object.add(mainClassItem);
                mainClassNodes.put(idemc.getUUID(), mainClassItem);
            });
            this.rootNode.add(object);
        });
        this.treeTableModel.fireTreeTableTotalReset();
    }

    /**
     * The EMPTY path passes. A path ending at a group node maps to no main class and is rejected
     * with a SelectionException. wrapException returns its argument, so the exception is rethrown
     * unchanged.
     */
    private void validateSelection(TreeSelectionFieldTreePath selection) throws SelectionException {
        try {
            if (selection == TreeSelectionFieldTreePath.EMPTY)
                return;
        } catch(SelectionException e) {
            throw wrapException(e);
        }

        try {
            if (toMainClass(selection) == null)
                throw new SelectionException((Data) UIText.DE("Bitte w\u00e4hlen Sie ein Startelement!"));
        } catch(SelectionException e) {
            throw wrapException(e);
        }
    }

    private IDEMainClass toMainClass(TreeSelectionFieldTreePath treePath) {
        // Both null and the EMPTY constant, which is compared by identity, map to null.
        if (treePath != null && treePath != TreeSelectionFieldTreePath.EMPTY) {
            final Object selectedObject = selectionFieldModel.toObject(treePath);
            if (selectedObject == null)
                return null;

            assert selectedObject instanceof DefaultMutableTreeNode;

            final Object object = ((DefaultMutableTreeNode) selectedObject).getUserObject();
            // Group nodes wrap IDENodes that are not IDEMainClass, so they yield null here.
            if (object instanceof IDEMainClass)
                return (IDEMainClass) object;
        }

        return null;
    }

    private static SelectionException wrapException(SelectionException e) {
        return e;
    }

    /**
     * Forwards the row format id and the symbol to the wrapped IDENode. The casts hold because the
     * only constructor takes an IDENode.
     */
    private static class IDENodeTreeNode extends DefaultMutableTreeNode implements FormatableNode {
        private IDENodeTreeNode(IDENode node) {
            super(node);
        }

        @Override
        public int getRowFormatID() {
            return ((IDENode)getUserObject()).getRowFormatID();
        }

        @Override
        @NotNull
        public Symbol getSymbol() {
            return ((IDENode) getUserObject()).getSymbol();
        }
    }
}
