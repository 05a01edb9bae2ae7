/*
 * Defines a list-valued script property whose runtime values sit in an ArrayList owned by the
 * element. It exposes that list as its collection, clears it by swapping in a new list, and
 * renders it as a one-column value table in insertion order.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.report.SimpleTableReport;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class ListElement extends CollectionElement {

    /**
     * Menu entry used to create this element, with its label and icon.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<ListElement>(ListElement.class, UIText.DE("List"), Symbol.VALUATIONLEVELGROUP_16);

    /**
     * Holds the runtime items; it is replaced, not cleared, by resetValues.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    public ListElement() {
    }

    public ListElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    @Override
    public Object getCollection() {
        return items;
    }

    @Override
    public Class getValueClass() {
        return List.class;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("List");
    }

    @Override
    public void resetValues() {
        this.items = new ArrayList<Object>();
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected SimpleTableReport createReport() {
        // Returns the shared EMPTY report for no items, so no table is built.
        if (items.isEmpty()) {
            return SimpleTableReport.EMPTY;
        } else {
            SimpleTableReport table = new SimpleTableReport();
            // An unnamed fixed column on the right carries the row index that each row adds below.
            table.addFixedRightColumn(Text.NIL);
            table.addLeftColumn(UIText.DE("Wert"));

            // Rows follow list order; for items [a, b], they are 1 → a and 2 → b.
            for (Object item : items) {

                SimpleTableReport.Row row = table.addRow();
                row.addRowIndex();
                row.addValue(getScript().enhanceDisplayValue(item));
            }
            return table;
        }
    }

    @Override
    protected int getElementCount(DOMVariableDataProvider provider) {
        return items.size();
    }
}
