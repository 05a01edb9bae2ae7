/*
 * Extends SearchResult with the node class type and the selection element for IDE search hits. The
 * snippet and the workspace default to Text.NIL, and navigability defaults to false.
 */
package com.calnolio.common.ide.search.result;

import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.lisa.widgets.selectionsearch.SearchResult;
import com.calnolio.lisa.widgets.selectionsearch.selection.SearchSelectableElement;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public interface IDESearchResult extends SearchResult {

  @NotNull
  NodeClassType getNodeClassType();

  SearchSelectableElement getSearchIdentifiable();

  @NotNull
  default Data getSnippet() {
    return Text.NIL;
  }

  default boolean isNavigable() {
    return false;
  }

  default @NotNull Data getWorkspace() {
    return Text.NIL;
  }

}
