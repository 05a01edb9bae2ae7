/*
 * Shows one narrow description column per explorer row. A `Taxonomy.DescriptionColumnHandler`
 * supplies the symbol and tooltip for each node. `getDataItem` returns null, so the cell shows
 * only the symbol. When the node's description document is present and non-empty,
 * `createValueEditor` builds the description editor in the context's UI context.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.DescriptionColumn;
import com.calnolio.lisa.doc.html.MediaDocument;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

final class DescriptionColumnImpl extends BaseExplorerColumn implements DescriptionColumn {

    /**
     * One handler per column instance answers both the symbol and the tooltip lookups.
     */
    private final Taxonomy.DescriptionColumnHandler descriptionHandler = new Taxonomy.DescriptionColumnHandler();

    public DescriptionColumnImpl() {}

    @Override
    public int getColumnWidth(int baseWidth) {
        // A fixed width of 22, whatever base width is offered.
        return 22;
    }

    @Override
    public Object getDataItem(Object dataItem, CubeContext ctx) {
        return null;
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object dataItem, @NotNull Symbol symbol) {
        // The incoming symbol is ignored, and any row that is not an `AbstractDOMNode` fails this
        // cast.
        Symbol path = (Symbol) this.descriptionHandler.getValue((AbstractDOMNode) dataItem);
        assert path != null : "snh: symbol must not be null";
        return path;
    }

    @NotNull
    @Override
    public Data getToolTip(Object dataItem) {
        if (dataItem instanceof AbstractDOMNode) {
            return this.descriptionHandler.getToolTip((AbstractDOMNode) dataItem);
        } else {
            return (Data) Text.NIL;
        }
    }

    @Override
    public int getResizeColumnIndex(int defaultResizeColumnIndex) {
        // DESCRIPTION (ordinal 3) minus VALUE (ordinal 1) gives 2, so a default of 5 becomes 3.
        return defaultResizeColumnIndex - (ExplorerColumnType.DESCRIPTION.ordinal() - ExplorerColumnType.VALUE.ordinal());
    }

    @Override
    public Object createValueEditor(Object dataItem, CubeContext ctx, boolean statefulMode) {
        JComponent valueEditor = null;

        if (dataItem instanceof AbstractDOMNode) {
            MediaDocument descriptionDocument = ((AbstractDOMNode) dataItem).getDescription();
            // A missing or empty description yields no editor, so the method returns null.
            if (descriptionDocument != null && !descriptionDocument.isEmpty()) {
                valueEditor = createDescriptionValueEditor(ctx.getUIContext(), (AbstractDOMNode) dataItem);
            }
        }

        return valueEditor;
    }
}
