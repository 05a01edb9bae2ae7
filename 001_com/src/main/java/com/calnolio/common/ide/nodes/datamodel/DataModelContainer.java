/*
 * Keeps a holder node's single reference to a data model node and keeps it in step with the
 * referenced node. The container persists the reference under one property key, validates it, and
 * acts as listener when the referenced node is killed, rekeyed or changed. A static block
 * registers a property change operation for that key, which reaches the reference and the listener
 * through the holder's getDataModelContainer, so the holder must return this same container.
 * Subclasses fix the model class and the check applied to the resolved model.
 */
package com.calnolio.common.ide.nodes.datamodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * This Class acts as a container containing the reference to an {@link IDEDataModelNode}
 *
 * @param <T> type of the data model
 */
public abstract class DataModelContainer<T extends IDEDataModelNode> implements IDENodeListener {

    /**
     * Key under which the reference is stored in the property map and under which property change
     * actions address it.
     */
    public static final String PROPERTY_DATA_MODEL_REFERENCE = "propDataModelReferenceKey";

    static {
        // Runs once when the class loads, so the operation is registered before any container's
        // property is edited.
        IDENodeEditController.registerPropertyChangeOperation(new DataModelReferenceOperation<>());
    }

    private final NodeReference<T> dataModelReference;
    private final DataModelHolder<T> dataModelHolder;

    /**
     * The node serves twice: as owner of a new reference and as the holder that later actions
     * target.
     */
    @SuppressWarnings("unchecked")
    protected <O extends AbstractIDENode & DataModelHolder<T>> DataModelContainer(O node) {
        dataModelReference = new NodeReference<>(node);
        dataModelHolder = node;
    }

    /**
     * Restores the reference by UUID from the imported properties under the shared key, passing
     * this container along.
     */
    @SuppressWarnings("unchecked")
    protected <O extends AbstractIDENode & DataModelHolder<T>> DataModelContainer(O node, ImportHandler importHandler,
                                                                                  Map<String, Data> properties) {
        dataModelReference = new NodeReference<>(node);
        dataModelReference.initByUUID(importHandler, properties, PROPERTY_DATA_MODEL_REFERENCE, this);
        dataModelHolder = node;
    }

    public void fillPropertyMap(@NotNull Map<String, Data> out) {
        dataModelReference.fillPropertiesMap(PROPERTY_DATA_MODEL_REFERENCE, out);
    }

    /**
     * An unset reference yields an error asking the user to choose a data model; a set one is
     * resolved and handed to validateNode, where the resolved node may still be null.
     */
    public void validate(ValidationResult result, IDEExternalAccessManager accessManager) {
        if (!dataModelReference.isSet()) {
            result.error(UIText.DE("Bitte wählen Sie ein Datenmodell!"));
        } else {
            validateNode(result, accessManager, dataModelReference.getNode(accessManager.getNodeResolver()));
        }
    }

    protected abstract void validateNode(ValidationResult result, IDEExternalAccessManager accessManager,
                                         IDEDataModelNode node);

    public abstract Class<T> getDataModelClass();

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Clearing goes through a property change to null on the holder, so it runs within the
        // current action instead of editing the reference directly.
        if (dataModelReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, dataModelHolder, PROPERTY_DATA_MODEL_REFERENCE, null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        if (dataModelReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                    new NodeKeyUpdateAction<>(dataModelHolder, PROPERTY_DATA_MODEL_REFERENCE, keyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changed, PropertyChangeEvent event) {
        // The holder's validity depends on the model's state, so any change to the referenced node
        // schedules revalidation of the holder.
        if (dataModelReference.pointsToNode(changed)) {
            context.getNodeManager().scheduleValidation(dataModelHolder);
        }
    }

    public void setDataModelNode(IDEContext context, T tableDefinitionNode) {
        dataModelReference.setNewNode(tableDefinitionNode,
                context.getExternalAccessManager().getNodeResolver(), this);
    }

    public T getDataModelNode(NodeResolver nodeResolver) {
        return dataModelReference.getNode(nodeResolver);
    }

    private static class DataModelReferenceOperation<T extends IDEDataModelNode>
            extends AbstractNodeReferencePropertyChangeOperation<DataModelHolder<T>, T> {

        public DataModelReferenceOperation() {
            super(PROPERTY_DATA_MODEL_REFERENCE);
        }

        @Override
        public NodeReference<T> getNodeReference(
                NodeResolver nodeResolver, DataModelHolder<T> holder) {
            // The nested class may read the private field; this relies on the holder's container
            // being the one that owns the reference.
            return holder.getDataModelContainer().dataModelReference;
        }

        @Override
        protected IDENodeListener getListener(DataModelHolder<T> node) {
            return node.getDataModelContainer();
        }
    }
}
