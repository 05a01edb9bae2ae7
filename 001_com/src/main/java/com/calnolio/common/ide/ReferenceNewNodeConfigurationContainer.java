/*
 * Node-creation configuration that also records an existing node to reference. Its builder sets
 * that node and by default copies the node's name as the new node's name. It also derives the UUID
 * key from the referenced node's encoded UUID, and it rejects a missing reference unless it was
 * created as optional. Once the new node exists, nodeCreated writes the reference into the
 * property named by referenceKey. It does this through a PropertyChangeAction handed to the action
 * handler.
 */
package com.calnolio.common.ide;

import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.text.Identifier;

public class ReferenceNewNodeConfigurationContainer extends NewNodeConfigurationContainer {
    /**
     * Name of the property on the new node that receives the reference; when it is null no
     * property is written.
     */
    private final String referenceKey;
    /**
     * Set only through the builder, and it stays null when no reference was chosen.
     */
    private IDENode referencedNode = null;

    private ReferenceNewNodeConfigurationContainer(IDENodeMetaInfo metaInfo, String referenceKey) {
        super(metaInfo);

        this.referenceKey = referenceKey;
    }

    @SuppressWarnings("WeakerAccess")
    public static Builder< ReferenceNewNodeConfigurationContainer > createReferenceBuilder(
            IDENodeMetaInfo metaInfo, String referenceKey) {

        // The reference is mandatory by default.
        return createReferenceBuilder(metaInfo, referenceKey, false);
    }

    @SuppressWarnings("SameParameterValue")
    public static Builder< ReferenceNewNodeConfigurationContainer > createReferenceBuilder(
            IDENodeMetaInfo metaInfo, String referenceKey, boolean createReferenceOptional) {

        return new Builder<>(new ReferenceNewNodeConfigurationContainer(metaInfo, referenceKey), createReferenceOptional);
    }

    @Override
    public void nodeCreated(IDEContext context, AbstractIDENode newNode) {
        super.nodeCreated(context, newNode);

        // Both values are needed: without a key there is no property to write, and without a node
        // there is nothing to point to, which can happen with an optional builder.
        if (referenceKey != null && referencedNode != null) {
            //set the reference property of the new node
            PropertyChangeAction pca = new PropertyChangeAction(context, newNode, referenceKey, referencedNode);
            context.getActionHandler().executeAfterUndoBeforeCurrentAction(context, pca);
        }
    }

    @SuppressWarnings({ "UnusedDeclaration", "unused" })
    public static class Builder< T extends ReferenceNewNodeConfigurationContainer > extends NewNodeConfigurationContainer.Builder< ReferenceNewNodeConfigurationContainer > {
        // Typed as the subclass because the parent builder's field is typed as the base container,
        // which cannot reach referencedNode.
        private final ReferenceNewNodeConfigurationContainer container;
        private final boolean allowNoReference;

        private Builder(ReferenceNewNodeConfigurationContainer container, boolean allowNoReference) {
            super(container);

            this.container = container;
            this.allowNoReference = allowNoReference;
        }

        public void setReferencedNode(AbstractIDENode referencedNode) {
            container.referencedNode = referencedNode;
            // With an optional reference the name is left to the caller. Otherwise it mirrors the
            // referenced node, and clearing the reference sets a NIL name, which check then
            // rejects.
            if (!allowNoReference)
                setName(referencedNode != null ? referencedNode.getNodeName() : Identifier.NIL);

            // A key set here is kept, because build derives a key from the name and parent only
            // when none is set. Clearing the reference leaves any earlier key in place.
            if (referencedNode != null)
                container.setUUIDKey(referencedNode.getUUID().encode());
        }

        @Override
        public String check() {
            // The reference test runs before the base name test, so a missing element is reported
            // first.
            if (container.referencedNode == null && !allowNoReference) {
                return DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Bitte geben Sie ein Element an!"));
            }

            return super.check();
        }
    }
}
