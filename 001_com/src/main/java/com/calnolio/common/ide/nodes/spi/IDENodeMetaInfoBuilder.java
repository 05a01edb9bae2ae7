/*
 * Gathers everything that describes one IDE node type. Required values come through the
 * constructor into final fields. Optional values start with defaults: STRUCTURE location, no
 * default visibility, a shared DefaultNewNodeParameterSupplier, no copying of the parent's
 * children and no allowed children. The with-methods change them and return this, so they can be
 * chained after new. The getters hand back the collected values.
 */
package com.calnolio.common.ide.nodes.spi;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeCreationGroup;
import com.calnolio.common.ide.useractions.nodecreation.DefaultNewNodeParameterSupplier;
import com.calnolio.common.ide.useractions.nodecreation.NewNodeParameterSupplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IDENodeMetaInfoBuilder {
    
    /**
     * One static supplier instance is shared by every builder that never calls
     * withNewNodeParameterSupplier.
     */
    private static final NewNodeParameterSupplier DEFAULT_PARAMETER_SUPPLIER = new DefaultNewNodeParameterSupplier();
    /**
     * Grows with each withAllowedChildren call in call order; duplicates are kept because it is a
     * plain ArrayList.
     */
    private final List<NodeID> allowedChildren = new ArrayList<>();
    
    private final NodeID nodeMetaInfoID;
    private final IDEVersion leastAvailableVersion;
    private final Class<? extends IDENode> nodeClass;
    private final NodeClassType nodeClassType;
    /**
     * Held without type arguments, so the node type a constructor creates is not checked against
     * nodeClass here.
     */
    private final IDENodeDefaultConstructor defaultConstructor;
    private final IDENodeImportConstructor importConstructor;
    private final IDENodePropertyInitializer nodePropertyInitializer;
    private final UIName nodeTypeName;
    private final Symbol defaultSymbol;
    private final RowFormat defaultRowFormat;
    private final NodeCreationGroup nodeCreationGroup;
    
    private NodeLocation nodeLocation = NodeLocation.STRUCTURE;
    /**
     * Null means no default visibility; calling withDefaultVisibility(null) restores that state.
     */
    private Visibility defaultVisibility = null;
    private NewNodeParameterSupplier newNodeParameterSupplier = DEFAULT_PARAMETER_SUPPLIER;
    private boolean copyChildrenOfParent = false;
    
    public IDENodeMetaInfoBuilder(final NodeID nodeMetaInfoID, final IDEVersion leastAvailableVersion,
                                  final Class<? extends IDENode> nodeClass, final NodeClassType nodeClassType,
                                  @NotNull final IDENodeDefaultConstructor defaultConstructor,
                                  @NotNull final IDENodeImportConstructor importConstructor,
                                  @NotNull final IDENodePropertyInitializer nodePropertyInitializer,
                                  final UIName nodeTypeName, final Symbol defaultSymbol, final RowFormat defaultRowFormat,
                                  final NodeCreationGroup nodeCreationGroup) {
        this.nodeMetaInfoID = nodeMetaInfoID;
        this.leastAvailableVersion = leastAvailableVersion;
        this.nodeClass = nodeClass;
        this.nodeClassType = nodeClassType;
        this.defaultConstructor = defaultConstructor;
        this.importConstructor = importConstructor;
        this.nodePropertyInitializer = nodePropertyInitializer;
        this.nodeTypeName = nodeTypeName;
        this.defaultSymbol = defaultSymbol;
        this.defaultRowFormat = defaultRowFormat;
        this.nodeCreationGroup = nodeCreationGroup;
    }
    
    /**
     * This setter and the next three each overwrite a single value, so when one is called
     * repeatedly the last call wins.
     */
    public IDENodeMetaInfoBuilder withNodeLocation(@NotNull final NodeLocation location) {
        this.nodeLocation = location;
        return this;
    }
    
    public IDENodeMetaInfoBuilder withDefaultVisibility(@Nullable final Visibility visibility) {
        this.defaultVisibility = visibility;
        return this;
    }
    
    public IDENodeMetaInfoBuilder withNewNodeParameterSupplier(@NotNull final NewNodeParameterSupplier supplier) {
        this.newNodeParameterSupplier = supplier;
        return this;
    }
    
    public IDENodeMetaInfoBuilder withCopyChildrenOfParent(final boolean copyChildrenOfParent) {
        this.copyChildrenOfParent = copyChildrenOfParent;
        return this;
    }
    
    /**
     * Appends the arguments in the order given; a call with no arguments changes nothing.
     */
    public IDENodeMetaInfoBuilder withAllowedChildren(final NodeID... allowedChildren) {
        Collections.addAll(this.allowedChildren, allowedChildren);
        return this;
    }
    
    /**
     * Appends the collection's elements in iteration order; a null collection makes addAll throw
     * NullPointerException.
     */
    public IDENodeMetaInfoBuilder withAllowedChildren(final Collection<NodeID> allowedChildren) {
        this.allowedChildren.addAll(allowedChildren);
        return this;
    }
    
    public NodeID getNodeMetaInfoID() {
        return nodeMetaInfoID;
    }
    
    public IDEVersion getLeastAvailableVersion() {
        return leastAvailableVersion;
    }
    
    public Class<? extends IDENode> getNodeClass() {
        return nodeClass;
    }
    
    public NodeClassType getNodeClassType() {
        return nodeClassType;
    }
    
    public IDENodeDefaultConstructor getDefaultConstructor() {
        return defaultConstructor;
    }
    
    public IDENodeImportConstructor getImportConstructor() {
        return importConstructor;
    }
    
    public UIName getNodeTypeName() {
        return nodeTypeName;
    }
    
    public Symbol getDefaultSymbol() {
        return defaultSymbol;
    }
    
    public RowFormat getDefaultRowFormat() {
        return defaultRowFormat;
    }
    
    public NodeCreationGroup getNodeCreationGroup() {
        return nodeCreationGroup;
    }
    
    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }
    
    public Visibility getDefaultVisibility() {
        return defaultVisibility;
    }
    
    public NewNodeParameterSupplier getNewNodeParameterSupplier() {
        return newNodeParameterSupplier;
    }
    
    public boolean isCopyChildrenOfParent() {
        return copyChildrenOfParent;
    }
    
    public Collection<NodeID> getAllowedChildren() {
        // Returns the builder's own list, not a copy, so changes made through it alter this
        // builder.
        return allowedChildren;
    }
    
    public IDENodePropertyInitializer getNodePropertyInitializer() {
        return nodePropertyInitializer;
    }
    
}
