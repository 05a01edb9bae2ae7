/*
 * Describes one named, typed task parameter owned by an IDE node: a stable UUID, a name, a data
 * type builder and a default value kept compatible with that type. Instances are created fresh
 * with a VarChar type, restored from a persisted property map, or copied for another owning node;
 * getPersistentRepresentation and createFromPersistent form the save and load pair over the same
 * four keys. When the type source changes, or a node the type refers to is killed, renamed or
 * changed, the default value is converted again through the type's accept, and kill passes on to a
 * builder that is itself a ComplexProperty.
 */
package com.calnolio.common.ide.nodes.tasks.parameter;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.resources.SymbolOwner;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskParameter implements ComplexProperty<ReadableDataMap<Text, Data>>,
                                      NodeDependentProperty<TaskParameter>,
                                      DataTypeBuilder.DataTypeOwner,
                                      SymbolOwner {

    public static final Symbol SYMBOL = Symbol.TEXT_16;

    /**
     * Keys of the persisted property map; fillPersistentMap writes and the loading constructor
     * reads the same strings, so renaming one stops saved parameters from loading.
     */
    private static final String PARAMETER_UUID_KEY = "parameterUUID";
    private static final String PARAMETER_NAME_KEY = "parameterName";
    private static final String PARAMETER_TYPE_KEY = "parameterType";

    private static final String PARAMETER_DEFAULT_VALUE_KEY = "parameterDefaultValue";

    /**
     * Carried over by the copy constructor and stored on save, so
     * TaskParameterHandler.getInputParameter can find the same parameter by it.
     */
    private final UUID uuid;

    private final AbstractIDENode node;

    private Name name;
    /**
     * Null when no data type is set; TaskParameterHandler.validate reports an error for that case.
     */
    private DataTypeBuilder dataTypeBuilder;

    /**
     * A default value for the parameter. If the parameter specifies no data type at all, this is
     * null. Otherwise, it is guaranteed to match following assignment rules for the current data type
     * builder.
     */
    private Data defaultValue;

    public <T extends AbstractIDENode & IDENodeListener> TaskParameter(T node, Name name) {
        this.uuid = DataUtils.createUUID();
        this.node = node;
        this.name = name;

        // New parameters start as VarChar with the VarChar NIL default, so the default matches the
        // type from the start.
        dataTypeBuilder = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
        defaultValue = VarChar.NIL;
    }

    public <T extends AbstractIDENode & IDENodeListener> TaskParameter(T node, ImportHandler importHandler,
                                                                       ReadableDataMap<Text, Data> data) {
        Map<String, Data> propertyMap = PropertyMapDataUtil.unwrapPropertyMap(data);

        // a new UUID is assigned if none is stored
        this.uuid = (UUID) propertyMap.getOrDefault(PARAMETER_UUID_KEY, DataUtils.createUUID());
        this.node = node;
        this.name = (Name)propertyMap.get(PARAMETER_NAME_KEY);

        this.dataTypeBuilder = DataTypeBuilder.createDataTypeBuilder(importHandler, node, PARAMETER_TYPE_KEY,
                                                                     propertyMap);
        // Taken as stored; unlike setDefaultValue, no type.accept conversion is applied here.
        this.defaultValue = propertyMap.get(PARAMETER_DEFAULT_VALUE_KEY);
    }

    public <T extends AbstractIDENode & IDENodeListener> TaskParameter(T owningNode, TaskParameter other,
                                                                       NodeResolver nodeResolverForNewContext) {
        this.uuid = other.uuid;
        this.node = owningNode;

        this.name = other.getName();
        // The builder is copied for the new owning node and resolver; the UUID, name and default
        // value are carried over unchanged.
        this.dataTypeBuilder = other.getDataTypeBuilder() == null ? null
            : other.getDataTypeBuilder().createCopy(owningNode, nodeResolverForNewContext);
        this.defaultValue = other.getDefaultValue();
    }

    public Name getName() {
        return name;
    }

    public void setName(Name name) {
        this.name = name;
    }

    @Override
    public DataTypeBuilder getDataTypeBuilder() {
        return dataTypeBuilder;
    }

    @Override
    public void setDataTypeSource(IDEContext ideContext, @Nullable Object source) {
        // The outgoing builder is killed before it is replaced whenever it is a ComplexProperty.
        if (dataTypeBuilder instanceof ComplexProperty<?>) {
            ((ComplexProperty<?>) dataTypeBuilder).kill(ideContext);
        }

        dataTypeBuilder = source == null ? null : DataTypeBuilder
            .createDataTypeBuilder(ideContext, (AbstractIDENode & IDENodeListener) node, source);

        // Without a type the default becomes null; with one, an earlier default is converted by
        // type.accept, or the type's NIL is used if the previous state had no default, as after
        // switching from no type to a type.
        if (dataTypeBuilder == null) {
            defaultValue = null;
        } else {
            UserDefinedDataType type = dataTypeBuilder
                .getUserDefinedDataType(ideContext.getExternalAccessManager().getNodeResolver());
            defaultValue = defaultValue == null ? type.NIL() : type.accept(defaultValue);
        }
    }

    public Data getDefaultValue() {
        return defaultValue;
    }

    /**
     * Does nothing while no type is set, so the default stays null then; otherwise the stored
     * value is the one returned by accept.
     */
    public void setDefaultValue(Data defaultValue, NodeResolver nodeResolver) {
        if (dataTypeBuilder != null) {
            UserDefinedDataType type = dataTypeBuilder.getUserDefinedDataType(nodeResolver);

            this.defaultValue = type.accept(defaultValue);
        }
    }

    public UUID getUUID() {
        return uuid;
    }

    @Override
    public void kill(IDEContext ideContext) {
        if (dataTypeBuilder instanceof ComplexProperty<?>) {
            ((ComplexProperty<?>) dataTypeBuilder).kill(ideContext);
        }
    }

    @Override
    public @NotNull ObjectModifier<TaskParameter> nodeKilled(@NotNull IDENodeKillContext killContext) {
        // Kill and key-change handling both go through the shared DataTypeOwner helper for this
        // parameter's builder.
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, killContext);
    }

    @Override
    public @NotNull ObjectModifier<TaskParameter> nodeKeyChanged(@NotNull IDENodeKeyChangeContext keyChangeContext) {
        return DataTypeBuilder.DataTypeOwner.getDataTypeModification(this, keyChangeContext);
    }

    @Override
    public @NotNull ObjectModifier<TaskParameter> nodeChanged(@NotNull IDENode node, PropertyChangeEvent event) {
        // Reacts only when the changed node is the builder's source; the returned modifier runs
        // later on the property instance it is given rather than on this object.
        if (dataTypeBuilder != null && dataTypeBuilder.hasEqualSource(node)) {
            // re-checks the default value against the changed data type source
            return (ideCallContext, thisProp) -> {
                thisProp.setDefaultValue(thisProp.getDefaultValue(),
                                         ideCallContext.getExternalAccessManager().getNodeResolver());
                return thisProp;
            };
        }
        return ObjectModifier.noOp();
    }

    @Override
    public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Loading goes through createFromPersistent, which builds an import handler from the
        // project root.
        return TaskParameter::createFromPersistent;
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> data = new HashMap<>();
        fillPersistentMap(data);
        return PropertyMapDataUtil.wrapPropertyMap(data);
    }

    @Override
    public String toString() {
        return name.stringValue();
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return SYMBOL;
    }

    /**
     * The PartialImportHandler is opened for the project root node and the current resolver and
     * closed by try-with-resources once the parameter is built; the node must satisfy both
     * AbstractIDENode and IDENodeListener for the cast.
     */
    private static TaskParameter createFromPersistent(IDEContext ideContext, IDENode node,
                                                      ReadableDataMap<Text, Data> persistent) {
        try (PartialImportHandler partialHandler = new PartialImportHandler(
            (ProjectNode) ideContext.getIDEPanel().propRootNode().get(),
            ideContext.getExternalAccessManager().getNodeResolver())) {
            return new TaskParameter((AbstractIDENode & IDENodeListener) node, partialHandler, persistent);
        }
    }

    /**
     * The type builder writes its own entries under PARAMETER_TYPE_KEY, next to the name, UUID and
     * default value entries.
     */
    private void fillPersistentMap(Map<String, Data> data) {
        data.put(PARAMETER_NAME_KEY, name);
        data.put(PARAMETER_UUID_KEY, uuid);
        dataTypeBuilder.fillProperties(PARAMETER_TYPE_KEY, data);
        data.put(PARAMETER_DEFAULT_VALUE_KEY, defaultValue);
    }
}
