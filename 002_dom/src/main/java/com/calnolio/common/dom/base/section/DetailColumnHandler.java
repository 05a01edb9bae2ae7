package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.node.AbstractDOMNode;

import java.io.Serializable;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Handler for a column in the detail panel table model.
 */
public interface DetailColumnHandler extends Serializable {

    /**
     * Returns the value of the cell defined by the given node.
     *
     * @param node the node for which the cell value should be returned
     * @return the value to display in the detail view
     */
    public Object getValue(AbstractDOMNode node);

    /**
     * Returns a {@link Data} instance holding the detail column's tooltip text.
     *
     * @param node the node for which the tooltip should be returned
     * @return a {@link Data} instance holding the detail column's tooltip text
     */
    public @NotNull Data getToolTip(AbstractDOMNode node);

    /**
     * Returns the number of columns spanned by this handler.
     *
     * @return the number of columns spanned by this handler, defaults to 1
     */
    public default int getColumnSpanning() {
        // The default of 1 means the handler fills exactly one detail column. Override this for
        // handlers that span several columns.
        return 1;
    }

}
