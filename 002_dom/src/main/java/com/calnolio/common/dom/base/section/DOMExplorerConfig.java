/*
 * Tells an explorer how many columns it has and how they are labelled, how many levels to show,
 * and whether a given root row is visible.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

public interface DOMExplorerConfig {
    int getColumnCount(DOMUIContext uiContext);

    default int getColumnSpanning(DOMUIContext uiContext, int column) {
        // Unless overridden, every column spans exactly one cell.
        return 1;
    }

    int getColumnLabelRowCount();

    Object getColumnLabel(int rowIndex, int colIndex);

    int getShowLevelNumber();

    boolean isRootVisible(AbstractDOMNode root);
}
