/*
 * Describes one target column of a column-to-row transformer, in the key or the value role given
 * by Key, with an identifier, a name and a DataTypeBuilder for its type. It is stored as a wrapped
 * property map: the enum name of the role, the identifier, the name, and the builder's own entries
 * under dataType. The object creator opens a PartialImportHandler over the project root so the
 * builder can be rebuilt from those entries, and closes it again afterwards. When a node is killed
 * or its key changes, the DataTypeOwner helper works out the change to the data type, while other
 * node changes leave the container as it is. Before the builder is replaced, or when the container
 * is killed, a builder that is itself a ComplexProperty is killed.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.columntorow;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.ImportHandler;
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
import ln.base_data.i18n.UIName;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

public class ColumnToRowTargetColumnContainer implements ComplexProperty<ReadableDataMap<Text, Data>>, NodeDependentProperty<ColumnToRowTargetColumnContainer>, DataTypeBuilder.DataTypeOwner {
    private static final String KEY = "key";
    public static final String PROPERTY_COLUMN_IDENTIFIER = "columnIdentifier";
    public static final String PROPERTY_COLUMN_NAME = "columnName";
    private static final String DATA_TYPE = "dataType";
    private final ColumnToRowTransformerNode transformerNode;
    /**
     * Fixed at construction and saved by its enum name, so renaming a Key constant stops saved
     * data from loading.
     */
    private final Key targetColumnKey;
    @NotNull
    private Name columnName;
    @NotNull
    private Identifier columnIdentifier;
    @NotNull
    private DataTypeBuilder dataTypeBuilder;

    /**
     * Identifier and name start as NIL, so isValid is false until both are set; the type starts as
     * a static VarChar.
     */
    ColumnToRowTargetColumnContainer(Key targetColumnKey, ColumnToRowTransformerNode transformer) {
        this.targetColumnKey = targetColumnKey;
        this.transformerNode = transformer;
        this.columnIdentifier = Identifier.NIL;
        this.columnName = Name.NIL;
        this.dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE);
    }

    /**
     * Key.valueOf throws IllegalArgumentException if the saved text is not the name of a Key
     * constant.
     */
    ColumnToRowTargetColumnContainer(ImportHandler importHandler, ColumnToRowTransformerNode transformer, ReadableDataMap<Text, Data> propMap) {
        this.transformerNode = transformer;
        Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(propMap);
        this.targetColumnKey = ColumnToRowTargetColumnContainer.Key.valueOf(((Text)propertyMap.get("key")).stringValue());
        this.columnIdentifier = (Identifier)propertyMap.get("columnIdentifier");
        this.columnName = (Name)propertyMap.get("columnName");
        // The builder is rebuilt from the entries that fillProperties wrote under the name
        // dataType, using the import handler to resolve them.
        this.dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(importHandler, transformer, "dataType", propertyMap);
    }

    /**
     * The copy keeps the same transformer node and the same DataTypeBuilder instance as toCopy.
     */
    public ColumnToRowTargetColumnContainer(ColumnToRowTargetColumnContainer toCopy) {
        this.transformerNode = toCopy.transformerNode;
        this.targetColumnKey = toCopy.getTargetColumnKey();
        this.columnIdentifier = toCopy.getColumnIdentifier();
        this.columnName = toCopy.getColumnName();
        this.dataTypeBuilder = toCopy.getDataTypeBuilder();
    }

    @Override
    public void kill(IDEContext context) {
        // A builder that is a ComplexProperty holds its own property state, so it is killed along
        // with the container.
        if (this.dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty)this.dataTypeBuilder).kill(context);
        }

    }

    @Override
    @NotNull
    public ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        return (context, node, propMap) -> {
            // The try-with-resources block closes the import handler once the container is built,
            // or when construction throws.
            try (PartialImportHandler importHandler = new PartialImportHandler((ProjectNode)context.getIDEPanel().propRootNode().get(), context.getExternalAccessManager().getNodeResolver())) {
                return new ColumnToRowTargetColumnContainer(importHandler, (ColumnToRowTransformerNode)node, propMap);
            }
        };
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> propertyMap = new HashMap();
        propertyMap.put("key", Text.valueOf(this.targetColumnKey.name()));
        propertyMap.put("columnIdentifier", this.columnIdentifier);
        propertyMap.put("columnName", this.columnName);
        // The builder writes its own entries into the same map, under the name that the restoring
        // constructor reads.
        this.dataTypeBuilder.fillProperties("dataType", propertyMap);
        return PropertyMapDataUtil.wrapPropertyMap(propertyMap);
    }

    @Override
    @NotNull
    public ObjectModifier<ColumnToRowTargetColumnContainer> nodeKilled(@NotNull IDENodeKillContext context) {
        // Which data type changes follow from a killed node is left to the shared DataTypeOwner
        // helper.
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, context);
    }

    @Override
    @NotNull
    public ObjectModifier<ColumnToRowTargetColumnContainer> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, context);
    }

    @Override
    @NotNull
    public ObjectModifier<ColumnToRowTargetColumnContainer> nodeChanged(@NotNull IDENode node, PropertyChangeEvent change) {
        // Changes to a node's properties never alter this container.
        return ObjectModifier.noOp();
    }

    @NotNull
    public Identifier getColumnIdentifier() {
        return this.columnIdentifier;
    }

    public void setColumnIdentifier(@NotNull Identifier columnIdentifier) {
        this.columnIdentifier = columnIdentifier;
    }

    @NotNull
    public Name getColumnName() {
        return this.columnName;
    }

    @Override
    @NotNull
    public DataTypeBuilder getDataTypeBuilder() {
        return this.dataTypeBuilder;
    }

    public Key getTargetColumnKey() {
        return this.targetColumnKey;
    }

    public void setColumnName(@NotNull Name columnName) {
        this.columnName = columnName;
    }

    @Override
    public void setDataTypeSource(IDEContext context, Object newSource) {
        // The old builder gets the same cleanup as in kill before a new one is made from newSource
        // for the transformer node.
        if (this.dataTypeBuilder instanceof ComplexProperty) {
            ((ComplexProperty)this.dataTypeBuilder).kill(context);
        }

        this.dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(context, this.transformerNode, newSource);
    }

    /**
     * Both the identifier and the name must be non-NIL; the data type is not checked.
     */
    public boolean isValid() {
        return !this.columnIdentifier.isNIL() && !this.columnName.isNIL();
    }

    /**
     * The two roles a target column can take, each with a German display name for the UI.
     */
    public static enum Key {
        KEY_COLUMN(UIName.DE("Schl\u00fcsselspalte")),
        VALUE_COLUMN(UIName.DE("Wertspalte"));

        private UIName displayableName;

        private Key(@NotNull UIName displayableName) {
            this.displayableName = displayableName;
        }

        @NotNull
        public UIName getDisplayableName() {
            return this.displayableName;
        }
    }
}
