package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

import org.jetbrains.annotations.Nullable;

/**
 * A node interface for dashboard elements which provide a table as main data source for the element.
 */
public interface TableSource extends IDENode {

  /**
   * @return the primary table node which is displayed in this table source
   * or <code>null</code> if no table is configured.
   */
  @Nullable
  AbstractTableNode getPrimaryTable(NodeResolver nodeResolver);

}
