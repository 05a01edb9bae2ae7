/*
 * Defines a map-valued script property whose runtime entries sit in a HashMap owned by the
 * element. It exposes that map as its collection, clears it by swapping in a new map, and renders
 * it as a table with key and value columns. The element count equals the number of keys.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.report.SimpleTableReport;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class MapElement extends CollectionElement {

    /**
     * Menu entry used to create this element, with its label and icon.
     */
    public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
            new DOMUserActions.NewNodeConfiguration<MapElement>(MapElement.class, UIText.DE("Map"), Symbol.VALUATIONLEVELGROUP_16);

    /**
     * Holds the runtime entries; it is replaced, not cleared, by resetValues.
     */
    private HashMap<Object, Object> entries = new HashMap<Object, Object>();

    public MapElement() {
    }

    public MapElement(DOMImportExportHandler importExportHandler, LNElement element) {
        super(importExportHandler, element);
    }

    @Override
    public Object getCollection() {
        return entries;
    }

    @Override
    public Class getValueClass() {
        return Map.class;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("Map");
    }

    @Override
    public void resetValues() {
        this.entries = new HashMap<Object, Object>();
    }

    @Override
    protected DOMVersion getLeastAvailableElementVersion() {
        return DOMVersion.V8_0;
    }

    @Override
    protected SimpleTableReport createReport() {
        // No entries gives the shared EMPTY report.
        if (entries.isEmpty()) {
            return SimpleTableReport.EMPTY;
        } else {
            SimpleTableReport table = new SimpleTableReport();
            table.addFixedRightColumn(Text.NIL);
            // The columns are key then value, and each row adds its values in that same order.
            table.addLeftColumn(UIText.DE("Schlüssel"));
            table.addLeftColumn(UIText.DE("Wert"));

            // HashMap iteration order is unspecified, so the row order, and with it the row
            // indices, need not match insertion order.
            for (Map.Entry<Object, Object> entry : entries.entrySet()) {

                SimpleTableReport.Row row = table.addRow();
                row.addRowIndex();
                row.addValue(getScript().enhanceDisplayValue(entry.getKey()));
                row.addValue(getScript().enhanceDisplayValue(entry.getValue()));
            }
            return table;
        }
    }

    @Override
    protected int getElementCount(DOMVariableDataProvider provider) {
        return entries.size();
    }
}
