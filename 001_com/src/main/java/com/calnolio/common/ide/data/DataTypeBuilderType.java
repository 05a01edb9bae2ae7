package com.calnolio.common.ide.data;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;

import java.util.Map;

import ln.base_data.Data;

/**
 * Builder kinds as stored in the persisted "dataTypeBuilderType" entry; the constant names are
 * persisted, so renaming one breaks loading of saved data.
 */
public enum DataTypeBuilderType {

    /**
     * Static and user defined builders are rebuilt from the map alone, without parent or import
     * handler.
     */
    STATIC {
        @Override
        <T extends AbstractIDENode & IDENodeListener> FixedDataTypeBuilder createBuilder(ImportHandler importHandler, T parent, String propertyName, Map<String, Data> propertyMap) {
            return new StaticDataTypeBuilder(propertyName, propertyMap);
        }
    },
    USER_DEFINED {
        @Override
        <T extends AbstractIDENode & IDENodeListener> FixedDataTypeBuilder createBuilder(ImportHandler importHandler, T parent, String propertyName, Map<String, Data> propertyMap) {
            return new UserDefinedDataTypeBuilder(propertyName, propertyMap);
        }
    },
    /**
     * Only the dynamic builder keeps a node reference, so it needs the import handler and the
     * parent.
     */
    DYNAMIC {
        @Override
        <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createBuilder(ImportHandler importHandler, T parent, String propertyName, Map<String, Data> propertyMap) {
            return new DynamicDataTypeBuilder(importHandler, parent, propertyName, propertyMap);
        }
    };

    /**
     * This method constructs a DataTypeBuilder from the given property map.
     *
     * @param importHandler The import handler
     * @param parent        The parent node
     * @param propertyName  Root property name with which to initialize this builder
     * @param propertyMap   A map of all persistent properties of the parent node
     */
    abstract <T extends AbstractIDENode & IDENodeListener> DataTypeBuilder createBuilder(
            ImportHandler importHandler, T parent, String propertyName, Map<String, Data> propertyMap);
}
