/*
 * Supplies cell formats, icons and row styles for a namespace structure tree, with each
 * RQLNamespaceResourceWrapper row shown as the node it wraps. The wrapped node is looked up
 * through the context's node resolver every time a format, symbol or name is asked for, so the row
 * follows the resolved node. Columns 1 and 2 are centred and every other column is left-aligned.
 * The left format shows wrapper names through its own content formatter.
 */
package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.common.ide.sections.StructureNodeFormatModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * Format model for the namespace structure tree.
 */
class NamespaceStructureFormatModel extends StructureNodeFormatModel {

    private final LNCellFormat centerFormat;
    private final LNCellFormat leftFormat;
    /**
     * Kept so the wrapped node can be resolved on each call, since wrappers are resolved on demand
     * rather than once.
     */
    private final IDEContext context;

    NamespaceStructureFormatModel(IDEContext context) {
        super(context, new StructureNodeColumnWidthSupport(300, 125, 170));

        centerFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        // The content formatter is set on the object returned by cloneFormat, not on the factory
        // constant itself.
        leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        this.context = context;
        leftFormat.setCellContentFormatter(new NamespaceCellContentFormatter(context));
    }

    @Override
    public LNCellFormat getCellFormat(Object nodeRow, int column, boolean sel) {
        // Column 0 and any column other than 1 or 2 fall to the default branch and get the left
        // format, which carries the name formatter.
        switch (column) {
            default:
                return leftFormat;
            case 1:
            case 2:
                return centerFormat;
        }
    }

    @Override
    public @NotNull Symbol getSymbol(Object nodeRow) {
        Symbol baseSymbol = super.getSymbol(nodeRow);
        // A wrapper row takes the icon of the node it resolves to, replacing the icon computed for
        // the wrapper itself.
        if (nodeRow instanceof RQLNamespaceResourceWrapper) {
            RQLNamespaceResourceWrapper resourceWrapper = (RQLNamespaceResourceWrapper)nodeRow;
            baseSymbol = super.getSymbol(resourceWrapper.getOriginalNode(context.getExternalAccessManager().getNodeResolver()));
        }
        // The cut check runs on the row as given, even when the icon came from the resolved node;
        // a NIL symbol is returned unchanged and is never turned into a disabled one.
        if (!baseSymbol.isNIL() && isCut(nodeRow)) {
            baseSymbol = Symbol.createDisabledSymbol(baseSymbol);
        }
        return baseSymbol;
    }

    @Override
    public LNCellFormat getRowFormat(Object nodeRow, boolean sel) {
        // Row styling of a wrapper row follows the resolved node, just as its icon does.
        if (nodeRow instanceof RQLNamespaceResourceWrapper) {
            RQLNamespaceResourceWrapper resourceWrapper = (RQLNamespaceResourceWrapper)nodeRow;
            return super.getRowFormat(
                resourceWrapper.getOriginalNode(context.getExternalAccessManager().getNodeResolver()), sel);
        }
        return super.getRowFormat(nodeRow, sel);
    }

    private static class NamespaceCellContentFormatter extends StructureNodeCellContentFormatter {

        private final IDEContext context;

        private NamespaceCellContentFormatter(IDEContext context) {
            this.context = context;
        }

        @Override
        public String toString(Object nodeRow) {
            // A wrapper row shows the name of the node it resolves to; all other rows use the
            // inherited text.
            if (nodeRow instanceof RQLNamespaceResourceWrapper) {
                return ((RQLNamespaceResourceWrapper)nodeRow)
                    .getOriginalNode(context.getExternalAccessManager().getNodeResolver())
                    .getName()
                    .stringValue();
            }
            return super.toString(nodeRow);
        }
    }
}
