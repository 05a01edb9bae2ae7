/*
 * Keeps, for a column-to-row transformation, a base column name together with a value and an
 * invert flag, and stores them as a wrapped property map under columnName, invertValue and value.
 * A new container starts with the NIL value of the given user-defined type and the flag off. The
 * object creator restores a saved map through the package-private constructor, which reads the
 * same three keys. When the target data type changes, adaptToDataTypes fits the value and the flag
 * to it and reports whether it changed either, so the caller can act on that. None of the
 * constructors keeps the transformer node it is passed.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.columntorow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class ColumnToRowBaseColumnContainer implements ComplexProperty<ReadableDataMap<Text, Data>> {
    private static final String COLUMN_NAME = "columnName";
    private static final String VALUE = "value";
    private static final String INVERT_VALUE = "invertValue";
    private Name columnName;
    private Data value;
    private Bool invertValue;

    /**
     * The value starts as the NIL of the given user-defined type, and inversion starts off.
     */
    public ColumnToRowBaseColumnContainer(ColumnToRowTransformerNode columnToRowTransformerNode, Name columnName, UserDefinedDataType<?> udt) {
        this.columnName = columnName;
        this.value = (Data)udt.NIL();
        this.invertValue = Bool.FALSE;
    }

    /**
     * Reads back the map written by getPersistentRepresentation; if a stored value has another
     * type, the cast throws ClassCastException.
     */
    ColumnToRowBaseColumnContainer(ColumnToRowTransformerNode columnToRowTransformerNode, ReadableDataMap<Text, Data> propMap) {
        Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(propMap);
        this.columnName = (Name)propertyMap.get("columnName");
        this.invertValue = (Bool)propertyMap.get("invertValue");
        this.value = propertyMap.get("value");
    }

    /**
     * Takes the three values from toCopy through its getters, so both containers share the same
     * value objects.
     */
    public ColumnToRowBaseColumnContainer(ColumnToRowBaseColumnContainer toCopy, NodeResolver resolver) {
        this.value = toCopy.getValue();
        this.columnName = toCopy.getColumnName();
        this.invertValue = toCopy.isInvertValue();
    }

    public Name getColumnName() {
        return columnName;
    }

    public Data getValue() {
        return value;
    }

    public void setValue(Data value) {
        this.value = value;
    }

    public Bool isInvertValue() {
        return invertValue;
    }

    public void setInvertValue(Bool invertValue) {
        this.invertValue = invertValue;
    }

    public void setColumnName(Name columnName) {
        this.columnName = columnName;
    }

    @Override
    public void kill(IDEContext context) {
    }

    @Override
    @NotNull
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // The node passed in is cast to ColumnToRowTransformerNode, so restoring on any other node
        // type throws ClassCastException.
        return (context, node, propMap) ->  {
            return new ColumnToRowBaseColumnContainer((ColumnToRowTransformerNode) node, propMap);
        };
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> propertyMap = new HashMap<>();
        propertyMap.put("columnName", this.columnName);
        propertyMap.put("invertValue", this.invertValue);
        propertyMap.put("value", this.value);
        return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
    }

    // Adapts the value and the invert flag to the data types; returns whether anything changed.
    boolean adaptToDataTypes(IDEContext context, DataTypeBuilder oldTargetDataType, DataTypeBuilder newTargetDataType) {
        boolean valueChanged = false;
        // Both data types are resolved through the project's node resolver from the context.
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        Data value = this.value;
        UserDefinedDataType userDefinedDataType = newTargetDataType.getUserDefinedDataType(nodeResolver);
        // The value returned by accept replaces the stored one; comparing it with the saved
        // original shows whether the new type altered it.
        this.value = userDefinedDataType.accept(value);
        if (!Util.equals(value, this.value)) {
            valueChanged = true;
        }

        // A boolean column never keeps a NIL value: for example, moving to a Bool type with a NIL
        // value stores FALSE and returns true.
        if (Util.equals(userDefinedDataType.getBaseDataType(), Bool.TYPE) && this.value.isNIL()) {
            this.value = Bool.FALSE;
            valueChanged = true;
        }

        // This check uses the old target type's NIL value: if that is not NumericData and
        // inversion is on, the flag is cleared and true is returned.
        if (!(oldTargetDataType.getUserDefinedDataType(nodeResolver).NIL() instanceof NumericData) && this.invertValue.isTrue()) {
            this.invertValue = Bool.FALSE;
            valueChanged = true;
        }

        return valueChanged;
    }
}
