/*
 * Formats the namespace tree table. Wrapper rows take their icon and row style from the node they
 * resolve to, and column widths are stored in a small width-support object. Column 1 is centred
 * and column 2 is left-aligned. Column 0 and any other column use the format inherited from
 * NodeFormatModel, so unlike the structure model no custom name formatter is attached here.
 */
package com.calnolio.common.ide.sections.rest.schema;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.schema.RQLNamespaceResourceWrapper;
import com.calnolio.lisa.widgets.table.AbstractColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * FormatModel for the Namespace Tree Table.
 */
class NamespaceTreeFormatModel extends NodeFormatModel {

    private final LNCellFormat centerFormat;
    private final LNCellFormat leftFormat;
    private final IDEContext context;

    NamespaceTreeFormatModel(IDEContext context) {
        // Each format model gets its own width-support object, so widths changed in one table do
        // not touch another.
        super(new NamespaceColumnWidthSupport());
        this.context = context;
        centerFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    }

    @Override
    public LNCellFormat getCellFormat(Object nodeRow, int column, boolean sel) {
        // Any column other than 1 and 2, including column 0, gets the inherited format.
        switch (column) {
            case 1:
                return centerFormat;
            case 2:
                return leftFormat;
            default:
                return super.getCellFormat(nodeRow, column, sel);
        }
    }

    @Override
    public @NotNull Symbol getSymbol(Object nodeRow) {
        Symbol baseSymbol = super.getSymbol(nodeRow);
        // Wrappers take the resolved node's icon. Unlike the structure model, no disabled icon is
        // produced for cut rows.
        if (nodeRow instanceof RQLNamespaceResourceWrapper) {
            RQLNamespaceResourceWrapper resourceWrapper = (RQLNamespaceResourceWrapper)nodeRow;
            baseSymbol = super.getSymbol(resourceWrapper.getOriginalNode(
                context.getExternalAccessManager().getNodeResolver()));
        }
        return baseSymbol;
    }

    @Override
    public LNCellFormat getRowFormat(Object nodeRow, boolean sel) {
        // The wrapper row is styled as the node it resolves to, looked up anew on each call.
        if (nodeRow instanceof RQLNamespaceResourceWrapper) {
            RQLNamespaceResourceWrapper resourceWrapper = (RQLNamespaceResourceWrapper)nodeRow;
            return super.getRowFormat(resourceWrapper.getOriginalNode(
                context.getExternalAccessManager().getNodeResolver()), sel);
        }
        return super.getRowFormat(nodeRow, sel);
    }

    /**
     * Stores the widths of exactly three columns, indexed 0 to 2, in mutable fields that start at
     * the defaults below.
     */
    private static class NamespaceColumnWidthSupport extends AbstractColumnWidthSupport {

        /**
         * Starting widths are 300 for column 0, 125 for column 1 and 270 for column 2; each stays
         * until setColumnWidth changes it.
         */
        private int nameWidth = 300;
        private int typeWidth = 125;
        private int detailWidth = 270;

        @Override
        public boolean setColumnWidth(int col, int width) {
            try {
                // Widths are stored as given with no range check, so zero or negative values are
                // kept.
                switch (col) {
                    case 0:
                        nameWidth = width;
                        break;
                    case 1:
                        typeWidth = width;
                        break;
                    case 2:
                        detailWidth = width;
                        break;
                    default:
                        throw new IllegalArgumentException(String.format("snh - unknown column index <%d>", col));
                }
                // True is returned only after one of the three indices matched; an unknown index
                // never reaches this line.
                return true;
            } catch (IllegalArgumentException e) {
                // unwrap hands back the same exception, so an unknown index surfaces as the
                // IllegalArgumentException created above.
                throw unwrap(e);
            }
        }

        @Override
        public int getColumnWidth(int col) {
            try {
                // For example, getColumnWidth(2) gives 270 until setColumnWidth(2, ...) is called,
                // while index 3 throws.
                switch (col) {
                    case 0:
                        return nameWidth;
                    case 1:
                        return typeWidth;
                    case 2:
                        return detailWidth;
                    default:
                        throw new IllegalArgumentException(String.format("snh - unknown column index <%d>", col));
                }
            } catch (IllegalArgumentException e) {
                throw unwrap(e);
            }
        }

        private static IllegalArgumentException unwrap(IllegalArgumentException e) {
            return e;
        }
    }
}
