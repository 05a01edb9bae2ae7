/*
 * Describes one column of a table variable (name, data type builder, optional special-feature
 * hint, primary-key flag and value source configuration) and turns it into a DataColumn on demand.
 * The built column is cached in a transient field; every setter, nodeKilled and subjectChanged
 * clear that cache whenever they change something, so the next createDataColumn call rebuilds it.
 * Changes to the value source configuration also replace the builder with a static one for the
 * resulting column's base type, keeping the two in step. The configuration round-trips through XML
 * via getLNXMLElement and the deserializing constructor.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.Set;

import ln.base_data.other.UserDefinedDataType;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class ColumnConfiguration {

    private String columnName;
    private DataTypeBuilder dataTypeBuilder;
    private @Nullable DataColumn.SpecialColumnFeature hint;
    private boolean primaryKeyColumn;
    private ValueSourceConfiguration valueSourceConfiguration;

    /**
     * Cached result of createDataColumn; transient so it isn't serialized, and null whenever it
     * must be rebuilt.
     */
    private transient DataColumn dataColumn;

    ////////////////////
    // constructors
    ////////////////////

    public ColumnConfiguration(DataColumn dataColumn) {
        // Keeps the column's name, base type, feature and key flag but starts from an Input value
        // source.
        this(dataColumn, ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Input));
    }

    public ColumnConfiguration(DataColumn dataColumn, ValueSourceConfiguration config) {
        // Replaces the column's data type by a static builder for its base data type.
        this(dataColumn.getColumnName(), StaticDataTypeBuilder.getStaticDataTypeBuilder(dataColumn.getDataType().getBaseDataType()),
             dataColumn.getSpecialColumnFeature(), dataColumn.isPrimaryKey(), config);
    }

    public ColumnConfiguration(String columnName, DataTypeBuilder dataTypeBuilder) {
        this(columnName, dataTypeBuilder, null, false, ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Input));
    }

    /**
     * Fields are filled only from the XML; the cached column stays null until first requested.
     */
    public ColumnConfiguration(DOMImportExportHandler importExportHandler, LNElement element) { // deserialization
        this.loadFromElement(importExportHandler, element);
    }

    /**
     * Shares the other configuration's builder and value source objects rather than copying them,
     * and does not take over its cached column.
     */
    public ColumnConfiguration(ColumnConfiguration other) { // copy-constructor
        this(other.getColumnName(), other.getDataTypeBuilder(), other.getHint(),
             other.isPrimaryKeyColumn(), other.getValueSourceConfiguration());
    }

    private ColumnConfiguration(String columnName, DataTypeBuilder dataTypeBuilder, @Nullable DataColumn.SpecialColumnFeature hint,
                                boolean primaryKeyColumn, ValueSourceConfiguration valueSourceConfiguration) {
        this.columnName = columnName;
        this.dataTypeBuilder = dataTypeBuilder;
        this.hint = hint;
        this.primaryKeyColumn = primaryKeyColumn;
        this.valueSourceConfiguration = valueSourceConfiguration;
    }

    ////////////////////
    // properties
    ////////////////////

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        // Only a real change drops the cached column, so setting the same name keeps it.
        if (!Util.equals(this.columnName, columnName)) {
            this.columnName = columnName;
            this.dataColumn = null;
        }
    }

    public DataTypeBuilder getDataTypeBuilder() {
        return dataTypeBuilder;
    }

    public void setDataTypeBuilder(DataTypeBuilder dataTypeBuilder) {
        // Compares the data types the builders produce, not the builders, so a different builder
        // for an equal type is ignored and the old builder stays.
        if (!Util.equals(dataTypeOf(this.dataTypeBuilder), dataTypeOf(dataTypeBuilder))) {
            this.dataTypeBuilder = dataTypeBuilder;
            this.dataColumn = null;
        }
    }

    public DataColumn.SpecialColumnFeature getHint() {
        return hint;
    }

    public void setHint(DataColumn.SpecialColumnFeature hint) {
        if (this.hint != hint) {
            this.hint = hint;
            this.dataColumn = null;
        }
    }

    public boolean isPrimaryKeyColumn() {
        return primaryKeyColumn;
    }

    public void setPrimaryKeyColumn(boolean primaryKeyColumn) {
        if (this.primaryKeyColumn != primaryKeyColumn) {
            this.primaryKeyColumn = primaryKeyColumn;
            this.dataColumn = null;
        }
    }

    ////////////////////
    // other methods
    ////////////////////

    public DataColumn createDataColumn() {
        // Builds the plain column from the current fields, passes it through the value source
        // configuration's createDataColumn and caches whatever that returns.
        if (dataColumn == null) {
            dataColumn = this.valueSourceConfiguration.createDataColumn(
                    new DataColumn(columnName, dataTypeOf(dataTypeBuilder), primaryKeyColumn, hint));
        }
        return dataColumn;
    }

    public void register(Set<DOMNodeListener.Subject> subjectSet) {
        dataTypeBuilder.register(subjectSet);
    }

    public boolean nodeKilled(AbstractDOMNode node) {
        // The value source configuration reports whether the removed node affected it.
        boolean changed = getValueSourceConfiguration().nodeKilled(node);
        if (changed) {
            this.dataColumn = null;
        }
        // A builder that depended on the removed node is replaced by a static builder for the same
        // base data type, so the column keeps its base type.
        if (dataTypeBuilder.isKilled(node)) {
            this.dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(dataTypeBuilder.getDataType().getBaseDataType());
            this.dataColumn = null;
            changed = true;
        }
        return changed;
    }

    ///////////////////////////////////////////////////////////////////////////
    // delegation
    // ... to valueSourceConfiguration
    ///////////////////////////////////////////////////////////////////////////

    public ValueSourceConfiguration getValueSourceConfiguration() {
        return valueSourceConfiguration;
    }

    public void setValueSourceConfiguration(ValueSourceConfiguration valueSourceConfiguration) {
        this.valueSourceConfiguration = valueSourceConfiguration;
        // The cache must be cleared before createDataColumn so that the new configuration builds
        // the column; the builder is then derived from that column's base type.
        this.dataColumn = null;
        this.dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(createDataColumn().getDataType().getBaseDataType());
    }

    public boolean subjectChanged(DOMNodeListener.Subject subject) {
        // Same rebuild as setValueSourceConfiguration, done only when the configuration reports a
        // change.
        boolean changed = valueSourceConfiguration.subjectChanged(subject);
        if (changed) {
            this.dataColumn = null;
            this.dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(createDataColumn().getDataType().getBaseDataType());
        }
        // Any user-defined data type change invalidates the cached column and counts as a change,
        // even if the configuration ignored it.
        if (subject instanceof UserDefinedDataTypeElement) {
            this.dataColumn = null;
            changed = true;
        }
        return changed;
    }

    ///////////////////////////////////////////////////////////////////////////
    // xml
    ///////////////////////////////////////////////////////////////////////////

    public LNElement getLNXMLElement(String name) {
        LNElement xml = new LNElement(name);
        // Attributes written here are read back under the same names in loadFromElement; the hint
        // is stored by its enum name and omitted when null.
        xml.setAttribute("columnName",  XMLUtil.toString(columnName));
        xml.setAttribute("isPrimaryKey",  XMLUtil.toString(primaryKeyColumn));
        if (hint != null) {
            xml.setAttribute("specialColumnFeature", XMLUtil.toString(hint.name()));
        }
        xml.addChild(dataTypeBuilder.createXMLElement("DataType"));
        xml.addChild(valueSourceConfiguration.getXMLElement("ValueSourceConfiguration"));
        return xml;
    }

    ///////////////////////////////////////////////////////////////////////////
    // object contract
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ColumnConfiguration that = (ColumnConfiguration)o;

        // All five persistent fields take part; the cached column does not.
        if (primaryKeyColumn != that.primaryKeyColumn) return false;
        if (!columnName.equals(that.columnName)) return false;
        if (!dataTypeBuilder.equals(that.dataTypeBuilder)) return false;
        if (hint != that.hint) return false;
        if (!valueSourceConfiguration.equals(that.valueSourceConfiguration)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses only a subset of the fields compared in equals, which keeps equal objects at equal
        // hash codes.
        int result = columnName.hashCode();
        result = 31 * result + dataTypeBuilder.hashCode();
        result = 31 * result + valueSourceConfiguration.hashCode();
        return result;
    }

    ///////////////////////////////////////////////////////////////////////////
    // helpers
    ///////////////////////////////////////////////////////////////////////////

    private static UserDefinedDataType dataTypeOf(DataTypeBuilder builder) {
        // Null-tolerant, so setDataTypeBuilder can compare against a missing builder.
        return builder == null ? null : builder.getDataType();
    }

    private void loadFromElement(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        this.columnName = XMLUtil.getString(xmlElement, "columnName");
        // A missing isPrimaryKey attribute means not a key.
        this.primaryKeyColumn = XMLUtil.getBoolean(xmlElement, "isPrimaryKey", false);
        String __hint = XMLUtil.getStringOrNull(xmlElement, "specialColumnFeature");
            // An unknown feature name makes valueOf throw IllegalArgumentException, stopping the
            // load.
            this.hint = (__hint == null) ? null : DataColumn.SpecialColumnFeature.valueOf(__hint);
        this.dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(importExportHandler, xmlElement.getChild("DataType"));
        this.valueSourceConfiguration = ValueSourceConfiguration.create(importExportHandler, xmlElement.getChild("ValueSourceConfiguration"));
    }
}
