/*
 * Reads value-source settings from the older flat layout, where every setting is an attribute of
 * the wrapper element itself: valueSource, variableReference for the basis table UUID, and
 * selectedTableColumn and selectedValueColumn for the shown and value columns.
 */
package com.calnolio.common.dom.script.xml.version_9_2.valuesourceloader;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class OldValueSourceLoader extends ValueSourceLoader {

    private static final String VARIABLE_REFERENCE_ATTR = "variableReference";
    private static final String SELECTED_TABLE_COLUMN_ATTR = "selectedTableColumn";
    private static final String SELECTED_VALUE_COLUMN_ATTR = "selectedValueColumn";

    public OldValueSourceLoader(LNElement elementWrapper) {
        super(elementWrapper);
    }

    @Override
    public String getValueSource(){
        return XMLUtil.getString(getElement(), VALUE_SOURCE_ATTR);
    }

    @Override
    public UUID getBasisTableUUID() {
        return XMLUtil.getUUIDOrNull(getElement(), VARIABLE_REFERENCE_ATTR);
    }

    @Override
    public String getShowColumn() {
        // A missing column attribute yields null rather than an error.
        return XMLUtil.getString(getElement(), SELECTED_TABLE_COLUMN_ATTR, null);
    }

    @Override
    public String getValueColumn() {
        return XMLUtil.getString(getElement(), SELECTED_VALUE_COLUMN_ATTR, null);
    }

}
