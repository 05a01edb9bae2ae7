/*
 * Defines a set-valued script property whose runtime items sit in a HashSet owned by the element.
 * It exposes that set as its collection, clears it by swapping in a new set, and renders it as a
 * one-column value table. Duplicate items are stored and counted only once.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.report.SimpleTableReport;

import java.util.HashSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class SetElement extends CollectionElement {

    /**
     * Menu entry used to create this element, with its label and icon.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<SetElement>(SetElement.class, UIText.DE("Set"), Symbol.VALUATIONLEVELGROUP_16);

    /**
     * Holds the runtime items; it is replaced, not cleared, by resetValues.
     */
    private Set<Object> items = new HashSet<Object>();

    public SetElement() {
    }

    public SetElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    @Override
    public Object getCollection() {
        return items;
    }

    @Override
    public Class getValueClass() {
        return Set.class;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("Set");
    }

    @Override
    public void resetValues() {
        this.items = new HashSet<Object>();
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected SimpleTableReport createReport() {
        // An empty set gives the shared EMPTY report.
        if (items.isEmpty()) {
            return SimpleTableReport.EMPTY;
        } else {
            SimpleTableReport table = new SimpleTableReport();
            table.addFixedRightColumn(Text.NIL);
            table.addLeftColumn(UIText.DE("Wert"));

            // HashSet iteration order is unspecified, so the row indices carry no meaning beyond
            // the numbering of the rows.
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
