/*
 * Holds one mapping from an output column, with its identifier, to an input column, and stores it
 * as a complex property that can be persisted and restored. getPersistentRepresentation goes
 * through toDataMap and getPropertyMap, which put the three values into a string-keyed map that
 * PropertyMapDataUtil wraps. The creator from createObjectCreator unwraps such data and hands it
 * to the map constructor, so the keys written in getPropertyMap and read there must stay the same.
 * The input column starts as NIL and counts as set only when its encoded form is non-empty.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SimpleOutputToInputMapping implements ComplexProperty<ReadableDataMap<Text, Data>> {
    public static final String OUTPUT_IDENTIFIER = "outputIdentifier";
    public static final String OUTPUT_COLUMN = "outputColumn";
    private static final String INPUT_COLUMN = "inputColumn";
    private Identifier outputIdentifier;
    private Name outputColumn;
    private Name inputColumn;

    /**
     * The identifier is converted from the column name by Identifier.TYPE, so both start from the
     * same name while the input column stays NIL.
     */
    public SimpleOutputToInputMapping(Name outputColumn) {
        this((Identifier) Identifier.TYPE.convert(outputColumn), outputColumn);
    }

    public SimpleOutputToInputMapping(Identifier outputIdentifier, Name outputColumn) {
        this.outputIdentifier = Identifier.NIL;
        this.outputColumn = Name.NIL;
        this.inputColumn = Name.NIL;
        this.outputIdentifier = outputIdentifier;
        this.outputColumn = outputColumn;
    }

    /**
     * Restores a mapping from the map that getPropertyMap writes; a stored value of another type
     * makes the cast throw ClassCastException.
     */
    public SimpleOutputToInputMapping(Map<String, Data> map) {
        this.outputIdentifier = Identifier.NIL;
        this.outputColumn = Name.NIL;
        this.inputColumn = Name.NIL;
        this.outputIdentifier = (Identifier) map.get("outputIdentifier");
        this.outputColumn = (Name) map.get("outputColumn");
        this.inputColumn = (Name) map.get("inputColumn");
    }

    /**
     * The copy shares the three value objects of toCopy rather than building new ones.
     */
    public SimpleOutputToInputMapping(SimpleOutputToInputMapping toCopy) {
        this.outputIdentifier = Identifier.NIL;
        this.outputColumn = Name.NIL;
        this.inputColumn = Name.NIL;
        this.outputIdentifier = toCopy.outputIdentifier;
        this.outputColumn = toCopy.outputColumn;
        this.inputColumn = toCopy.inputColumn;
    }

    /**
     * Nothing to release: the mapping holds only data values.
     */
    @Override
    public void kill(IDEContext context) {
    }

    @Override
    @NotNull
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        return createObjectCreator();
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        return this.toDataMap();
    }

    /**
     * Always returns true, whatever value is passed or was there before.
     */
    public boolean setInputColumn(@Nullable Name inputColumn) {
        this.inputColumn = inputColumn;
        return true;
    }

    public Identifier getOutputIdentifier() {
        return this.outputIdentifier;
    }

    public void setOutputIdentifier(Identifier outputIdentifier) {
        this.outputIdentifier = outputIdentifier;
    }

    public Name getInputColumn() {
        return this.inputColumn;
    }

    public Name getOutputColumn() {
        return this.outputColumn;
    }

    public void setOutputColumn(Name outputColumn) {
        this.outputColumn = outputColumn;
    }

    /**
     * A name whose encoding is the empty string counts the same as no input column.
     */
    public boolean isSetInputColumn() {
        return !StringUtil.isEmpty(this.inputColumn.encode());
    }

    /**
     * The creator ignores the context and node it is given and rebuilds from the data alone,
     * through the map constructor.
     */
    protected ObjectCreator<ReadableDataMap<Text, Data>> createObjectCreator() {
        return (context, node, data) -> {
            return new SimpleOutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(data));
        };
    }

    protected ReadableDataMap<Text, Data> toDataMap() {
        return PropertyMapDataUtil.wrapPropertyMap(this.getPropertyMap());
    }

    /**
     * A new HashMap is built on each call, so changing the returned map leaves this mapping as it
     * is.
     */
    protected Map<String, Data> getPropertyMap() {
        Map<String, Data> result = new HashMap();
        result.put("outputIdentifier", this.outputIdentifier);
        result.put("outputColumn", this.outputColumn);
        result.put("inputColumn", this.inputColumn);
        return result;
    }
}
