/*
 * Describes one output column produced by a row-to-column transformer: its identifier, name, data
 * type, a key value and an invert flag. The data type is held in a DataTypeBuilder, which may own
 * resources or refer to other nodes. It is therefore killed whenever it is replaced or the
 * container is discarded, and node kill or key-change events are routed to it. The container
 * round-trips through a property map: getPersistentRepresentation writes it, and the object
 * creator rebuilds it through the import-handler constructor. isComplete reports whether
 * identifier, name and key value are all set.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.num.NumericData;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

public class RowToColumnTargetColumnContainer implements ComplexProperty<ReadableDataMap<Text, Data>>,
        NodeDependentProperty<RowToColumnTargetColumnContainer>, DataTypeBuilder.DataTypeOwner {
    /**
     * Column identifier and name keys are public; the other keys are used only inside this class
     * for persistence.
     */
    public static final String PROPERTY_COLUMN_IDENTIFIER = "columnIdentifier";
    public static final String PROPERTY_COLUMN_NAME = "columnName";
    private static final String dataTypeProperty = "dataType";
    private static final String keyValueProperty = "keyValue";
    private static final String invertValueProperty = "invertValue";

    /**
     * The owning transformer; it is passed to every DataTypeBuilder creation and shared unchanged
     * by copies.
     */
    private final RowToColumnTransformerNode transformerNode;

    /**
     * Der Identifier der Spalte, welche erzeugt wird.
     */
    private Identifier columnIdentifier;

    /**
     * Der Spaltenname der Spalte ,welche erzeugt wird.
     */
    private Name columnName;

    /**
     * DataType der Spalte.
     */
    @NotNull
    private DataTypeBuilder dataTypeBuilder;

    private Data keyValue;

    /**
     * Only kept meaningful for numeric data types; setDataTypeSource resets it to FALSE otherwise.
     */
    private Bool invertValue;

    /**
     * A new column starts with NIL identifier and name, VarChar type and no inversion, so
     * isComplete is false until identifier and name are set.
     */
    public RowToColumnTargetColumnContainer(RowToColumnTransformerNode transformerNode, Data keyValue) {
        this.transformerNode = transformerNode;
        this.keyValue = keyValue;
        columnIdentifier = Identifier.NIL;
        columnName = Name.NIL;
        invertValue = Bool.FALSE;
        dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE);
    }

    /**
     * Reads back getPersistentRepresentation output; the builder is recreated from the same map
     * using dataTypeProperty, the name fillProperties wrote under.
     */
    RowToColumnTargetColumnContainer(RowToColumnTransformerNode transformerNode, ImportHandler importHandler, ReadableDataMap<Text, Data> properties) {
        this.transformerNode = transformerNode;
        var map = PropertyMapDataUtil.unwrapPropertyMap(properties);
        columnIdentifier = ((Identifier)map.get(PROPERTY_COLUMN_IDENTIFIER));
        columnName = ((Name)map.get(PROPERTY_COLUMN_NAME));
        keyValue = ((Data)map.get(keyValueProperty));
        invertValue = ((Bool)map.get(invertValueProperty));
        dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(importHandler, transformerNode, dataTypeProperty, map);
    }

    public RowToColumnTargetColumnContainer(RowToColumnTargetColumnContainer template) {
        this.transformerNode = template.transformerNode;
        this.columnIdentifier = template.columnIdentifier;
        this.columnName = template.columnName;
        this.keyValue = template.keyValue;
        this.invertValue = template.invertValue;
        // The copy shares the template's builder object, not a new one, so killing either
        // container kills the same builder.
        this.dataTypeBuilder = template.getDataTypeBuilder();
    }

    public Identifier getColumnIdentifier() {
        return columnIdentifier;
    }

    public void setColumnIdentifier(Identifier columnIdentifier) {
        this.columnIdentifier = columnIdentifier;
    }

    public Name getColumnName() {
        return columnName;
    }

    public void setColumnName(Name columnName) {
        this.columnName = columnName;
    }

    public Data getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(Data keyValue) {
        this.keyValue = keyValue;
    }

    @Override
    public @NotNull DataTypeBuilder getDataTypeBuilder() {
        return dataTypeBuilder;
    }

    /**
     * Kills the old builder before replacing it so it does not stay alive. It then checks the new
     * type's NIL value: if that is not NumericData, inversion is switched off, e.g. changing from
     * a numeric type to a text type clears invertValue.
     */
    @Override
    public void setDataTypeSource(IDEContext context, Object source) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        if (dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty)dataTypeBuilder).kill(context);
        }
        dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(context, transformerNode, source);
        if (!(dataTypeBuilder.getUserDefinedDataType(nodeResolver).NIL() instanceof NumericData)) {
            invertValue = Bool.FALSE;
        }
    }

    public Bool isInvertValue() {
        return invertValue;
    }

    public void setInvertValue(Bool invertValue) {
        this.invertValue = invertValue;
    }

    /**
     * Converts keyValue to newDataType via accept and reports whether anything changed. A null
     * type leaves everything untouched and returns false.
     */
    public boolean updateKeyValue(UserDefinedDataType newDataType){
        boolean result = false;
        if (newDataType != null) {
            Data oldValue = keyValue;
            keyValue = newDataType.accept(keyValue);
            if (!Util.equals(oldValue, keyValue)){
                result = true;
            }
            // A Bool column may not keep a NIL key value: NIL becomes Bool.FALSE and the result is
            // true even if accept left the value unchanged.
            if (Bool.TYPE.equals(newDataType.getBaseDataType()) && keyValue.isNIL()){
                setKeyValue(Bool.FALSE);
                result = true;
            }
        }
        return result;
    }



    /**
     * Releases the data type builder when the column is discarded; the other fields hold no
     * resources.
     */
    @Override
    public void kill(IDEContext context) {
        if (dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty)dataTypeBuilder).kill(context);
        }
    }

    /**
     * Both node events go to the shared DataTypeOwner helper, so a killed or renamed node
     * referenced by the data type updates this column's builder.
     */
    @Override
    public @NotNull ObjectModifier<RowToColumnTargetColumnContainer> nodeKilled(@NotNull IDENodeKillContext context) {
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, context);
    }

    @Override
    public @NotNull ObjectModifier<RowToColumnTargetColumnContainer> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, context);
    }

    /**
     * Property changes on other nodes never affect this column.
     */
    @Override
    public @NotNull ObjectModifier<RowToColumnTargetColumnContainer> nodeChanged(@NotNull IDENode context, PropertyChangeEvent evt) {
        return ObjectModifier.noOp();
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map map = new HashMap<>();

        map.put(PROPERTY_COLUMN_IDENTIFIER, columnIdentifier);
        map.put(PROPERTY_COLUMN_NAME, columnName);
        map.put(keyValueProperty, keyValue);
        map.put(invertValueProperty, invertValue);
        dataTypeBuilder.fillProperties(dataTypeProperty, map);

        return PropertyMapDataUtil.wrapPropertyMap(map);
    }

    @Override
    public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // The import handler is built from the project root and node resolver and closed by
        // try-with-resources once construction ends. The node must be a RowToColumnTransformerNode
        // or the cast throws.
        return (context, node, param) -> {
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode().get(),
                                                                               context.getExternalAccessManager().getNodeResolver())) {
                return new RowToColumnTargetColumnContainer((RowToColumnTransformerNode)node, importHandler, param);
            }
        };
    }

    /**
     * Data type and invert flag are not checked; only identifier, name and key value must be
     * non-NIL.
     */
    boolean isComplete() {
        return !columnIdentifier.isNIL() && !columnName.isNIL() && !keyValue.isNIL();
    }

}
