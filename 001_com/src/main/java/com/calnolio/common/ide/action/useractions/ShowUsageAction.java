/*
 * Shows where the current node is used by handing it to every usage perspective in the IDE panel
 * and bringing each of them into view. It is an explorer action with its own key and default
 * shortcut.
 */
package com.calnolio.common.ide.action.useractions;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.AbstractExplorerIDEActionListener;
import com.calnolio.common.ide.perspective.IDEUsagePerspective;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Action listener for showing element usage in different perspectives.
 */
public class ShowUsageAction extends AbstractExplorerIDEActionListener {
  public static final String ACTION_KEY = "ACTION_SHOW_USAGE";

  public ShowUsageAction(IDEContext ideContext) {
    super(ideContext, ACTION_KEY);
  }

  @NotNull
  @Override
  public UIText getShortDescription() {
    return UIText.DE("Verwendungen anzeigen");
  }

  @Override
  public UIText getLongDescription() {
    return UIText.DE("Zeigt an, von welchen Elementen das aktuelle Element verwendet wird.");
  }

  @NotNull
  @Override
  public List<LNKeyStroke> getDefaultAccelerators() {
    return Collections.singletonList(LNKeyStroke.SHOW_USAGE_ACCELERATOR);
  }

  @Override
  protected void executeAction(List<? extends IDENode> selectedNodes) {
    IDEContext ideContext = getIDEContext();
    // Works on the panel's current node rather than on the selectedNodes parameter, so a
    // multi-selection still shows the usages of the focused node only.
    IDENode focusedNode = ideContext.getIDEPanel().propCurrentNode().get();
    // Each IDEUsagePerspective receives the node and is made visible; if the panel has no such
    // perspective, nothing happens.
    ideContext.getIDEPanel().getPerspectiveIterator().forEachRemaining(perspective -> {
      if (perspective instanceof IDEUsagePerspective) {
        ((IDEUsagePerspective) perspective).setCurrentNode(focusedNode);
        ideContext.getIDEPanel().makeVisible(perspective);
      }
    });
  }
}
