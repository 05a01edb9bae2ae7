package com.calnolio.lisa.applicationframe.context;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.treetable.LNTreeTableExpansionController;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.context.ExplorerContext}.
 * <p>
 * The context of a section's explorer.
 */
public interface ExplorerContext extends UIContext {

	/** Expands the explorer's tree as the context wants it (e.g. to restore the expanded paths). */
	void expandPathes(LNTreeTableExpansionController treeTableController);
}
