/*
 * Tree-table node wrapping a ResourceNode. The constructor builds child nodes at once, one for
 * each sub-resource reference resolved through the context's node resolver, so the whole subtree
 * exists as soon as the root is created. Row format, symbol and text come from the wrapped
 * resource, and each child keeps the resource that created it, cast to RQLInterfaceNode, as its
 * parent interface.
 */
package com.calnolio.common.ide.sections.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.rest.resources.RQLInterfaceNode;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNode;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

class ResourceTreeNode implements FormatableNode {

    private final IDEContext context;
    private final ResourceNode<?> resourceNode;
    private final RQLInterfaceNode parentInterface;
    private final List<ResourceTreeNode> children = new ArrayList<>();

    ResourceTreeNode(IDEContext context, ResourceNode resourceNode, RQLInterfaceNode parentInterface) {
        this.context = context;
        this.resourceNode = resourceNode;
        this.parentInterface = parentInterface;
        // Runs during construction, so each child's constructor in turn loads its own children,
        // recursing through every level of sub-resources.
        loadChildren();
    }

    public ResourceNode getResourceNode() {
        return resourceNode;
    }

    public RQLInterfaceNode getParentInterface() {
        return parentInterface;
    }

    public int getChildIndex(ResourceTreeNode o) {
        // Uses indexOf, which relies on equals, not overridden here; a node that is not a child
        // gives -1.
        return children.indexOf(o);
    }

    public void addChild(ResourceTreeNode child) {
        children.add(child);
    }

    /**
     * Returns the live list, so changes made by callers change this node's children.
     */
    public List<ResourceTreeNode> getChildren() {
        return children;
    }

    @Override
    public int getRowFormatID() {
        return resourceNode.getRowFormatID();
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return resourceNode.getSymbol();
    }

    @Override
    public String toString() {
        return resourceNode.toString();
    }

    private void loadChildren() {
        for (NodeReferenceComplexProperty property : resourceNode.getSubResourceNodes()) {
            ResourceNode r = (ResourceNode) property.getNode(context.getExternalAccessManager().getNodeResolver());
            // The wrapped resource is cast to RQLInterfaceNode, so any resource that has
            // sub-resources must be one.
            ResourceTreeNode ctn = new ResourceTreeNode(context, r, (RQLInterfaceNode) resourceNode);
            children.add(ctn);
        }
    }

}
