/*
 * Builds and runs one of four insert actions that open the library dialog to create a node inside
 * or next to the selected tree item. The constructor derives the key and descriptions from the
 * Orientation, and for BELOW only it also adds the Insert key stroke and an icon. The stored
 * orientation then decides in resolveTargetNode which node receives the new element. update
 * enables the action exactly when resolveTargetNode finds a writable target that accepts children,
 * and execute calls the same method before opening the dialog, so both follow one rule.
 */
package com.calnolio.common.ide.editor.tree.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENode.Orientation;
import com.calnolio.common.ide.action.IDEActionConfiguration;
import com.calnolio.common.ide.action.IDEActionEvent;
import com.calnolio.common.ide.action.IDEActionWrapper;
import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.editor.tree.core.TreeEditor;
import com.calnolio.common.ide.editor.tree.core.TreeEditorUtil;
import com.calnolio.common.ide.editor.tree.core.TreeView;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.perspective.library.IDELibraryDialogCreator;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Tree action that opens the dialog for creating a new node.
 * Depending on the {@link Orientation} the element to be created is added as child or sibling.
 */
public class NewItemTreeAction extends IDEActionWrapper {

  public static final String ACTION_KEY_FIRST = "InsertFirstElement";
  public static final String ACTION_KEY_LAST = "InsertLastElement";
  public static final String ACTION_KEY_ABOVE = "InsertAboveElement";
  public static final String ACTION_KEY_BELOW = "InsertBelowElement";

  /**
   * Fixed per instance; it chooses the action key in the configuration and the target node at run
   * time.
   */
  private final Orientation orientation;

  /**
   * Creates a new instance.
   * @param ideContext the IDEContext of the new action
   * @param orientation the orientation of the tree action wrapped by this IDEAction
   */
  public NewItemTreeAction(IDEContext ideContext, Orientation orientation) {
    super(ideContext, createActionConfiguration(orientation));
    this.orientation = orientation;
  }

  private static IDEActionConfiguration createActionConfiguration(Orientation orientation) {
    final IDEActionConfiguration.Builder actionBuilder = new IDEActionConfiguration.Builder()
        .category(AcceleratorCategory.TREE_EDITOR)
        .scope(AcceleratorScope.DETAILS);
    // Only BELOW sets key strokes and a symbol; an orientation not listed leaves the builder
    // without a key or descriptions.
    switch (orientation) {
      case FIRST:
        UIText firstText = UIText.DE("Neues Element als Kindelement an erster Position anlegen");
        actionBuilder.actionKey(ACTION_KEY_FIRST)
            .shortDesc(firstText)
            .longDesc(firstText);
        break;
      case LAST:
        UIText lastText = UIText.DE("Neues Element als Kindelement an letzter Position anlegen");
        actionBuilder.actionKey(ACTION_KEY_LAST)
            .shortDesc(lastText)
            .longDesc(lastText);
        break;
      case ABOVE:
        UIText aboveText = UIText.DE("Neues Element oberhalb anlegen");
        actionBuilder.actionKey(ACTION_KEY_ABOVE)
            .shortDesc(aboveText)
            .longDesc(aboveText);
        break;
      case BELOW:
        UIText belowText = UIText.DE("Neues Element unterhalb anlegen");
        actionBuilder.actionKey(ACTION_KEY_BELOW)
            .shortDesc(belowText)
            .longDesc(belowText)
            .keyStrokes(LNKeyStroke.INSERT)
            .symbol(Symbol.DOCUMENT_ADD);
        break;
      default:
    }
    return actionBuilder.build();
  }

  @Override
  public void execute(ActionEvent event) {
    final TreeEditor<?> treeEditor = TreeEditorUtil.getTreeEditor(event);
    IDENode relatedTo = resolveTargetNode(treeEditor);
    if(relatedTo != null) {
      final TreeView treeView = treeEditor.getTreeView();
      AbstractTreeItem treeItem = (AbstractTreeItem)treeEditor.getTreeView().getSelectionModel().getSelectedItem();
      if (treeItem instanceof IDETreeItem) {
        // FIRST and LAST insert into the selected item itself, so it gets expanded; for LAST
        // setExpanded(true) runs even when it is already expanded, while ABOVE and BELOW leave the
        // expansion state alone.
        if ((!treeItem.isExpanded() && orientation == Orientation.FIRST) || orientation == Orientation.LAST) {
          treeItem.setExpanded(true);
        }
        // Clears the tree view's record of previously added items before the dialog may add a new
        // one.
        treeView.clearPreviousAdded();
        AbstractIDENode relatedParentNode = ((IDETreeItem) treeItem).getIDENode();
        // relatedTo is the node resolved for this orientation (the selection or its parent), while
        // the selected item's own node is passed separately together with the orientation.
        boolean createDone = IDELibraryDialogCreator.showDialog(getIDEContext(), relatedTo, W_ObservableBoolean.of(false), false, relatedParentNode, orientation);
        // When the dialog reports that nothing was created, the selection is set back to the tree
        // view's previous index and the added record is cleared again.
        if (!createDone) {
          treeView.getSelectionModel().clearSelection();
          treeView.getSelectionModel().selectIndices(treeView.getPreviousIndex());
          treeView.clearPreviousAdded();
        }
      }
    }
  }

  @Override
  public void update(@NotNull IDEActionEvent e) {
    final TreeEditor<?> treeEditor = TreeEditorUtil.getTreeEditor(e);
    // Same rule as execute: enabled only when a target node can be resolved.
    e.getActionListener().setEnabled(resolveTargetNode(treeEditor) != null);
  }

  private IDENode resolveTargetNode(TreeEditor<?> treeEditor) {
    if(treeEditor == null) {
      return null;
    } else if(treeEditor.getTreeView().getEditedItem() != null) {
      return null;
    }
    AbstractTreeItem selectedItem = (AbstractTreeItem)treeEditor.getTreeView().getSelectionModel().getSelectedItem();
    if (selectedItem instanceof IDETreeItem) {
      IDETreeItem item = (IDETreeItem) selectedItem;
      AbstractIDENode targetIDENode;
      // Example: with item B selected under parent A, FIRST and LAST target B (new child of B),
      // while ABOVE and BELOW target A (new sibling of B).
      if (orientation == Orientation.FIRST || orientation == Orientation.LAST) {
        targetIDENode = item.getIDENode();
      } else {
        IDETreeItem parentItem = item.getParent();
        // An item without a parent gives a null target node.
        targetIDENode = parentItem == null ? null : parentItem.getIDENode();
      }
      // The target must be writable and must accept child nodes; only then is it returned.
      if (IDENodeHelper.isWritable(getIDEContext(), targetIDENode)) {
        if (IDENodeHelper.canAddChildNodes(getIDEContext(), targetIDENode, null)) {
          return targetIDENode;
        }
      }
    }
    return null;
  }

}
