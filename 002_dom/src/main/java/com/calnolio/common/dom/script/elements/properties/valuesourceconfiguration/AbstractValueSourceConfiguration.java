/*
 * Shared base for value source configurations: it holds the value source kind and passes data
 * through unchanged between value and show form. XML output works as a template, where
 * getXMLElement writes the valueSource attribute and then calls doGetXMLElement so subclasses add
 * their own attributes to the same element. createDataColumn retypes a column only when the
 * subclass's getDataType returns a type. Equality and hash code rest on the concrete class and the
 * source alone, so subclasses with more state must extend both.
 */
package com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import ln.base_data.Data;
import ln.base_data.other.UserDefinedDataType;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

abstract class AbstractValueSourceConfiguration implements ValueSourceConfiguration {

    /**
     * Fixed at construction and reported by getValueSource; it is also the only state compared by
     * equals and hashCode here.
     */
    private final ValueSourceCapable.ValueSource source;

    protected AbstractValueSourceConfiguration(final ValueSourceCapable.ValueSource source) {
        this.source = source;
    }

    @Override
    public final ValueSourceCapable.ValueSource getValueSource() {
        return this.source;
    }

    @NotNull
    @Override
    public Data getValueDataFor(final DOMVariableDataProvider dataProvider, @NotNull final Data showData) {
        // in many cases, the value source show an direct mapping
        // therefore there is no need to convert it.
        return showData;
    }

    @NotNull
    @Override
    public Data getShowDataFor(final DOMVariableDataProvider dataProvider, @NotNull final Data valueData) {
        // in many cases, the value source show an direct mapping
        // therefore there is no need to convert it.
        return valueData;
    }

    @Override
    public final DataColumn createDataColumn(final DataColumn fromDataColumn) {
        // When getDataType returns null, the same column instance is returned; otherwise a new
        // column keeps the name, primary-key flag and special feature but carries the derived
        // type.
        UserDefinedDataType dataType = getDataType(fromDataColumn);
        if (dataType != null) {
            return new DataColumn(fromDataColumn.getColumnName(), dataType, fromDataColumn.isPrimaryKey(), fromDataColumn.getSpecialColumnFeature());
        } else {
            return fromDataColumn;
        }
    }

    @Override
    public final LNElement getXMLElement(final String name) {
        LNElement result = new LNElement(name);
        // ValueSourceConfiguration.create reads this enum name back with valueOf, so renaming a
        // constant breaks loading of XML written before the rename.
        result.setAttribute("valueSource", XMLUtil.toString(this.source.name()));
        // Subclass attributes are added after valueSource, on the element that is returned.
        doGetXMLElement(result);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractValueSourceConfiguration that = (AbstractValueSourceConfiguration) o;

        if (this.source != that.source) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return this.source != null ? this.source.hashCode() : 0;
    }

    @Override
    public DOMVersion getLeastAvailableDOMVersion() {
        return DOMVersion.V2013_2;
    }

    protected abstract void doGetXMLElement(LNElement em);
}
