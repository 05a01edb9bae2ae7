/*
 * Copy and cut explorer actions share this class, selected by a constructor flag that sets key,
 * icon, texts, shortcut and how nodes are marked. Executing puts the selected nodes into an
 * IDENodeClipboardContent and then, on a later turn of the Swing event thread, marks them as
 * copied or cut and refreshes the panel. Selection changes drive enablement: copy refuses any
 * selection involving loyal nodes or loyal descendants, while cut requires unrelated nodes that
 * are each cut-enabled and writable and that pass every distinct cut validator.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.perspective.IDEExplorerPerspective;
import com.calnolio.common.ide.useractions.ActivatableUserActionNode;
import com.calnolio.common.ide.validation.NodeManager;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ln.base_binding.ObservableValue;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action for copying or cutting items to the clipboard.
 */
public class ToClipboardAction extends AbstractExplorerIDEActionListener {
  public static final String ACTION_KEY_COPY = "ACTION_COPY_ELEMENT";
  public static final String ACTION_KEY_CUT = "ACTION_CUT_ELEMENT";

  /**
   * True for copy, false for cut; fixed for the action's lifetime.
   */
  private final boolean copy;

  public ToClipboardAction(IDEContext ideContext, boolean copy) {
    super(ideContext, copy ? ACTION_KEY_COPY : ACTION_KEY_CUT, copy ? Symbol.COPY_16 : Symbol.CUT_16);
    this.copy = copy;
  }

  @NotNull
  @Override
  public UIText getShortDescription() {
    return copy ? UIText.DE("Kopieren") : UIText.DE("Ausschneiden");
  }

  @Override
  public UIText getLongDescription() {
    return copy ? UIText.DE("Kopiert das markierte Element in die Zwischenablage.") :
        UIText.DE("Kopiert das markierte Element in die Zwischenablage. " +
            "Nach dem Einfügen wird es von der aktuellen Position entfernt.");
  }

  @NotNull
  @Override
  public List<LNKeyStroke> getDefaultAccelerators() {
    return copy ? Collections.singletonList(LNKeyStroke.COPY) : Collections.singletonList(LNKeyStroke.CUT);
  }

  @Override
  protected void executeAction(List<? extends IDENode> selectedNodes) {
    IDEContext ideContext = getIDEContext();
    NodeManager nodeManager = ideContext.getNodeManager();
    // Only acts when the explorer perspective has focus; from any other perspective nothing is
    // placed on the clipboard.
    if (ideContext.getIDEPanel().getCurrentFocusPerspective() instanceof IDEExplorerPerspective) {
      IDENodeClipboardContent content = new IDENodeClipboardContent(getIDEContext(),
          copy ? IDENodeClipboardContent.TYPE_COPY : IDENodeClipboardContent.TYPE_CUT, selectedNodes);
      // Content goes to the clipboard first; the node manager is handed over with it.
      content.toClipboard(nodeManager);

      // Marking and refresh are deferred to the Swing event thread, after the clipboard write has
      // already completed.
      LNSwingUtilities.invokeLater(() -> {
        selectedNodes.forEach(
            node -> nodeManager.markNode(node, copy ? NodeManager.NodeState.COPIED : NodeManager.NodeState.CUT));
        getIDEContext().getIDEPanel().refresh();
      });
    }
  }

  @NotNull
  @Override
  protected Data getMenuItemText() {
    // A null selection is treated as empty, so the text falls back to the single-item wording.
    List<? extends IDENode> selectedNodes = getIDEContext().getIDEPanel().propSelectedNodes().get();
    if (selectedNodes == null) {
      selectedNodes = Collections.emptyList();
    }

    if (copy) {
      // With zero or one selected node the item reads "Kopieren"; with three it reads "3 Elemente
      // kopieren".
      return UIText
          .iif(selectedNodes.size() <= 1)
          .thenDE("Kopieren")
          .otherwise("%1 Elemente kopieren").param("%1", selectedNodes.size())
          .build();
    }
    // Same wording rule for cut, for example "3 Elemente ausschneiden" for three nodes.
    return UIText
        .iif(selectedNodes.size() <= 1)
        .thenDE("Ausschneiden")
        .otherwise("%1 Elemente ausschneiden").param("%1", selectedNodes.size())
        .build();
  }

  @Override
  protected void update(ObservableValue<List<? extends IDENode>> property,
                        @Nullable List<? extends IDENode> oldSelection,
                        @Nullable List<? extends IDENode> newSelection) {
    // Components are refreshed first, so texts such as the item count follow the new selection.
    updateComponents();

    if (copy) {
      // An empty or null selection always disables both variants.
      setEnabled(newSelection != null && newSelection.size() > 0 && !hasLoyalOrDescendantSelection(newSelection));
    } else {
      setEnabled(newSelection != null && newSelection.size() > 0 && canCutNodes(newSelection));
    }
  }

  private boolean hasLoyalOrDescendantSelection(List<? extends IDENode> nodes) {
    // True as soon as any node in the list is loyal or has loyal descendants, judged against the
    // whole list.
    return nodes.stream().anyMatch(n -> IDENodeHelper.isLoyalOrHasLoyalDescendants(nodes, n));
  }

  private boolean canCutNodes(List<? extends IDENode> nodes) {
    // Relatives are checked first; areCutValid runs only when no selected node is related to
    // another.
    return IDENodeHelper.listDoesNotContainRelatives(nodes) && areCutValid(nodes);
  }

  /**
   * First pass: a single node that is not cut-enabled or not writable fails at once. Equal
   * validators collapse in the set, so three nodes sharing one validator lead to a single
   * isCutValid call over the whole list.
   */
  private boolean areCutValid(List<? extends IDENode> nodes) {
    IDEContext ctx = getIDEContext();
    Set<ActivatableUserActionNode.CutValidator> validators = new HashSet<>();
    for (var n : nodes) {
      if (n.isCutActionEnabled() && n.isWritable(ctx)) {
        validators.add(n.getCutValidator());
      } else {
        return false;
      }
    }
    for (var v : validators) {
      // Each distinct validator judges the full selection, not just the node it came from.
      if (!v.isCutValid(nodes)) {
        return false;
      }
    }
    return true;
  }
}
