/*
 * Node result built for BASIC and ONLY_DATA_TYPE searches; its snippet is the node's ancestor
 * path, and it offers no detail tab.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * The default variant of a node search result. It wraps an ide node for searching.
 */
public class DefaultNodeSearchResult extends AbstractNodeSearchResult {

  public DefaultNodeSearchResult(IDENode node, NodeClassType nodeClassType) {
    super(node, nodeClassType);
  }

  @Override
  @NotNull
  public Data getSnippet() {
    // The path, such as "A->B->C", also serves as the snippet.
    return getPath();
  }

  @Override
  public Class<? extends AbstractIDEDetailPanelTab> getTab() {
    // Both tab methods throw UnsupportedOperationException, so callers must not ask this result
    // for a tab.
    throw new UnsupportedOperationException("Unsupported method called");
  }

  @Override
  public boolean hasTab() {
    throw new UnsupportedOperationException("Unsupported method called");
  }
}
