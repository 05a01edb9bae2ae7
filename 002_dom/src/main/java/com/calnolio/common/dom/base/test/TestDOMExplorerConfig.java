/*
 * Explorer settings for the test DOM section: one column, no column label rows, a show level
 * number of 2 and the root hidden for every node.
 */
package com.calnolio.common.dom.base.test;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;

public class TestDOMExplorerConfig implements DOMExplorerConfig {

	@Override
	public int getColumnCount(DOMUIContext context) {
		return 1;
	}

	@Override
	public int getColumnLabelRowCount() {
		return 0;
	}

	@Override
	public Object getColumnLabel(int row, int column) {
		// No label rows are reported, so there is no label for this method to return.
		throw new UnsupportedOperationException("snh - not implemented yet: getColumnLabel");
	}

	@Override
	public int getShowLevelNumber() {
		return 2;
	}

	@Override
	public boolean isRootVisible(AbstractDOMNode node) {
		return false;
	}

}
