/*
 * Inserts nodes copied from a different IDE below the current node without the usual ID change,
 * through a TransplantNodesAction run by the action handler. Enablement depends on clipboard
 * metadata as well as selection, so it is recomputed on selection changes and whenever the IDE
 * window is activated. Before inserting, the action refuses when any serialized property key
 * already resolves to a node in the current project, and it asks the user to confirm.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.IDENodeClipboardContent;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.action.TransplantNodesAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import ln.base_binding.ObservableValue;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Explorer action with no default shortcut; enabled only for a single selection whose current node
 * is writable and can receive the foreign clipboard content.
 */
public class TransplantAction extends AbstractExplorerIDEActionListener {
  public static final String ACTION_KEY = "transplantNodeActionKey";

  public TransplantAction(IDEContext ideContext) {
    super(ideContext, ACTION_KEY);
    // The clipboard can change while the window is inactive, so activation re-runs update with the
    // current selection.
    ideContext.getXWindow().addActivatedListener(() -> update(getIDEContext().getIDEPanel().propSelectedNodes(), null,
        getIDEContext().getIDEPanel().propSelectedNodes().get()));
  }

  @NotNull
  @Override
  public UIText getShortDescription() {
    return UIText.DE("Elemente aus anderer IDE übernehmen");
  }

  @Override
  public UIText getLongDescription() {
    return UIText.DE("Elemente aus einer anderen IDE werden ohne die übliche Änderung ihrer ID " +
        "in das Projekt eingefügt.");
  }

  @NotNull
  @Override
  public List<LNKeyStroke> getDefaultAccelerators() {
    return Collections.emptyList();
  }

  @Override
  protected void executeAction(List<? extends IDENode> selectedNodes) {
    // Does nothing unless the last update enabled the action.
    if (isEnabled()) {
      IDEContext ideContext = getIDEContext();
      IDENodeClipboardContent clipboardContent = IDENodeClipboardContent.fromClipboard();
      IDENodeClipboardContent.ClipboardMetaInfo metaInfo = IDENodeClipboardContent.getMetaInfo();
      // The enabled state implies metadata and content exist and come from another IDE; the
      // assertion checks this only when assertions are enabled.
      assert metaInfo != null && clipboardContent != null && !metaInfo.isLocal(ideContext);

      // Collects the keys of every serialized tree's properties and looks each up in the current
      // project; a single match aborts.
      if (clipboardContent.getSerializedTrees().stream()
          .flatMap(t -> t.getSerializedProperties().keySet().stream())
          .map(u -> NodeResolver.findNodeCurrentProject(ideContext, u))
          .anyMatch(Objects::nonNull)) {
        LNOptionPane.showErrorMessage(ideContext.getIDEPanel(), getShortDescription(),
            UIText.DE("Mindestens ein zu übernehmendes Element existiert bereits, die " +
            "Aktion wird nicht ausgeführt!"));
        return;
      }

      // A confirmation is required as well; answering no leaves the project untouched.
      boolean doCopy = LNOptionPane.showYesNoDialog(ideContext.getUiContainer(), getShortDescription(),
          UIText.DE("Die von Ihnen gewählte Aktion kann Ihr Repository beschädigen. Wollen Sie fortfahren?"));
      if (doCopy) {
        // The panel's current node receives the transplanted trees.
        TransplantNodesAction action = new TransplantNodesAction(ideContext, clipboardContent,
            (AbstractIDENode) ideContext.getIDEPanel().propCurrentNode().get());
        ideContext.getActionHandler().executeAction(ideContext, action);
      }
    }
  }

  @Override
  protected void update(ObservableValue<List<? extends IDENode>> property,
                        @Nullable List<? extends IDENode> oldSelection,
                        @Nullable List<? extends IDENode> newSelection) {
    // Any selection other than exactly one node disables the action.
    if (newSelection != null && newSelection.size() == 1) {
      IDEContext context = getIDEContext();
      AbstractIDENode contextNode = (AbstractIDENode) context.getIDEPanel().propCurrentNode().get();
      setEnabled(contextNode != null && contextNode.isWritable(context)
          && isTransplantable(context, IDENodeClipboardContent.getMetaInfo(), contextNode));
    } else {
      setEnabled(false);
    }
  }

  private static boolean isTransplantable(IDEContext context, IDENodeClipboardContent.ClipboardMetaInfo metaInfo,
                                          AbstractIDENode node) {
    // Needs clipboard metadata that does not come from this IDE and that passes the same target
    // check used for normal pasting.
    return metaInfo != null && !metaInfo.isLocal(context) && PasteElementAction.isValidPaste(context, metaInfo, node);
  }
}
