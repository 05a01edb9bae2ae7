/*
 * Supplies cell values and tooltips for the script designer's explorer tree table. Column 0 is
 * left to the base view model. Each later column is served by a detail column handler that the
 * node's root Script returns for the column index minus one.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMUserInteractionController;
import com.calnolio.common.dom.base.section.DOMExplorerConfig;
import com.calnolio.common.dom.base.section.DOMExplorerViewModel;
import com.calnolio.common.dom.base.section.DetailColumnHandler;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;

import ln.base_data.Data;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class ScriptDesignerExplorerViewModel extends DOMExplorerViewModel
{
    public ScriptDesignerExplorerViewModel(DOMUIContext uiContext, AbstractDOMNode sectionNode, DOMExplorerConfig explorerConfig, AbstractDOMUserInteractionController userInteractionController)
    {
        super(uiContext, sectionNode, explorerConfig, userInteractionController);
    }

    public Object getDataItem(Object item, int col)
    {
        if (col == 0) {
            return super.getDataItem(item, col);
        }
        AbstractDOMNode element = (AbstractDOMNode) item;
        // The DOM root must be a Script; the cast is not checked first.
        Script rootElement = (Script) element.getDOMRootNode();
        // For example, column 2 asks the root for handler index 1.
        DetailColumnHandler handler = rootElement.getDetailColumnHandler(getDOMUIContext(), col - 1);
        if (handler != null) {
            return handler.getValue(element);
        }
        // Returns null when the root has no handler for this column.
        return null;
    }

    @NotNull
    public Data getToolTip(LNTreeTableCell value, boolean expanded)
    {
        Object node = value.getNode();
        int column = value.getColumn();
        // Column 0 and nodes that are not DOM nodes get no handler lookup and fall through to the
        // empty text.
        if (column > 0 && node instanceof AbstractDOMNode) {
            final AbstractDOMNode abstractDOMNode = (AbstractDOMNode) node;
            Script rootElement = (Script) abstractDOMNode.getDOMRootNode();
            DetailColumnHandler handler = rootElement.getDetailColumnHandler(getDOMUIContext(), column - 1);
            if (handler != null) {
                return handler.getToolTip(abstractDOMNode);
            }
        }
        return Text.NIL;
    }
}
