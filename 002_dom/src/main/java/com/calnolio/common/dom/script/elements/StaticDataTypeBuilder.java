/*
 * Provides a DataTypeBuilder for one fixed UserDefinedDataType, with no links to other nodes.
 * Instances come either from a static cache keyed by the original DataType or from the "dataType"
 * XML attribute, which doFillXMLElement writes back in the same encoding. Equality and hashing
 * depend only on the wrapped type.
 */
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ln.base_data.DataType;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UserDefinedDataType;
import ln.base_encode.DecodingException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class StaticDataTypeBuilder extends DataTypeBuilder {

    /**
     * The cache is static and shared by all callers; its keys are the DataType values passed in,
     * not the converted UserDefinedDataType.
     */
    private final static Map<DataType, StaticDataTypeBuilder> builderCache = new ConcurrentHashMap<DataType, StaticDataTypeBuilder>();

    private final UserDefinedDataType dataType;

    /**
     * On a miss a builder is created and stored, so later calls with an equal DataType get the
     * same instance back.
     */
    public static StaticDataTypeBuilder getStaticDataTypeBuilder(DataType dataType) {
        StaticDataTypeBuilder staticDataTypeBuilder = builderCache.get(dataType);

        if (staticDataTypeBuilder == null) {
            staticDataTypeBuilder = new StaticDataTypeBuilder(dataType);
            builderCache.put(dataType, staticDataTypeBuilder);
        }

        return staticDataTypeBuilder;
    }

    private StaticDataTypeBuilder(@NotNull DataType dataType) {
        this.dataType = UserDefinedDataType.valueOf(dataType);
    }

    /**
     * The handler is not used; a decoding failure is rethrown as IllegalStateException, which
     * aborts the load of this element.
     */
    public StaticDataTypeBuilder(DOMImportExportHandler handler, LNElement el) {
        try {
            dataType = (UserDefinedDataType) UserDefinedDataType.TYPE.decode(XMLUtil.getString(el, "dataType"));
        } catch (DecodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public UserDefinedDataType getDataType() {
        return dataType;
    }

    /**
     * The builder references no other nodes, so there is nothing to subscribe to, and isKilled
     * reports false for any node.
     */
    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {}

    @Override
    public boolean isKilled(AbstractDOMNode node) {
        return false;
    }

    /**
     * Prefers the display name of the matching ParameterDataType; when there is none, falls back
     * to the base type's UI name with a prefix marker.
     */
    @Override
    public String toString() {
        ParameterDataType parameterDataType = ParameterDataType.getParameterDataTypeFor(dataType.getBaseDataType());
        return (parameterDataType == null) ? "[SNH] " + dataType.getBaseDataType().getUIName().toString() :
                DisplayDataFormatContextManager.toDisplayString(parameterDataType.getDisplayName());
    }

    /**
     * A cached builder and a decoded one compare equal when their wrapped types are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StaticDataTypeBuilder that = (StaticDataTypeBuilder) o;

        return dataType.equals(that.dataType);

    }

    @Override
    public int hashCode() {
        return dataType.hashCode();
    }

    @Override
    protected void doFillXMLElement(LNElement el) {
        el.setAttribute("dataType", dataType.encode());
    }
}
