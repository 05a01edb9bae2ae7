/*
 * Node result built for EXTENDED searches. It keeps the highlighted snippet and, when the match
 * was in a field that has a known tab, the detail tab to open. It is always navigable.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.SourceCodeTab;

import java.util.HashMap;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class ExtendedNodeSearchResult extends AbstractNodeSearchResult {

  private Data snippet = Text.NIL;
  private Class<? extends AbstractIDEDetailPanelTab> tabClass;
  private boolean tabAvailable = false;
  /**
   * Maps searched field names to the tab that shows that field; any field not listed here yields
   * no tab.
   */
  private static final HashMap<String, Class<? extends AbstractIDEDetailPanelTab>> TAB_CLASSES = new HashMap<String, Class<? extends AbstractIDEDetailPanelTab>>() {{
    put("SourceCode", SourceCodeTab.class);
    put("Description", IDEDescriptionTab.class);
  }};

  public ExtendedNodeSearchResult(@NotNull IDENode node, String searchField, @NotNull Data snippet, NodeClassType nodeClassType) {
    super(node, nodeClassType);
    this.snippet = snippet;
    if (TAB_CLASSES.containsKey(searchField)) {
      tabAvailable = true;
      tabClass = TAB_CLASSES.get(searchField);
    }
    // A match in the Name field shows the node's path as the snippet instead of the text fragment.
    if ("Name".equals(searchField)) {
      this.snippet = super.getPath();
    }
  }

  @NotNull
  @Override
  public Data getSnippet() {
    return snippet;
  }

  @Override
  public boolean isNavigable() {
    return true;
  }

  @Override
  public boolean hasTab() {
    return tabAvailable;
  }

  @Override
  public Class<? extends AbstractIDEDetailPanelTab> getTab() {
    // Callers should check hasTab first; with assertions disabled, the tab class is null when no
    // tab is available.
    assert hasTab();
    return tabClass;
  }
}
