/*
 * Decides how each node row of the tree table looks: its icon, row format, row height and
 * per-column cell format. Node state drives the choice: validation from the context's node
 * validation manager, deprecation and warning messages on the node or on nodes its tree iterator
 * yields, and cut marking from the cut-nodes manager. The row format is looked up from Resources
 * by the node's row format ID. Column widths and weights are kept in two buckets, one for column 0
 * and one shared by all other columns.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.table.AbstractColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNCellImage;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.util.Iterator;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

public class DOMNodeFormatModel extends NodeFormatModel {
    private final LNCellFormat centerFormat;
    private final LNCellFormat leftFormat;
    private final DOMUIContext uiContext;

    public DOMNodeFormatModel(DOMUIContext uiContext) {
        super(new ColumnWidths());
        // Works on the results of cloneFormat rather than the factory constants, and only the
        // centre format gets the custom content formatter.
        this.centerFormat = (LNCellFormat)LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        this.leftFormat = (LNCellFormat)LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        this.uiContext = uiContext;
        this.centerFormat.setCellContentFormatter(new CellFormatter());
    }

    @Override
    @NotNull
    public Symbol getSymbol(Object item) {
        AbstractDOMNode node = (AbstractDOMNode)item;
        Symbol symbol = node.getSymbol();
        // The warning overlay is added before the cut check, so a cut node with problems gets a
        // disabled warning icon.
        if (!this.isValid(node) || this.hasDeprecatedMessage(node) || this.hasWarningMessage(node)) {
            symbol = Symbol.createCascadingSymbol(new Symbol[]{symbol, Symbol.SMALL_WARNING_16});
        }

        if (this.isCut(node)) {
            symbol = Symbol.createDisabledSymbol(symbol);
        }

        return symbol;
    }

    @Override
    public LNCellFormat getRowFormat(Object item, boolean selected) {
        AbstractDOMNode node = (AbstractDOMNode)item;
        LNTreeTableRowFormat rowFormat = this.findRowFormat(node);
        if (rowFormat != null) {
            // Selected rows use the expanded formats, and only validity and deprecation pick the
            // invalid variant, so a node with just a warning keeps the normal format. Example:
            // selected, valid and deprecated gives getInvalidExpandedRowFormat.
            return selected ? (this.isValid(node) && !this.hasDeprecatedMessage(node) ? rowFormat.getExpandedRowFormat() : rowFormat.getInvalidExpandedRowFormat()) : (this.isValid(node) && !this.hasDeprecatedMessage(node) ? rowFormat.getRowFormat() : rowFormat.getInvalidRowFormat());
        } else {
            // No row format for the node's ID means null here, while getRowHeight falls back to
            // the base class height.
            return null;
        }
    }

    @Override
    public int getRowHeight(Object item, boolean selected, UIScaleContext scaleContext) {
        LNTreeTableRowFormat rowFormat = this.findRowFormat((AbstractDOMNode)item);
        return rowFormat != null ? rowFormat.getHeight(selected, scaleContext) : super.getRowHeight(item, selected, scaleContext);
    }

    public LNCellFormat getColumnCellFormat(int colIndex, boolean selected) {
        // Columns above 0 share one centre format; column 0 gets the left format only when
        // unselected, and a selected column 0 or a negative index gets null.
        if (colIndex > 0) {
            return this.centerFormat;
        } else {
            if (colIndex == 0 && !selected) {
                // The border is set on the single shared leftFormat on each call, so every
                // unselected column-0 cell receives the same instance.
                this.leftFormat.setBorderStyle(3, LNCellBorderStyle.GRAY);
                return this.leftFormat;
            }

            return null;
        }
    }

    private boolean isValid(AbstractDOMNode node) {
        return this.uiContext.getNodeValidationManager().isNodeValid(node);
    }

    private boolean hasDeprecatedMessage(AbstractDOMNode node) {
        // Checks the node itself, then stops at the first node from its tree iterator with a
        // non-NIL deprecated message; hasWarningMessage follows the same pattern for warnings.
        if (!node.getDeprecatedMessage().isNIL()) {
            return true;
        } else {
            Iterator treeIterator = node.getTreeIterator();

            AbstractDOMNode n;
            do {
                if (!treeIterator.hasNext()) {
                    return false;
                }

                n = (AbstractDOMNode)treeIterator.next();
            } while(n.getDeprecatedMessage().isNIL());

            return true;
        }
    }

    private boolean hasWarningMessage(AbstractDOMNode node) {
        if (!node.getWarningMessage().isNIL()) {
            return true;
        } else {
            Iterator treeIterator = node.getTreeIterator();

            AbstractDOMNode n;
            do {
                if (!treeIterator.hasNext()) {
                    return false;
                }

                n = (AbstractDOMNode)treeIterator.next();
            } while(n.getWarningMessage().isNIL());

            return true;
        }
    }

    private boolean isCut(AbstractDOMNode node) {
        return this.uiContext.getCuttedNodesManager().isMarkedAsCut(node);
    }

    private LNTreeTableRowFormat findRowFormat(AbstractDOMNode node) {
        int rowFormatID = node.getRowFormatID();
        // Row formats are shared resources keyed by ID, so nodes with the same ID render alike.
        return Resources.getInstance().getRowFormat(rowFormatID);
    }

    private static class CellFormatter implements LNCellContentFormatter {
        private CellFormatter() {
        }

        public int getGap(Object value, byte position, UIScaleContext context) {
            return 0;
        }

        /**
         * Strings show as they are, UIName values are formatted with the locale manager's data
         * format context, and anything else yields null.
         */
        public String toString(Object value) {
            if (value instanceof String) {
                return (String)value;
            } else {
                return value instanceof UIName ? ((UIName)value).format(BaseLocaleManager.getDataFormatContext()).stringValue() : null;
            }
        }

        @NotNull
        public Symbol getSymbol(Object value) {
            // Only Symbol values give an icon; anything else gets Symbol.NIL, keeping the NotNull
            // contract.
            return value instanceof Symbol ? (Symbol)value : Symbol.NIL;
        }

        public LNCellImage getImage(Object value) {
            return null;
        }
    }

    private static class ColumnWidths extends AbstractColumnWidthSupport {
        /**
         * By default column 0 is 200 wide with weight 1.0, and every other column is 20 wide with
         * weight 0.0.
         */
        private int firstColumnWidth = 200;
        private int otherColumnWidth = 20;
        private double firstColumnWeight = 1.0D;
        private double otherColumnWeight = 0.0D;

        private ColumnWidths() {
        }

        public boolean setColumnWidth(int colIndex, int width) {
            // Returns false when the width is unchanged. Any index other than 0 sets the shared
            // width, so setColumnWidth(3, 40) also changes columns 1 and 2 and returns true, and
            // repeating it returns false.
            if (this.getColumnWidth(colIndex) == width) {
                return false;
            } else {
                if (colIndex == 0) {
                    this.firstColumnWidth = width;
                } else {
                    this.otherColumnWidth = width;
                }

                return true;
            }
        }

        @Override
        public int getColumnWidth(int colIndex) {
            return colIndex == 0 ? this.firstColumnWidth : this.otherColumnWidth;
        }

        public boolean setColumnAdjustingWeight(int colIndex, double weight) {
            // Follows the same two-bucket rule as the widths, comparing doubles with ==.
            if (this.getColumnAdjustingWeight(colIndex) == weight) {
                return false;
            } else {
                if (colIndex == 0) {
                    this.firstColumnWeight = weight;
                } else {
                    this.otherColumnWeight = weight;
                }

                return true;
            }
        }

        public double getColumnAdjustingWeight(int colIndex) {
            return colIndex == 0 ? this.firstColumnWeight : this.otherColumnWeight;
        }
    }
}
