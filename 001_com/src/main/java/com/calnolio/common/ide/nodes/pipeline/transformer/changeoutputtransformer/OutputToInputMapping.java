/*
 * Holds the source of one output column: either an input column name, read from the row, or a
 * fixed Data value, with useInputColumn choosing between them. The mapping serializes to a
 * property map through toDataMap and is rebuilt from that map by the properties constructor and
 * the object creator.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer;

import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

/**
 * Represents the mapping between an output column and an according input column.
 * The mapping can be configured through UseInputColumn.
 */
public class OutputToInputMapping extends SimpleOutputToInputMapping {

    // region Fields, constants

    private static final String FIXED_VALUE_KEY = "fixedValue";
    private static final String USE_INPUT_COLUMN_KEY = "useInputColumn";

    /**
     * Every constructor replaces this NIL default, either with a fixed choice or with the stored
     * value.
     */
    private Bool useInputColumn = Bool.NIL;
    private Data fixedValue;

    // endregion

    // region Constructor

    public OutputToInputMapping(Name nameAndTargetName, UserDefinedDataType type) {
        this((Identifier) Identifier.TYPE.convert(nameAndTargetName), nameAndTargetName, type);
    }

    public OutputToInputMapping(Identifier outputColumn, Name inputColumn, UserDefinedDataType type) {
        super(outputColumn, inputColumn);
        // In input mode the fixed value starts as the type's NIL, so a later switch to fixed mode
        // has a typed empty value to work from.
        this.fixedValue = type.NIL();
        useInputColumn = Bool.TRUE;
        setInputColumn(inputColumn);
    }

    public OutputToInputMapping(Name nameAndTargetName, UserDefinedDataType type, Object fixedValue) {
        this((Identifier) Identifier.TYPE.convert(nameAndTargetName), nameAndTargetName, type, fixedValue);
    }

    public OutputToInputMapping(Identifier outputColumn, Name inputColumn, UserDefinedDataType type, Object fixedValue) {
        super(outputColumn, inputColumn);
        // The fixed value is converted to the given type once, here. The input column name passed
        // to super is ignored by getValue while in fixed mode.
        this.fixedValue = DataUtil.convertValue(type, fixedValue);
        useInputColumn = Bool.FALSE;
    }

    public OutputToInputMapping(Map<String, Data> properties) {
        super(properties);
        useInputColumn = (Bool) properties.get(USE_INPUT_COLUMN_KEY);
        // Reads the keys that toDataMap writes. Since toDataMap leaves out a null fixed value,
        // this can set it to null.
        fixedValue = properties.get(FIXED_VALUE_KEY);
    }

    public OutputToInputMapping(OutputToInputMapping toClone) {
        super(toClone);
        // The copy takes over the same Bool and Data references as the original.
        this.useInputColumn = toClone.useInputColumn;
        this.fixedValue = toClone.fixedValue;
    }

    // endregion

    // region Getter, setter

    public boolean isUseInputColumn() {
        return useInputColumn.booleanValue();
    }

    /**
     * Returns false and changes nothing if the flag already has this value. Switching to input
     * mode resets the fixed value to the NIL of its own type, which needs a non-null fixedValue;
     * switching to fixed mode clears the input column to NIL.
     */
    public boolean setUseInputColumn(boolean useInputColumn) {
        if (this.useInputColumn.booleanValue() == useInputColumn) {
            return false;
        }

        this.useInputColumn = Bool.valueOf(useInputColumn);

        if (useInputColumn) {
            // rather than removing the fixedValue, reset it to the empty value of its type
            fixedValue = fixedValue.getDataType().NIL();
        } else {
            setInputColumn(Name.NIL);
        }

        return true;
    }

    public Data getFixedValue() {
        return fixedValue;
    }

    public boolean setFixedValue(Data fixedValue) {
        this.fixedValue = fixedValue;
        // Reports a change even when the new value equals the old one.
        return true;
    }

    // endregion

    // region Value access and validation

    public Data getValue(InputDataRow ideInputDataRow) {
        if (useInputColumn.isTrue()) {
            return ideInputDataRow.getData(getInputColumn().encode());
        }
        return fixedValue;
    }

    /**
     * In input mode the mapping is valid when an input column is set. In fixed mode any
     * NumericData value counts as valid because of the short-circuit, while any other value must
     * differ from its type's NIL; an empty text equal to NIL is invalid.
     */
    public boolean isValid() {
        if (isUseInputColumn() && super.isSetInputColumn()) {
            return true;
        }

        return !isUseInputColumn() && (fixedValue instanceof NumericData || !fixedValue.getDataType()
            .NIL().equals(fixedValue));
    }

    // endregion

    // region Overrides from SimpleOutputToInputMapping

    @Override
    protected ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> createObjectCreator() {
        // Creates new mappings from an unwrapped property map through the properties constructor,
        // the counterpart of toDataMap.
        return (context, editController, args) -> new OutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(args));
    }

    @Override
    protected ReadableDataMap<Text, Data> toDataMap() {
        Map<String, Data> map = new HashMap<>();
        map.putAll(super.getPropertyMap());
        map.put(USE_INPUT_COLUMN_KEY, useInputColumn);
        // A null fixed value is left out of the map, so reading it back gives null again.
        if (fixedValue != null) {
            map.put(FIXED_VALUE_KEY, fixedValue);
        }
        return PropertyMapDataUtil.wrapPropertyMap(map);
    }

    // endregion
}
