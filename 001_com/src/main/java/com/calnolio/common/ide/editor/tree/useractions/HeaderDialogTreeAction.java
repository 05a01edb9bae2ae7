/*
 * Enables and runs a tree-editor action that opens the header dialog for a node item. update
 * enables it only while no tree item is in edit mode and the selection is a node-type IDETreeItem
 * whose node is writable. execute repeats the editor, type and node checks, cancels any pending
 * edit, and then passes the item's SIGNATURE property values and its section model to
 * IDETreeEditorUtil.openHeaderDialog. Both methods read the selection from the editor's tree view
 * at call time, so the result follows whatever is selected when each is called.
 */
package com.calnolio.common.ide.editor.tree.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.action.IDEActionEvent;
import com.calnolio.common.ide.editor.tree.IDETreeEditorUtil;
import com.calnolio.common.ide.editor.tree.core.AbstractTreeItem;
import com.calnolio.common.ide.editor.tree.core.TreeEditor;
import com.calnolio.common.ide.editor.tree.core.TreeEditorUtil;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeDependency;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Tree action that opens the header dialog for the selected node.
 *
 */
public class HeaderDialogTreeAction extends AbstractIDEActionListener {

  /**
   * Action key handed to the superclass constructor together with the icon symbol.
   */
  public static final String ACTION_KEY = "OpenHeaderDialog";

  public HeaderDialogTreeAction(IDEContext ideContext) {
    super(ideContext, ACTION_KEY, Symbol.EDIT_WINDOW_16);
  }

  @Override
  public void execute(ActionEvent e) {
    final TreeEditor editor = TreeEditorUtil.getTreeEditor(e);
    if (editor != null) {
      AbstractTreeItem selectedItem = (AbstractTreeItem) editor.getTreeView().getSelectionModel().getSelectedItem();
      if (selectedItem instanceof IDETreeItem) {
        IDETreeItem item = (IDETreeItem) selectedItem;
        if (isNodeItem(item)) {
          // Any running edit is cancelled before the dialog opens; unlike update, execute does not
          // check getEditedItem.
          editor.getBehavior().cancelEdit();
          // Collects the item's property values for the SIGNATURE part; the raw Collection is
          // handed to the dialog as it comes back.
          Collection joinedProperties = item.getPropertyValuesTo(JavaPartType.SIGNATURE);
          IDETreeEditorUtil.openHeaderDialog(getIDEContext(), item.getSectionModel(), joinedProperties);
        }
      }
    }
  }

  @Override
  public void update(@NotNull IDEActionEvent e) {
    TreeEditor treeEditor = TreeEditorUtil.getTreeEditor(e);

    if (treeEditor == null) {
      e.getActionListener().setEnabled(false);
    } else {
      AbstractTreeItem selectedItem = (AbstractTreeItem)treeEditor.getTreeView().getSelectionModel().getSelectedItem();
      // Disabled while any item is being edited, or when the selection is not an IDETreeItem,
      // which also covers no selection because instanceof is false for null.
      if(treeEditor.getTreeView().getEditedItem() == null && selectedItem instanceof IDETreeItem) {
        IDETreeItem item = (IDETreeItem) selectedItem;
        // Needs both a node dependency and write access to the item's node; for a non-node item
        // the && short-circuits and writability is never asked.
        e.getActionListener().setEnabled(isNodeItem(item) && IDENodeHelper.isWritable(getIDEContext(), item.getIDENode()));
      } else {
        e.getActionListener().setEnabled(false);
      }
    }
  }

  @Override
  @NotNull
  public UIText getShortDescription() {
    return UIText.DE("Bearbeitungsdialog öffnen");
  }

  @Override
  public UIText getLongDescription() {
    return UIText.DE("Öffnet den Bearbeitungsdialog für das selektierte Element");
  }

  @Override
  @NotNull
  public AcceleratorCategory getAcceleratorCategory() {
    return AcceleratorCategory.TREE_EDITOR;
  }

  @NotNull
  @Override
  public AcceleratorScope getAcceleratorScope() {
    return AcceleratorScope.DETAILS;
  }

  @NotNull
  @Override
  public List<LNKeyStroke> getDefaultAccelerators() {
    // The PROPERTIES key stroke is the only default accelerator.
    return Collections.singletonList(LNKeyStroke.PROPERTIES);
  }

  /**
   * True only for items whose dependency type is NODE; a null item gives false, so callers may
   * pass an unchecked value.
   */
  private static boolean isNodeItem(IDETreeItem item) {
    return item != null && item.getDependency().getType() == TreeDependency.Type.NODE;
  }

}
