/*
 * Holds a style property identifier and its value as a complex list row, persisted as a map with
 * two entries. The value is always kept wrapped in AnyData. A new container starts with the NIL
 * value of the given data type, so the value's type is kept even while it is empty.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.AnyData;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class PropertyAssignContainer implements ComplexProperty<ReadableDataMap<Text, Data>> {

    private static final String propertyKey = "propertyAssignProperty";
    private static final String valueKey = "propertyAssignValue";

    private Identifier propertyId;
    private AnyData valueData;

    public PropertyAssignContainer(Identifier propertyId, DataType<?> dataType) {
        this.propertyId = propertyId;
        // dataType must be non-null; its NIL value is the initial value.
        this.valueData = AnyData.valueOf(dataType.NIL());
    }

    public PropertyAssignContainer(Map<String, Data> propertyMap) {
        this.propertyId = PropertyData.get(Identifier.TYPE, propertyMap, propertyKey);
        // Reads the wrapped AnyData under the same key that getPersistentRepresentation writes.
        this.valueData = PropertyData.get(AnyData.TYPE, propertyMap, valueKey);
    }

    public Identifier getProperty() {
        return propertyId;
    }

    public void setProperty(Identifier propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * No node references are held, so there is nothing to release.
     */
    @Override
    public void kill(IDEContext ideContext) {
        // nothing to do
    }

    public Data getValue() {
        return this.valueData.getData();
    }

    public void setValue(Data value) {
        this.valueData = AnyData.valueOf(value);
    }

    @NotNull
    @Override
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // The context and owner node are not needed, because the container holds no references.
        return (ideContext, node, data) -> new PropertyAssignContainer(
                PropertyMapDataUtil.unwrapPropertyMap(data));
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> map = new HashMap<>();
        map.put(propertyKey, this.propertyId);
        // The AnyData wrapper is stored rather than the raw value, which matches what the map
        // constructor reads.
        map.put(valueKey, this.valueData);
        return PropertyMapDataUtil.wrapPropertyMap(map);
    }
}
