/*
 * Configures one named placeholder, identified by its alias, whose value comes from one of two
 * sources. The first is a referenced IDEFieldNode, read through a DataProvider; the second is an
 * input parameter of the owning task, kept as a UUID and read from the current execution level.
 * setSourceObject switches between the two and clears the other, getValue and getSourceObject
 * prefer the field and fall back to the parameter, and validate reports an error when neither is
 * set. As a NodeDependentProperty it returns modifiers that clear the source when the referenced
 * field is killed and follow the field when its key changes. State is saved under the alias,
 * parameterID and placeHolder keys.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.TaskConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.ID;
import ln.base_data.text.Text;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlaceholderConfiguration implements ComplexProperty<ReadableDataMap<Text, Data>>,
        NodeDependentProperty<PlaceholderConfiguration> {

    public static final String PROPERTY_ALIAS = "alias";
    public static final String PROPERTY_PLACEHOLDER = "placeHolder";

    private static final String PROPERTY_PARAMETER_ID = "parameterID";

    private final AbstractIDENode node;
    private final NodeReference<IDEFieldNode> placeholderReference;
    private ID alias;
    /**
     * NIL means no task parameter is chosen; each setSourceObject call that returns true leaves at
     * most one of this and the field reference set.
     */
    private UUID parameterId;

    public PlaceholderConfiguration(AbstractIDENode node, ID alias) {
        this.parameterId = UUID.NIL;
        this.node = node;
        this.placeholderReference = new NodeReference<>(node);
        this.alias = alias;
    }

    public <T extends AbstractIDENode & PlaceholderSupporter> PlaceholderConfiguration(ImportHandler importHandler,
            T node, ReadableDataMap<Text, Data> persistentRepresentation) {
        this.parameterId = UUID.NIL;
        this.node = node;
        Map<String, Data> internal = PropertyMapDataUtil.unwrapPropertyMap(persistentRepresentation);
        this.alias = (ID) internal.get(PROPERTY_ALIAS);
        // Maps saved without a parameterID entry load with NIL, so they act as having no parameter
        // source.
        this.parameterId = (UUID) internal.getOrDefault(PROPERTY_PARAMETER_ID, UUID.NIL);
        this.placeholderReference = new NodeReference<>(node);
        // The owner is cast to IDENodeListener, so it must implement that interface as well as
        // PlaceholderSupporter.
        this.placeholderReference.initByUUID(importHandler, internal, PROPERTY_PLACEHOLDER, (IDENodeListener) node);
    }

    public <T extends AbstractIDENode & PlaceholderSupporter> PlaceholderConfiguration(T node,
            PlaceholderConfiguration copyPlaceholderConfiguration, NodeResolver nodeResolver) {
        this.parameterId = UUID.NIL;
        this.node = node;
        this.alias = copyPlaceholderConfiguration.alias;
        this.placeholderReference = new NodeReference<>(node);
        // The copy resolves the original's field and sets it on its own reference, so the new
        // owner is registered as listener; the alias and the parameter UUID are copied as values.
        this.placeholderReference.setNewNode(copyPlaceholderConfiguration.placeholderReference.getNode(nodeResolver),
                nodeResolver, (IDENodeListener) node);
        this.parameterId = copyPlaceholderConfiguration.parameterId;
    }

    public PlaceholderConfiguration createCopy(IDEContext ideContext) {
        // The owning node is cast to PlaceholderSupporter, so createCopy needs an owner that
        // implements it.
        return new PlaceholderConfiguration((AbstractIDENode & PlaceholderSupporter) this.node,
                this, ideContext.getExternalAccessManager().getNodeResolver());
    }

    public ID getAlias() {
        return this.alias;
    }

    public boolean setAlias(ID newAlias) {
        // A NIL alias or the current alias is rejected with false; true means the alias actually
        // changed.
        if (!newAlias.isNIL() && !newAlias.equals(this.alias)) {
            this.alias = newAlias;
            return true;
        }
        return false;
    }

    @NotNull
    @Override
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        return (context, node, persistentRepresentation) -> {
            try (final PartialImportHandler importHandler = new PartialImportHandler((ProjectNode) context.getIDEPanel().propRootNode()
                    .get(), context.getExternalAccessManager().getNodeResolver())) {
                return new PlaceholderConfiguration(importHandler, (AbstractIDENode & PlaceholderSupporter) node, persistentRepresentation);
            }
        };
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map<String, Data> internal = new HashMap<>();
        internal.put(PROPERTY_ALIAS, this.alias);
        internal.put(PROPERTY_PARAMETER_ID, this.parameterId);
        this.placeholderReference.fillPropertiesMap(PROPERTY_PLACEHOLDER, internal);
        return PropertyMapDataUtil.wrapPropertyMap(internal);
    }

    @Override
    public void kill(IDEContext ideContext) {
        this.placeholderReference.kill(ideContext.getExternalAccessManager().getNodeResolver());
    }

    @NotNull
    @Override
    public ObjectModifier<PlaceholderConfiguration> nodeKilled(@NotNull IDENodeKillContext context) {
        // Only a kill of the referenced field yields a modifier; kills of other nodes leave the
        // configuration untouched.
        if (this.placeholderReference.pointsToNode(context.getDashboardDataKey())) {
            return ((ideContext, object) -> {
                // Passing null takes the null branch of setSourceObject, which clears both the
                // field reference and the parameter UUID.
                object.setSourceObject(ideContext.getExternalAccessManager()
                        .getNodeResolver(), null);
                return object;
            });
        } else {
            return ObjectModifier.noOp();
        }
    }

    @NotNull
    @Override
    public ObjectModifier<PlaceholderConfiguration> nodeKeyChanged(@NotNull IDENodeKeyChangeContext context) {
        // The stored key is rewritten only when the old key is the referenced one, so the
        // reference keeps following the field after its key changes.
        if (this.placeholderReference.pointsToNode(context.getOldNodeKey())) {
            return ((ideContext, object) -> {
                object.placeholderReference.updateNodeKey(ideContext.getExternalAccessManager().getNodeResolver(),
                        context);
                return object;
            });
        } else {
            return ObjectModifier.noOp();
        }
    }

    @NotNull
    @Override
    public ObjectModifier<PlaceholderConfiguration> nodeChanged(@NotNull IDENode changedNode, PropertyChangeEvent evt) {
        // Property changes on nodes never alter this configuration; only kills and key changes do.
        return ObjectModifier.noOp();
    }

    public boolean setSourceObject(NodeResolver nodeResolver, Object source) {
        // This branch takes every source except an IDEFieldNode the reference does not yet point
        // to. Null clears both sources and returns true, a TaskParameter replaces any field
        // reference with its UUID, and any other object returns false without change. For example,
        // passing the field already referenced lands here and, since it is not null, returns false
        // unless it is also a TaskParameter.
        if (!(source instanceof IDEFieldNode) || this.placeholderReference.pointsToNode((IDENode)source)) {
            if (!(source instanceof TaskParameter)) {
                if (source == null) {
                    this.placeholderReference.clear(nodeResolver);
                    this.parameterId = UUID.NIL;
                    return true;
                } else {
                    return false;
                }
            }
            if (this.placeholderReference.isSet()) {
                this.placeholderReference.clear(nodeResolver);
            }
            this.parameterId = ((TaskParameter) source).getUUID();
            return true;
        }
        // A newly chosen field replaces the reference, and the parameter UUID is reset so the
        // field is the only source.
        this.placeholderReference.setNewNode((IDEFieldNode)source, nodeResolver, (IDENodeListener) this.node);
        if (!this.parameterId.isNIL()) {
            this.parameterId = UUID.NIL;
        }
        return true;
    }

    @Nullable
    public Object getSourceObject(NodeResolver nodeResolver) {
        // The field wins when set; the parameter is looked up only when the owner holds a task
        // configuration, and in every other case null is returned.
        if (this.placeholderReference.isSet()) {
            return this.placeholderReference.getNode(nodeResolver);
        } else if (!this.parameterId.isNIL() && (this.node instanceof TaskConfigurationHolder)) {
            return ((TaskConfigurationHolder) this.node).getTaskConfiguration(nodeResolver).getTaskParameterHandler().getInputParameter(this.parameterId, false);
        } else {
            return null;
        }
    }

    public Object getSourceObjectInformation() {
        if (this.placeholderReference.isSet()) {
            // Unlike getSourceObject, nothing is resolved here: the result is the field's
            // DashboardDataKey, the parameter UUID, or null.
            return this.placeholderReference.createDashboardDataKey();
        } else if (!this.parameterId.isNIL()) {
            return this.parameterId;
        } else {
            return null;
        }
    }

    public Data getValue(DataProvider dataProvider, TaskParameterContext taskParameterContext, NodeResolver nodeResolver) {
        if (this.placeholderReference.isSet()) {
            return dataProvider.getValue(this.placeholderReference.createDashboardDataKey());
        } else if (this.node instanceof TaskConfigurationHolder) {
            if (!this.parameterId.isNIL()) {
                TaskParameter taskParameter = ((TaskConfigurationHolder) this.node).getTaskConfiguration(nodeResolver).getTaskParameterHandler().getInputParameter(this.parameterId, false);
                // The parameter is read by its name from the current execution level and typed by
                // the base data type of its builder.
                return taskParameterContext.getCurrentExecutionLevel().getParameter(taskParameter.getName(), UserDefinedDataType.valueOf(taskParameter.getDataTypeBuilder().getBaseDataType()));
            } else {
                // A task owner with neither source yields Unknown.NIL instead of an exception.
                return Unknown.NIL;
            }
        }
        // Reached only when no field is referenced and the owner holds no task configuration.
        throw new IllegalStateException("Parameter not found!");
    }

    public void validate(ValidationResult validationResult) {
        // The error message names the alias through its %1 parameter.
        if (!this.placeholderReference.isSet() && this.parameterId.isNIL()) {
            validationResult.error(UIText.textDE("Dem Platzhalter '%1' wurde kein Feld oder Parameter einer Eingabe zugewiesen. Bitte weisen Sie dem Platzhalter '%1' ein Feld oder einen Parameter einer Eingabe zu!").param("%1", getAlias()).build());
        }
    }
}
