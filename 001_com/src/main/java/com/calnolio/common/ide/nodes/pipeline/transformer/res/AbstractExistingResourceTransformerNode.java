/*
 * Resource transformer node whose resource URI, unless individual input is on, comes from a field
 * node elsewhere in the project instead of a typed-in URI. It holds a NodeReference to that field,
 * saved under the resourceReference key and restored by UUID on import. At run time the field's
 * current URIPath value, read from the data provider by the reference's dashboard key, becomes the
 * reference URI string. Reference changes pass through a registered property-change operation that
 * moves the node listener from the old field to the new one. Deletion or key changes of the
 * referenced node clear or update the reference as undoable actions, and validation requires a
 * URIPath-typed field when individual input is off.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.uri.URIPath;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * Represents pipeline entries which consume data from an already existing rest-resource.
 *
 */
public abstract class AbstractExistingResourceTransformerNode extends AbstractResourceTransformerNode {

    /**
     * Key used for persistence, for the property-change operation and for the undoable actions
     * that clear the reference.
     */
    public static final String PROPERTY_RESOURCE_REFERENCE = "resourceReference";

    /**
     * Created with this node as owner in both constructors, so it is never null, though it may
     * point to no field.
     */
    private final NodeReference<IDEFieldNode> resourceReference;

    protected AbstractExistingResourceTransformerNode(final IDEContext context,
        final NewNodeConfigurationContainer configContainer,
        final AbstractPipelineEntryNode.OutputType outputType) {
        super(context, configContainer, outputType);
        resourceReference = new NodeReference<>(this);
    }

    @SuppressWarnings({"TypeMayBeWeakened", "MagicConstant"})
    protected AbstractExistingResourceTransformerNode(final ImportHandler importHandler,
        final Map<String, Data> valueMap) {
        super(importHandler, valueMap);
        resourceReference = new NodeReference<>(this);
        // On import the reference is rebuilt from the UUID saved under PROPERTY_RESOURCE_REFERENCE
        // by fillInAdditionalProperties.
        resourceReference.initByUUID(importHandler, valueMap, PROPERTY_RESOURCE_REFERENCE, this);
    }

    public static void initEditControllerProperties() {
        // The parent's operations are registered first and the reference operation is added to
        // them.
        AbstractResourceTransformerNode.initEditControllerProperties();
        IDENodeEditController.ensurePropertyChangeOperation(
            new ResourceReferenceOperation()
        );
    }

    public DashboardDataKey getResourceDashboardDataKey() {
        return resourceReference.createDashboardDataKey();
    }

    @Override
    public void nodeKilled(final IDEContext context, final IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        // Only when the removed node is the referenced field is the reference set to null; the
        // PropertyChangeAction reaches ResourceReferenceOperation.doSetValue, which deregisters
        // this node as listener of the old field.
        if (resourceReference.pointsToNode(killContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                context,
                new PropertyChangeAction(context, this, PROPERTY_RESOURCE_REFERENCE, null)
            );
        }
    }

    @Override
    public void nodeKeyChanged(final IDEContext context, final IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        // The old key is compared because the reference still points to the node under its
        // previous key; NodeKeyUpdateAction then updates this node's reference.
        if (resourceReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                context,
                new NodeKeyUpdateAction(this, targetNode -> resourceReference, keyChangeContext)
            );
        }
    }

    @Override
    public String composeReferenceURIString(final IDEExecutionContext context) {
        // The cast expects the field's value to be a URIPath, the type doValidate requires of the
        // referenced field when individual input is off.
        return ((URIPath)context.getDataProvider().getValue(getResourceDashboardDataKey())).stringValue();
    }

    @Override
    protected void fillInAdditionalProperties(final Map<String, Data> map) {
        super.fillInAdditionalProperties(map);
        // Saved under the same key the import constructor reads.
        resourceReference.fillPropertiesMap(PROPERTY_RESOURCE_REFERENCE, map);
    }

    @Override
    protected void individualInputChanged(final IDEContext context, final Bool oldValue, final Bool newValue) {
        // Nothing happens when the value did not change. Switching individual input on drops a set
        // reference, switching it off resets the typed URI to NIL, so afterwards only one of the
        // two sources is set; each change runs as an undoable action after the current one.
        if (oldValue != newValue) {
            if (newValue.isTrue() && resourceReference.isSet()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context,
                    new PropertyChangeAction(context, this, PROPERTY_RESOURCE_REFERENCE, null)
                );
            } else if (newValue.isFalse()) {
                context.getActionHandler().executeNowUndoAfterCurrentAction(
                    context,
                    new PropertyChangeAction(context, this, PROPERTY_RESOURCE_TRANSFORMER_RESOURCE_URI, Text.NIL)
                );
            }
        }
    }

    @Override
    protected void doValidate(ValidationResult vr, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(vr, externalAccessManager);
        // With individual input off and no usable URIPath field, two errors are added: one asking
        // for the resource and one naming the required field type.
        if (!isIndividualInput() && !hasUriTypedReference(externalAccessManager.getNodeResolver())) {
            vr.error(UIText.DE("Bitte geben Sie die Ressource an!"));
            vr.error((IDEMessage) formatter -> UIText.textDE("Bitte wählen Sie ein Feld vom Typ '%1' " +
                    "für die Referenz!")
                    .param("%1", formatter.formatToName(URIPath.TYPE))
                    .build());
        }
    }

    private boolean hasUriTypedReference(final @NotNull NodeResolver nodeResolver) {
        final IDEFieldNode referencedField = resourceReference.getNode(nodeResolver);
        // True only when the reference is set, the field resolves through the resolver and its
        // user-defined data type equals the one built from URIPath.TYPE.
        return resourceReference.isSet()
            && referencedField != null
            && referencedField.getDataTypeBuilder().getUserDefinedDataType(nodeResolver)
                .equals(UserDefinedDataType.valueOf(URIPath.TYPE));
    }

    private static class ResourceReferenceOperation
        extends AbstractPropertyChangeOperation<AbstractExistingResourceTransformerNode, IDEFieldNode> {

        @Override
        protected boolean doSetValue(final IDEContext context,
                                     final AbstractExistingResourceTransformerNode node,
                                     final IDEFieldNode oldValue,
                                     final IDEFieldNode newValue) {
            // A null old value always counts as a change, so clearing an already empty reference
            // still calls setNewNode and returns true.
            boolean updated = oldValue == null || !oldValue.equals(newValue);
            if (updated) {
                if (oldValue != null) {
                    // The node stops listening to the old field and, after setNewNode, starts
                    // listening to the new one, so it only receives events from the field it
                    // references.
                    oldValue.deregisterIDENodeListener(node);
                }
                node.resourceReference.setNewNode(
                    newValue,
                    context.getExternalAccessManager().getNodeResolver(),
                    node
                );
                if (newValue != null)  {
                    newValue.registerIDENodeListener(node);
                }
            }
            return updated;
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_RESOURCE_REFERENCE;
        }

        @Override
        public IDEFieldNode getValue(final IDEContext context, final AbstractExistingResourceTransformerNode node) {
            // The field is resolved through the current node resolver on each read instead of
            // being cached here.
            return node.resourceReference.getNode(context.getExternalAccessManager().getNodeResolver());
        }
    }
}
