/*
 * Serves as a type source whose type comes from a DataTypeBuilder. The builder is made either from
 * a live source object (a DataType, a UserDefinedDataIDENode or another builder) or from persisted
 * properties under PROPERTY_DATA_TYPE_BUILDER. Java class names are taken from the runtime class
 * of the base data type's NIL value, and values are Data converted through that base type.
 * getPersistentRepresentation writes the type name plus the builder's prefixed properties.
 */
package com.calnolio.common.ide.data;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Unknown;
import ln.base_data.text.Text;

public class DataTypeSource<T extends AbstractIDENode & IDENodeListener> implements TypeSource {

    /**
     * Prefix for the builder's properties; fillProperties writes "<prefix>.dataTypeBuilderType"
     * and the import constructor reads that same key to choose the builder type.
     */
    public static final String PROPERTY_DATA_TYPE_BUILDER = "propertySourceDataTypeBuilder";

    private final DataTypeBuilder builder;

    public DataTypeSource(IDEContext context, T parent, Object typeSource) {
        // Throws IllegalArgumentException when the source is none of the accepted kinds.
        this.builder = DataTypeBuilder.createDataTypeBuilder(context, parent, typeSource);
    }

    public DataTypeSource(ImportHandler importHandler, T parent, Map<String, Data> persistentProperties) {
        this.builder = DataTypeBuilder.createDataTypeBuilder(importHandler, parent, PROPERTY_DATA_TYPE_BUILDER, persistentProperties);
    }

    @Override
    public String getJavaClassName(NodeResolver nodeResolver) {
        DataType<?> baseDataType = this.builder.getBaseDataType();
        // Uses the simple name of the NIL value's class; getQualifiedJavaClassName uses the
        // canonical name of the same class.
        return baseDataType.NIL().getClass().getSimpleName();
    }

    @Override
    public String getQualifiedJavaClassName(NodeResolver nodeResolver) {
        DataType<?> baseDataType = this.builder.getBaseDataType();
        return baseDataType.NIL().getClass().getCanonicalName();
    }

    @Override
    public TypeSourceType getType() {
        return TypeSourceType.DATA_TYPE;
    }

    @Override
    public Object getSource(NodeResolver nodeResolver) {
        return builder.getSource(nodeResolver);
    }

    @Override
    public boolean hasEqualSource(Object source) {
        return this == source || // A dashboard data key can also be matched
                builder.hasEqualSource(source);
    }

    @Override
    public void updateSourceKey(NodeResolver nodeResolver, IDENodeKeyChangeContext keyChange) {
        // Only a builder whose source matches the old key is updated; the cast throws
        // ClassCastException if such a builder is not a DynamicDataTypeBuilder.
        if (builder.hasEqualSource(keyChange.getOldNodeKey()))
            ((DynamicDataTypeBuilder) builder).updateNodeKey(nodeResolver, keyChange);
    }

    @Override
    public void kill(IDEContext context) {
        // Acts only when the builder is also a ComplexProperty; otherwise kill does nothing.
        if (builder instanceof ComplexProperty)
            ((ComplexProperty) builder).kill(context);
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> propertyMap = new HashMap<>();
        propertyMap.put("propertyTypeSourceType", Text.valueOf(getType().name()));
        builder.fillProperties(PROPERTY_DATA_TYPE_BUILDER, propertyMap);
        return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
    }

    @Override
    public Data getPersistentValue(Object value) {
        // Data values are converted by the base type; non-Data values, including null, become
        // Unknown.NIL.
        if (value instanceof Data)
            return builder.getBaseDataType().convert((Data) value);
        else
            return Unknown.NIL;
    }

    @Override
    public Data createValue(ImportHandler importHandler, Data persistentValue) {
        // Converts any persistent value through the base type with no type check, unlike
        // getPersistentValue.
        return builder.getBaseDataType().convert(persistentValue);
    }

    @SuppressWarnings("unchecked")
	@Override
    public Object convertValue(Object oldValue) {
        // Data is converted by the base type; anything else, including null, gives the base type's
        // NIL value.
        if (oldValue instanceof Data)
            return builder.getBaseDataType().convert((Data) oldValue);
        else    // Return NIL representation of the base data type
            return builder.getBaseDataType().NIL();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataTypeSource that = (DataTypeSource) o;
        // Equality rests entirely on the builders' equals.
        return builder.equals(that.builder);
    }

    @Override
    public int hashCode() {
        return builder.hashCode();
    }
}
