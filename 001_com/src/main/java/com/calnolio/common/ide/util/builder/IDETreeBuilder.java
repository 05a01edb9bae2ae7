/*
 * Builds IDE node trees in two phases: the fluent builders first assemble a tree of IDETreeNode
 * descriptors, then toTree turns it into real nodes through a TreeBuilderHandler. Each concrete
 * builder wraps a DelegateTreeBuilder that holds one root descriptor, and get() exposes that root
 * so other builders can nest it: content trees go into packages, and packages go into modules of a
 * checkout. toTree calls initialiseTree first, then creates the root and walks the descriptors
 * depth-first, so every parent exists before its children. findNode only searches descriptors
 * after their nodes exist.
 */
package com.calnolio.common.ide.util.builder;

import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.structure.CheckoutNode;
import com.calnolio.common.ide.nodes.structure.ModuleNode;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.util.TreeTraverser;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Stream;

import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.NotNull;

public interface IDETreeBuilder<P extends AbstractIDENode> {

    /**
     * Asks the handler to create or reuse a node for every descriptor under get() and returns the
     * root node.
     */
    @NotNull
    P toTree(TreeBuilderHandler handler);

    /**
     * Returns the live root descriptor rather than a copy, so nesting it elsewhere shares it and
     * later additions appear in both places.
     */
    @NotNull
    IDETreeNode get();

    @NotNull
    default <T extends AbstractIDENode> T findNode(@NotNull Predicate<IDETreeNode> predicate) {
        // Throws AssertionError when no descriptor matches, whether or not assertions are enabled.
        IDETreeNode node = TreeTraverser.use(IDETreeNode::getChildren)
                .preOrderStream(get())
                .parallel()
                .filter(predicate)
                .findFirst()
                .orElseThrow(AssertionError::new);
        // The cast is unchecked, so asking for the wrong T only fails with a ClassCastException at
        // the caller.
        @SuppressWarnings("unchecked")
        T tNode = (T) node.getNode();
        // A descriptor built from a NodeID has no node until toTree has created it, so call this
        // only after toTree.
        assert tNode != null;
        return tNode;
    }

    @NotNull
    static PackageTreeBuilder packageNode(String name) {
        return new PackageTreeBuilder(name);
    }

    @NotNull
    static ContentTreeBuilder contentNode(NodeID nodeId, String name) {
        // The String name is converted to an Identifier here, because the content descriptor is
        // built with the Identifier overload.
        return new ContentTreeBuilder(nodeId, Identifier.valueOf(name));
    }

    @NotNull
    static CheckoutTreeBuilder checkoutNode(@NotNull TreeBuilderHandler handler,
                                            CheckoutNode rootNode) {
        // The root is an existing CheckoutNode, so toTree returns that same instance instead of
        // creating one; the handler is kept for the no-argument toTree.
        return new CheckoutTreeBuilder(handler, rootNode);
    }


    /**
     * Its root is a new package descriptor, and children are added in call order.
     */
    class PackageTreeBuilder implements IDETreeBuilder<PackageNode> {

        private final DelegateTreeBuilder<PackageNode, AbstractIDENode> delegate;

        PackageTreeBuilder(String name) {
            IDETreeNode pkg = new IDETreeNode.Builder<>(IDENodeMetaInfo.NODE_ID_PACKAGE_NODE)
                                             .name(name)
                                             .build();
            delegate = new DelegateTreeBuilder<>(pkg);
        }

        public PackageTreeBuilder node(NodeID nodeId, String name) {
            // Like the other location checks, this only runs when assertions are enabled.
            assert IDENodeMetaInfo.getNodeMetaInfo(nodeId).getNodeLocation() == NodeLocation.STRUCTURE :
                    "Builder allow only nodes with node location " + NodeLocation.STRUCTURE;
            IDETreeNode pkg = new IDETreeNode.Builder<>(nodeId).name(name).build();
            delegate.add(pkg);
            return this;
        }

        /**
         * Links the other builder's root descriptor itself, so anything added to that builder
         * later is also created under this package.
         */
        public PackageTreeBuilder contentNode(IDETreeBuilder<? extends AbstractIDENode> pkg) {
            IDETreeNode tree = pkg.get();
            assert tree.getNodeMetaInfo().getNodeLocation() == NodeLocation.STRUCTURE :
                    "Builder allow only nodes with node location " + NodeLocation.STRUCTURE;
            delegate.add(tree);
            return this;
        }

        @NotNull
        @Override
        public PackageNode toTree(TreeBuilderHandler handler) {
            return delegate.toTree(handler);
        }

        @NotNull
        @Override
        public IDETreeNode get() {
            return delegate.get();
        }
    }


    class ContentTreeBuilder implements IDETreeBuilder<AbstractIDENode> {

        private final DelegateTreeBuilder<AbstractIDENode, AbstractIDENode> delegate;

        ContentTreeBuilder(NodeID id, Identifier name) {
            IDETreeNode node = new IDETreeNode.Builder<>(id).name(name).build();
            delegate = new DelegateTreeBuilder<>(node);
        }

        public ContentTreeBuilder node(NodeID id, String name) {
            // Only nodes whose metadata location is CONTENT may be added below a content node.
            assert IDENodeMetaInfo.getNodeMetaInfo(id).getNodeLocation() == NodeLocation.CONTENT :
                    "Builder allow only nodes with node location " + NodeLocation.CONTENT;
            IDETreeNode node = new IDETreeNode.Builder<>(id).name(name).build();
            delegate.add(node);
            return this;
        }

        @NotNull
        @Override
        public IDETreeNode get() {
            return delegate.get();
        }

        @NotNull
        @Override
        public AbstractIDENode toTree(TreeBuilderHandler handler) {
            return delegate.toTree(handler);
        }
    }


    class CheckoutTreeBuilder implements IDETreeBuilder<CheckoutNode> {

        private final DelegateTreeBuilder<CheckoutNode, ModuleNode> delegate;
        private final TreeBuilderHandler handler;

        CheckoutTreeBuilder(TreeBuilderHandler handler, CheckoutNode rootNode) {
            this.handler = handler;
            IDETreeNode root = new IDETreeNode.Builder<>(rootNode).build();
            delegate = new DelegateTreeBuilder<>(root);
        }

        @SafeVarargs
        @NotNull
        public final CheckoutTreeBuilder moduleNode(@NotNull String name, @NotNull IDETreeBuilder<? extends PackageNode>... pkg) {
            IDETreeNode compNode = new IDETreeNode.Builder<>(IDENodeMetaInfo.NODE_ID_MODULE_NODE)
                    .name(name)
                    .build();
            for (IDETreeBuilder<? extends PackageNode> aPkg : pkg) {
                IDETreeNode treeNode = aPkg.get();
                compNode.addChild(treeNode);
            }

            // delegate::add resolves to add(IDETreeNode), because a descriptor is not a
            // ModuleNode.
            Stream.of(compNode).forEach(delegate::add);

            return this;
        }

        @NotNull
        public CheckoutTreeBuilder moduleNode(String name) {
            IDETreeNode compNode = new IDETreeNode.Builder<>(IDENodeMetaInfo.NODE_ID_MODULE_NODE)
                    .name(name)
                    .build();
            Stream.of(compNode).forEach(delegate::add);
            return this;
        }

        @NotNull
        public CheckoutNode toTree() {
            // Uses the handler passed at construction.
            return delegate.toTree(handler);
        }

        @NotNull
        @Override
        public CheckoutNode toTree(TreeBuilderHandler handler) {
            return delegate.toTree(handler);
        }

        @NotNull
        @Override
        public IDETreeNode get() {
            return delegate.get();
        }
    }


    /**
     * P is the type of the root node, and C is the type of existing nodes that add(C) accepts.
     */
    class DelegateTreeBuilder<P extends AbstractIDENode, C extends AbstractIDENode> implements IDETreeBuilder<P> {

        @NotNull private final IDETreeNode treeNode;

        private DelegateTreeBuilder(@NotNull IDETreeNode treeNode) {
            this.treeNode = treeNode;
        }

        /**
         * Duplicates are not checked: adding one descriptor twice makes toTree visit it twice, and
         * the second visit reuses the cached node but calls handler.createdNode again.
         */
        protected DelegateTreeBuilder<P, C> add(IDETreeNode child) {
            treeNode.addChild(child);
            return this;
        }

        protected DelegateTreeBuilder<P, C> add(C node) {
            // Wraps an existing node, so toTree returns it unchanged rather than creating a new
            // one.
            return add(new IDETreeNode.Builder<>(node).build());
        }

        @NotNull
        @Override
        @SuppressWarnings("unchecked")
        public P toTree(TreeBuilderHandler handler) {
            // The handler is initialised before any node is requested.
            handler.initialiseTree();
            // The root has no parent, so it is created under the EMPTY key.
            P root = treeNode.getOrCreateNode(SingleDimensionDashboardDataKey.EMPTY, handler);
            addChildNodes(handler, root, treeNode.getChildren());
            return root;
        }

        @NotNull
        @Override
        public IDETreeNode get() {
            return treeNode;
        }

        // Recursively creates each child node below the key of its parent node
        private void addChildNodes(@NotNull TreeBuilderHandler handler,
                                   @NotNull AbstractIDENode parentNode,
                                   @NotNull List<IDETreeNode> nodes) {
            // Null descriptors are skipped; each remaining child is created under the key its
            // parent produces, before its own children are processed.
            nodes.stream()
                    .filter(Objects::nonNull)
                    .forEach(n -> addChildNodes(handler, n.getOrCreateNode(parentNode.createDashboardDataKey(), handler), n.getChildren()));
        }
    }


}
