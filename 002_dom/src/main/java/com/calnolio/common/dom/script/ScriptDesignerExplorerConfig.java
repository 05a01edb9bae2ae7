/*
 * Configures the script designer's explorer tree table: how many columns to show, no column label
 * rows, and hiding of the DOM root node. The column count reads two display flags from section
 * properties shared across the whole DOM.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;

import java.util.Map;

public class ScriptDesignerExplorerConfig implements DOMExplorerConfig
{
    public static final String SCRIPT_DISPLAY_CONNECTIONS = "scriptDisplayConnections";
    public static final String SCRIPT_DISPLAY_DESCRIPTION = "scriptDisplayDescription";
    public static final String SCRIPT_DISPLAY_DATATYPE = "scriptDisplayDataType";

    public int getColumnCount(DOMUIContext uiContext)
    {
        Map label = uiContext.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM();
        Boolean displayDescription = (Boolean) label.get(SCRIPT_DISPLAY_DESCRIPTION);
        // A missing flag defaults to true and is written back, so later reads of the shared map
        // see the default.
        if (displayDescription == null) {
            displayDescription = true;
            label.put(SCRIPT_DISPLAY_DESCRIPTION, displayDescription);
        }
        Boolean displayDataType = (Boolean) label.get(SCRIPT_DISPLAY_DATATYPE);
        if (displayDataType == null) {
            displayDataType = true;
            label.put(SCRIPT_DISPLAY_DATATYPE, displayDataType);
        }
        // One tree column plus one per enabled flag; for example, description shown and data type
        // hidden gives 2.
        if (displayDescription.booleanValue() &&
                displayDataType.booleanValue()) {
            return 3;
        } else if (displayDescription.booleanValue() ||
                displayDataType.booleanValue()) {
            return 2;
        }
        return 1;
    }

    public int getColumnLabelRowCount()
    {
        return 0;
    }

    public Object getColumnLabel(int row, int col)
    {
        return null;
    }

    public int getShowLevelNumber()
    {
        return 2;
    }

    public boolean isRootVisible(AbstractDOMNode node)
    {
        // Only the DOM root itself is hidden; its descendants stay visible.
        if (node.equals(node.getDOMRootNode())) {
            return false;
        }
        return true;
    }
}
