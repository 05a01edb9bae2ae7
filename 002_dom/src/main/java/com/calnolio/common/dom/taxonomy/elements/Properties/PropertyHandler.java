package com.calnolio.common.dom.taxonomy.elements.Properties;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

/**
 * Checks whether a property value is valid for a field type and data type.
 */
public interface PropertyHandler <T> {
    /**
     * One overload checks against the taxonomy data type and the other against the core data type.
     */
    boolean isValidValue(FieldType forFieldType, DataType propertyDataType, T newValue);

    boolean isValidValue(FieldType forFieldType, ln.base_data.DataType propertyCoreDataType, T newValue);
}
