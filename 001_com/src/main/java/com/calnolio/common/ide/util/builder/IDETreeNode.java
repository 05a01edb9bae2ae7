/*
 * Describes one node of a tree still being built: a container that yields the node, plus an
 * ordered list of child descriptors. The container either wraps an existing node, which is
 * returned as is, or holds metadata and a prepared configuration. In the second case the node is
 * created through the handler on the first getOrCreateNode call and cached. Builder chooses the
 * container: it uses the existing node if one was given, and otherwise looks up the metadata for
 * the NodeID.
 */
package com.calnolio.common.ide.util.builder;

import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.DataUtils;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDETreeNode {

    @NotNull private final IDETreeNode.NodeContainer<? extends AbstractIDENode> container;
    @NotNull private final List<IDETreeNode> children = new ArrayList<>();

    public <T extends AbstractIDENode> IDETreeNode(@NotNull IDETreeNode.NodeContainer<T> container,
                                                   List<IDETreeNode> children) {
        this.container = container;
        // Copies the given child references into this descriptor's own list, so later changes to
        // the argument list are not seen here.
        this.children.addAll(children);
    }

    public IDETreeNode addChild(IDETreeNode node) {
        children.add(node);
        return this;
    }

    @NotNull
    public List<IDETreeNode> getChildren() {
        // Returns the live list, so changes made through it alter the tree that toTree walks.
        return children;
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public <T extends AbstractIDENode> T getOrCreateNode(DashboardDataKey parentKey, TreeBuilderHandler handler) {

        @NotNull T instance = (T) container.getOrCreateNode(parentKey, handler);
        // This runs on every call, even when the container returns a cached or existing node.
        handler.createdNode(instance);
        return instance;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends AbstractIDENode> T getNode() {
        // Null for a metadata-based descriptor until getOrCreateNode has run.
        return (T) container.getNode();
    }

    public IDENodeMetaInfo getNodeMetaInfo() {
        return container.getNodeMetaInfo();
    }

    private interface NodeContainer<T extends AbstractIDENode> {

        @NotNull T getOrCreateNode(DashboardDataKey parentKey, TreeBuilderHandler handler);
        IDENodeMetaInfo getNodeMetaInfo();
        T getNode();
    }

    public static class Builder<T extends AbstractIDENode> {

        private final List<IDETreeNode> children = new ArrayList<>();
        private NodeID nodeId = null;
        /**
         * Used as the name only for descriptors built from a NodeID; when a node is given, the
         * name is ignored.
         */
        private Identifier name = Identifier.valueOf("Node");
        private T node;

        public Builder(T node) {
            this.node = node;
        }

        public Builder(NodeID nodeId) {
            this.nodeId = nodeId;
        }

        public Builder<T> name(Identifier name) {
            this.name = name;
            return this;
        }

        public Builder<T> name(String name) {
            return name(Identifier.valueOf(name));
        }

        public Builder<T> child(IDETreeNode child) {
            children.add(child);
            return this;
        }

        /**
         * A given node takes precedence, and nodeId and name are then ignored.
         */
        public IDETreeNode build() {
            NodeContainer<T> nodeContainer;
            if (node != null) {
                nodeContainer = new NodeConfigurationContainer<>(node);
            } else {
                IDENodeMetaInfo nodeMetaInfo = IDENodeMetaInfo.getNodeMetaInfo(nodeId);
                NewNodeConfigurationContainer configurationContainer =
                        NewNodeConfigurationContainer.createBuilder(nodeMetaInfo)
                                                     .setUUID(DataUtils.createUUID())
                                                     .setName(name)
                                                     .build();
                return new IDETreeNode(new MetaInfoConfigurationContainer<>(nodeMetaInfo,
                                                                       configurationContainer),
                                       children);
            }
            return new IDETreeNode(nodeContainer, children);
        }
    }

    public static class MetaInfoConfigurationContainer<T extends AbstractIDENode> implements NodeContainer<T> {

        private final NewNodeConfigurationContainer configuration;
        private final IDENodeMetaInfo metaInfo;
        @Nullable private T node;

        private MetaInfoConfigurationContainer(IDENodeMetaInfo metaInfo,
                                               NewNodeConfigurationContainer configuration) {
            this.configuration = configuration;
            this.metaInfo = metaInfo;
        }

        @Override
        @NotNull
        public T getOrCreateNode(DashboardDataKey parentKey, TreeBuilderHandler handler) {
            // The first call decides the node: later calls return the cached instance and ignore
            // parentKey and handler.
            if (node == null) {
                node = handler.createNewNode(parentKey, metaInfo, configuration);
            }
            return node;
        }

        @Nullable
        @Override
        public T getNode() {
            return node;
        }

        @Override
        public IDENodeMetaInfo getNodeMetaInfo() {
            return metaInfo;
        }

    }

    public static class NodeConfigurationContainer<T extends AbstractIDENode> implements NodeContainer<T> {

        private final T node;

        private NodeConfigurationContainer(T node) {
            this.node = node;
        }

        @Override
        @NotNull
        public T getOrCreateNode(DashboardDataKey parentKey, TreeBuilderHandler handler) {
            // The wrapped node already exists, so parentKey and handler are not used.
            return node;
        }

        @Override
        public T getNode() {
            return node;
        }

        @Override
        public IDENodeMetaInfo getNodeMetaInfo() {
            // Looks the metadata up from the wrapped node's meta info ID on every call, rather
            // than storing it.
            return IDENodeMetaInfo.getNodeMetaInfo(node.getNodeMetaInfoID());
        }
    }

}
