/*
 * Public tree-view model for a data key; all behaviour comes from IDETreeModelBase and the
 * TreeViewModel contract.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.tree;

import ln.ui_node.control.tree.TreeViewModel;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

public class IDETreeModel extends IDETreeModelBase implements TreeViewModel<TreeModelNode> {


	public IDETreeModel(DataProvider dataProvider, DashboardDataKey key) {
		super(dataProvider, key);
	}

}
