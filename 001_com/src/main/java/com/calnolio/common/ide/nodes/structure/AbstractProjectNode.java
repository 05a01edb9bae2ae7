/*
 * Provides the common base for project root nodes. It stores the project's package prefix, a node
 * resolver slot and a sub-tree validation state that can be paused. The prefix is read from import
 * data by one constructor and written back on export under the same property key. Changing the
 * prefix walks the node tree and notifies package-dependent nodes. The validation state mirrors
 * the superclass's state while bound. Pause and resume calls must come in matching numbers, and
 * rebinding after the last resume is deferred to the Swing event thread.
 */
package com.calnolio.common.ide.nodes.structure;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.PackageDependentIDENode;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collection;
import java.util.Map;

import ln.base_binding.object.ObservableObject;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.text.IdentifierPath;
import ln.base_util.IteratorUtil;

abstract class AbstractProjectNode extends AbstractIDENode implements IDERootNode {

    /**
     * Starts as NIL, so a node created from a configuration container has no prefix until
     * setPackagePrefix is called.
     */
    private IdentifierPath packagePrefix = IdentifierPath.NIL;
    /**
     * The initializer calls super.getSubTreeValidationState() explicitly because this class
     * overrides that getter to return this very field, which is still null while the initializer
     * runs.
     */
    private TreeValidationState subTreeValidationState =
            new PausableValidationState(super.getSubTreeValidationState());
    /**
     * Marked transient, so Java serialization skips it; it is also not exported, and it stays null
     * until setNodeResolver is called.
     */
    private transient NodeResolver nodeResolver;

    protected AbstractProjectNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
    }

    protected AbstractProjectNode(ImportHandler importHandler, Map<String, Data> importElements) {
        super(importHandler, importElements);

        // Reads the same key that fillInAdditionalProperties writes, so an exported prefix is
        // restored on import.
        this.packagePrefix = loadProperty(IdentifierPath.TYPE, importElements,
                ProjectNode.PROPERTY_PROJECT_PACKAGE_PREFIX);
    }
    
    public static void initEditControllerProperties() {
        // Registers the project's package-prefix and language-level change operations with the
        // edit controller.
        ProjectNode.registerPropertyChangeOperation();
    }

    @Override
    public IDERootNode getRootNode() {
        return this;
    }

    @Override
    public abstract Collection<UUID> getModuleUUIDs();
    
    @Override
    public abstract ModuleNode getModule(UUID moduleID);
    
    @Override
    public NodeResolver getNodeResolver() {
        return nodeResolver;
    }

    @Override
    public void setNodeResolver(NodeResolver nodeResolver) {
        this.nodeResolver = nodeResolver;
    }

    @Override
    public DynamicIDEJavaEnvironment getJavaEnvironment() {
        throw new UnsupportedOperationException("");
    }

    /*** for PackageHolder interface implementation ***/

    @Override
    public IdentifierPath getLocalPackagePath() {
        return packagePrefix;
    }

    @Override
    public void setPackagePrefix(IDEContext context, IdentifierPath newPrefix) {
        this.packagePrefix = newPrefix;
        // The prefix is assigned before notifying, so nodes reacting in packageChanged already see
        // the new value; only tree nodes implementing PackageDependentIDENode are cast and
        // notified.
        IteratorUtil.getTypeFilterIterator(IDENode.getTreeIterator(this),
            node -> node instanceof PackageDependentIDENode
                ? (PackageDependentIDENode) node : null)
            .forEachRemaining(node -> node.packageChanged(context));
    }
    
    @Override
    public TreeValidationState getSubTreeValidationState() {
        return subTreeValidationState;
    }
    
    /*** for AbstractIDENode overrides ***/

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> exportElements) {
        exportElements.put(ProjectNode.PROPERTY_PROJECT_PACKAGE_PREFIX, packagePrefix);
    }
    
    /**
     * Sub-tree validation state that follows the given source state and can be
     * detached from it temporarily; rebinding happens later on the Swing event thread.
     */
    private static class PausableValidationState extends SimpleObjectProperty<IDENodeValidationState>
            implements TreeValidationState {

        private final ObservableObject<IDENodeValidationState> source;
        private int pauseCount;

        PausableValidationState(ObservableObject<IDENodeValidationState> source) {
            // The initial value is VALIDATING, and the property is then bound to follow the
            // source.
            super(IDENodeValidationState.VALIDATING);
            this.source = source;
            this.bindTo(source);
        }

        @Override
        public void pauseEvents() {
            // Only the first pause (count 0 to 1) unbinds; a nested second pause just raises the
            // count to 2.
            if (pauseCount++ == 0 && isBound()) {
                unbind();
            }
        }

        @Override
        public void resumeEvents() {
            // Only the resume that brings the count back to 0 schedules rebinding. The count is
            // checked again inside the task because a pause arriving before the event thread runs
            // it would set the count to 1, and the rebind must then be skipped.
            if (--pauseCount == 0) {
                LNSwingUtilities.invokeLater(() -> {
                    if (pauseCount == 0) {
                        this.bindTo(source);
                    }
                });
            }
        }
    }
}
