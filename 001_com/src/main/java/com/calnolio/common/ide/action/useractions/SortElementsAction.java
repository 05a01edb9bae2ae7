/*
 * Lets the user reorder the children of the selected node that match the focused location, using a
 * sorting dialog and a SortNodesAction run through the action handler. Enablement is recalculated
 * whenever the selection, the focused location or the structure of the single selected node
 * changes. update moves one shared structure listener from the old single selection to the new
 * one, and refreshEnabled applies the rule: exactly one selection, a writable node, a location,
 * and more than one matching child.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.SortNodesAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.StructureChangeContext;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.dialogs.SortingDialogCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import ln.base_binding.ObservableValue;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.ui_x.dialog.result.ResultMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action for sorting elements (ordered and unordered).
 */
public class SortElementsAction extends AbstractExplorerIDEActionListener {
  public static final String ACTION_KEY = "ACTION_SORT_ELEMENTS";
  /**
   * One listener instance held in a field, so the exact object added to a node can later be
   * removed from it.
   */
  private final Consumer<StructureChangeContext> structureListener;

  public SortElementsAction(IDEContext ideContext) {
    super(ideContext, ACTION_KEY, Symbol.SORT_16);
    this.structureListener = structureContext -> this.refreshEnabled();
    // A change of focused location can change the matching child list, so enablement is
    // recomputed.
    ideContext.getIDEPanel().focusedNodeLocation().addChangeListener((observable, oldValue, newValue) -> this.refreshEnabled());
  }

  @NotNull
  @Override
  public UIText getShortDescription() {
    return UIText.DE("Reihenfolge festlegen");
  }

  @Override
  public UIText getLongDescription() {
    return UIText.DE("Reihenfolge festlegen");
  }

  @NotNull
  @Override
  public List<LNKeyStroke> getDefaultAccelerators() {
    return Collections.singletonList(LNKeyStroke.SORT);
  }

  @Override
  protected void executeAction(List<? extends IDENode> selectedNodes) {
    // Mirrors the enablement rule; with several selected nodes or no location, nothing happens.
    boolean singleSelection = selectedNodes.size() == 1;
    NodeLocation location = getIDEContext().getIDEPanel().focusedNodeLocation().get();
    // only the children of a single selected node are sorted
    if (singleSelection && location != null) {
      // The current node is the parent whose children are reordered; it must be present at this
      // point.
      AbstractIDENode parent = (AbstractIDENode) getIDEContext().getIDEPanel().propCurrentNode().get();
      assert parent != null;
      List<? extends IDENode> children = parent.getMatchingChildList(location);

      // Copied into a fresh ArrayList so the dialog gets a list of its own rather than the node's
      // child list.
      ArrayList<IDENode> alList = new ArrayList<>(children);
      // The alphabetical-sort option is switched off and no formatter is set; the title reuses the
      // short description.
      ResultMap result = new SortingDialogCreator.Builder().setUiContext(getIDEContext())
          .setAlwaysAlphabeticallySortingAvailable(false)
          .setFormatter(null)
          .setTitle(getShortDescription()).setElements(alList).show();

      // On cancel nothing changes; otherwise the order chosen in the dialog, stored under
      // "sortedChildren", becomes a SortNodesAction.
      if (!result.wasDialogCanceled()) {
        SortNodesAction sortAction = new SortNodesAction(parent, location, (List) result.get("sortedChildren"));
        // Executed through the context's action handler rather than applied to the parent
        // directly.
        getIDEContext().getActionHandler().executeAction(getIDEContext(), sortAction);
      }
    }
  }

  @Override
  protected void update(ObservableValue<List<? extends IDENode>> property,
                        @Nullable List<? extends IDENode> oldSelection, @Nullable List<? extends IDENode> newSelection) {
    refreshEnabled();
    // Only a single selection ever receives the listener, so only a previous single selection
    // needs it removed.
    if (oldSelection != null && oldSelection.size() == 1) {
      ((AbstractIDENode) oldSelection.get(0)).removeStructureChangeListener(this.structureListener);
    }
    // Watching the selected node's structure keeps enablement current when children are added or
    // removed, for example when a second matching child appears.
    if (newSelection != null && newSelection.size() == 1) {
      ((AbstractIDENode) newSelection.get(0)).addStructureChangeListener(this.structureListener);
    }
  }

  /**
   * Example: one writable node selected with three children matching the location gives enabled;
   * the same node with one matching child gives disabled, since there is nothing to order.
   */
  private void refreshEnabled() {
    IDEContext ideContext = getIDEContext();
    List<?> selectedList = ideContext.getIDEPanel().propSelectedNodes().get();
    boolean singleSelection = selectedList != null && selectedList.size() == 1;
    NodeLocation location = ideContext.getIDEPanel().focusedNodeLocation().get();
    AbstractIDENode currentNode = (AbstractIDENode) ideContext.getIDEPanel().propCurrentNode().get();
    // Requires a current node; the assertion checks this only when assertions are enabled.
    assert currentNode != null;

    setEnabled(
        singleSelection
            && currentNode.isWritable(ideContext)
            && location != null
            && currentNode.getMatchingChildList(location).size() > 1);
  }
}
