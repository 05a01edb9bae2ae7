/*
 * Shows a structure editor for nodes that implement TreeItemBuilder. The constructor puts an
 * adapter over the current node into an AdaptedTreeView keyed by UUID and gives it a component
 * factory. It then adds IDE behavior and wraps the resulting TreeEditor in a scroll pane that
 * fills the tab. activate and deactivate are passed on to the tree editor.
 */
package com.calnolio.common.ide.sections.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.tree.IDETreeEditorBehavior;
import com.calnolio.common.ide.editor.tree.IDETreeEditorScrollPane;
import com.calnolio.common.ide.editor.tree.IDETreeViewAdapter;
import com.calnolio.common.ide.editor.tree.core.AdaptedTreeView;
import com.calnolio.common.ide.editor.tree.core.DefaultTreeComponent;
import com.calnolio.common.ide.editor.tree.core.TreeEditor;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class TreeEditorTab extends AbstractIDEDetailPanelTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = TreeEditorTab::new;

  @NotNull
  private final TreeEditor<IDETreeItem> treeEditor;

  private TreeEditorTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Struktureditor"));
    final AbstractIDENode currentNode = (AbstractIDENode) model.getCurrentNode();
    // Rejects any other node up front with a ClassCastException naming the node's class, before
    // any view is built.
    if (!(currentNode instanceof TreeItemBuilder)) {
      throw new ClassCastException(String.format("node class '%s' is unsupported for tree editor",
        currentNode.getClass().getSimpleName()));
    }
    IDETreeViewAdapter adapter = new IDETreeViewAdapter(ideContext, currentNode);
    AdaptedTreeView<UUID, AbstractIDENode, IDETreeItem> treeView = new AdaptedTreeView<>(UUID.class, adapter);
    // Each tree item builds its own component through its component builder, given the IDE context
    // and the DefaultTreeComponent being created.
    treeView.setComponentFactory((editor, item) -> {
      return new DefaultTreeComponent<>(editor, item,
        (component) -> item.getComponentBuilder().create(ideContext, component));
    });
    IDETreeEditorBehavior behavior = new IDETreeEditorBehavior(ideContext, treeView);
    // The view and behavior must exist first, because the editor is built from both.
    treeEditor = new TreeEditor<>(treeView, behavior);
    IDETreeEditorScrollPane scrollPane = new IDETreeEditorScrollPane(ideContext, treeEditor);

    addFillableRow(Text.NIL, scrollPane, FormAlignment.BOTH_FILL);
  }

  @Override
  public void activate() {
    treeEditor.activate();
  }

  @Override
  public void deactivate() {
    treeEditor.deactivate();
  }

}
