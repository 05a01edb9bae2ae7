/*
 * Configures the explorer tree for style sheets: one column with no label rows, two levels shown,
 * and the root hidden when it is the document's own root.
 */
package com.calnolio.common.dom.stylesheet;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;

public class StyleSheetExplorerConfig implements DOMExplorerConfig {

    @Override
    public int getColumnCount(DOMUIContext uiContext) {
        return 1;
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
        return 2/*root+(Folder,...)*/;
    }

    @Override
    public boolean isRootVisible(AbstractDOMNode dlgDOMRootNode) {
        // The node is hidden only when it equals its own DOM root, so a subtree root opened in the
        // dialog stays visible.
        return !dlgDOMRootNode.equals(dlgDOMRootNode.getDOMRootNode());
    }
}
