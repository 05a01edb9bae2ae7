/*
 * Implements ConstantValueEntry as a plain immutable pair that links one enum data-structure entry
 * to the data value a constant holds for it.
 */
package com.calnolio.common.ide.nodes.rest.constant;

import com.calnolio.common.ide.nodes.rest.EnumDataStructureEntry;

import ln.base_data.Data;

import calnolio.api.rest.contract.ConstantDefinition;

public class IDEConstantValueEntry implements ConstantDefinition.ConstantValueEntry {
    private final EnumDataStructureEntry enumEntry;
    /**
     * May be null when the constant has no stored value for the entry, because
     * RQLConstantIDENode.getConstantValues passes the result of a plain map lookup; doValidate
     * reports that as an error.
     */
    private final Data dataValue;

    public IDEConstantValueEntry(EnumDataStructureEntry enumEntry, Data dataValue) {
        this.enumEntry = enumEntry;
        this.dataValue = dataValue;
    }

    @Override
    public Data getDataValue() {
        return dataValue;
    }

    @Override
    public EnumDataStructureEntry getCorrespondingEnumEntry() {
        return enumEntry;
    }
}
