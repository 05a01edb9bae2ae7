/*
 * Fixed explorer tree settings for the dashboard section: two columns, no column label rows with
 * null for any label, a show level of 2, and a hidden root node.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;

public class LNDashExplorerConfig implements DOMExplorerConfig {

    @Override
    public int getColumnCount(DOMUIContext uiContext) {
        return 2;
    }

    @Override
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(int row, int column) {
        return null;
    }

    @Override
    public int getShowLevelNumber() {
        return 2;
    }

    @Override
    public boolean isRootVisible(AbstractDOMNode rootNode) {
        return false;
    }

}
