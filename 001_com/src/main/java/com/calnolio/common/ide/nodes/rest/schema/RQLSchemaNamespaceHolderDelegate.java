/*
 * Namespace delegate of a schema node that routes each resource to the namespace it belongs to. A
 * resource belongs to the schema when it is the schema, when a wrapper anywhere in the schema tree
 * points to it, or when such a wrapper points to one of its resource-definition ancestors.
 * Otherwise it belongs to its nearest ancestor that is a NamespaceHolder, and that holder supplies
 * the segment. Only resources that end up with the schema itself are looked up in this delegate's
 * own map.
 */
package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.rest.IDEResourceDefinition;

import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.URIPathSegment;

public class RQLSchemaNamespaceHolderDelegate extends NamespaceHolderDelegate {

    private final RQLSchemaNode schemaNode;

    public RQLSchemaNamespaceHolderDelegate(RQLSchemaNode schemaNode) {
        this.schemaNode = schemaNode;
    }

    public RQLSchemaNamespaceHolderDelegate(RQLSchemaNode schemaNode, ImportHandler importHandler,
                                            Map<String, Data> importedProperties) {
        super(importHandler, importedProperties);
        this.schemaNode = schemaNode;
    }

    @Override
    public URIPathSegment getURIPathSegment(IDEResourceDefinition resource) {

        NamespaceHolder namespace = findNamespaceHolder(resource);
        if (namespace == schemaNode) {
            return super.getURIPathSegment(resource);
        }
        // For resources in a nested namespace, that holder's own getURIPathSegment supplies the
        // segment, so its segment map is used instead of this one.
        return namespace.getURIPathSegment(resource);
    }

    public static boolean hasRQLSchemaReferenceOn(RQLSchemaNode schema, IDENode node) {

        // The schema never counts as referenced by itself, even if a wrapper in its tree points to
        // it.
        if (node == schema) {
            return false;
        }
        // Walks the whole schema tree on every call and stops at the first wrapper that points to
        // the node.
        Iterator<? extends IDENode> treeIterator = IDENode.getTreeIterator(schema);
        while (treeIterator.hasNext()) {
            IDENode element = treeIterator.next();
            if (element instanceof RQLNamespaceResourceWrapper
                    && ((RQLNamespaceResourceWrapper) element).pointsToOriginalNode(node)) {
                return true;
            }
        }
        return false;
    }

    private NamespaceHolder findNamespaceHolder(IDEResourceDefinition element) {

        // A wrapper in the schema pulls the wrapped resource directly into the schema's namespace,
        // whatever holders lie above it.
        if (element == schemaNode || hasRQLSchemaReferenceOn(schemaNode, element)) {
            return schemaNode;
        }

        IDEResourceDefinition parent = (IDEResourceDefinition) schemaNode.getResourceDefinitionParent(element);
        while (parent != null) {
            // At each level the wrapper check comes before the holder check, so a wrapped ancestor
            // assigns the element to the schema even if a nearer holder appears further up.
            if (hasRQLSchemaReferenceOn(schemaNode, parent)) {
                return schemaNode;
            }
            if (parent instanceof NamespaceHolder) {
                return (NamespaceHolder) parent;
            }
            parent = (IDEResourceDefinition) schemaNode.getResourceDefinitionParent(parent);
        }
        // Reached when the parent chain runs out without reaching the schema, a wrapped ancestor
        // or a holder.
        throw new IllegalStateException(String.format(
                "No namespace found for element '%s'! Element must be added to an schema!",
                element.getNodeName()));
    }

}
