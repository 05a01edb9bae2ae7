/*
 * Shows the element column: each row's display item comes from the node's GUI controller when a
 * DOM UI context is present. The header text is "Element", with horizontal alignment 1. Width is
 * at least 40. Additional-children rows with an empty unique key are drawn in grey.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import ln.base_data.i18n.UIText;

final class ElementColumn extends BaseExplorerColumn {

    public ElementColumn() {}

    @Override
    public int getColumnWidth(int baseWidth) {
        // A minimum of 40: for example, 25 becomes 40 and 60 stays 60.
        if (baseWidth < 40) {
            return 40;
        } else {
            return baseWidth;
        }
    }

    @Override
    public LNCellFormat getCellFormat(LNCellFormat baseFormat, Object dataItem, CubeContext ctx) {
        // The base implementation returns `baseFormat` itself, so this starts as the caller's
        // object.
        LNCellFormat cellFormat = super.getCellFormat(baseFormat, dataItem, ctx);

        if (dataItem instanceof AdditionalChildrenNode) {
            AdditionalChildrenNode node = (AdditionalChildrenNode) dataItem;
            // When `baseFormat` is null, a left traversable clone is used so the color can still
            // be set; otherwise the caller's format object is recolored directly.
            if (node.getAccountChildKey().isUniqueKeyIsEmpty()) {
                if (baseFormat == null) {
                    cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
                }
                cellFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_GREY);
            }
        }

        return cellFormat;
    }

    @Override
    public Object getDataItem(Object dataItem, CubeContext ctx) {
        if (dataItem instanceof AbstractDOMNode && ctx.getUIContext() instanceof DOMUIContext) {
            // The controller resolves the display item for column index 0 in the DOM UI context;
            // without such a context the row object itself is shown.
            return ((AbstractDOMNode) dataItem).getGUIController().getDataItem((DOMUIContext) ctx.getUIContext(), 0);
        } else {
            return dataItem;
        }
    }

    @Override
    public LNCellFormat getColumnLabelFormat(LNCellFormat baseFormat) {
        // The header uses a clone of the base format, with horizontal alignment 1.
        LNCellFormat cellFormat = baseFormat.cloneFormat();
        cellFormat.setHorizontalAlignment(1);
        return cellFormat;
    }

    @Override
    public Object getColumnLabel() {
        return UIText.DE("Element");
    }

}
