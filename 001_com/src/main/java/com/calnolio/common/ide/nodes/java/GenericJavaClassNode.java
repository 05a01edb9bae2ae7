/*
 * Keeps the hand-written source of one Java class as a node, holding the text and its latest
 * compiler messages in a single RQLSourceCodeHolder. A loaded node restores the text from its
 * property map, a newly created node gets a skeleton class once creation is finalised, and
 * fillInAdditionalProperties writes the text back under the same key. For compilation it yields
 * one compilation unit named by the node's package path plus its name. Compiler results flow back
 * into the holder, after which listeners receive a property change carrying the current messages
 * and the node is queued for validation.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.rest.util.RQLSourceCodeHolder;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.GenericJavaClassSourceCodeTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import calnolio.api.rest.contract.ResourceDefinitionRoot;

import org.jetbrains.annotations.NotNull;

/**
 * A node to edit and use the source code of a generic Java class.
 */
public class GenericJavaClassNode extends AbstractIDENode implements FileSyncableIDENode, RQLSourceCodeNode {

    /**
     * Key shared by persistence (initBy and fillPropertyMap) and by the property change operation
     * registered in initEditControllerProperties, so all three read and write the same value.
     */
    public static final String PROPERTY_SOURCE_CODE = "genericClassSourceCode";

    /**
     * Owns the source text and the compiler messages; every source and message accessor of this
     * node delegates here.
     */
    private final RQLSourceCodeHolder sourceCodeHolder = new RQLSourceCodeHolder();

    /**
     * Creates a new generic Java class node.
     */
    public GenericJavaClassNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        super(context, configurationContainer);
    }

    /**
     * Loads a generic Java class node from a property map.
     */
    public GenericJavaClassNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        // Only the loading constructor reads stored source; the creating constructor leaves the
        // text to finalizeCreation.
        sourceCodeHolder.initBy(propertyMap, PROPERTY_SOURCE_CODE);
    }

    @Override
    public void finalizeCreation(IDEContext context) {
        super.finalizeCreation(context);
        // The package comes from the path to root of the parent. For example, a parent path giving
        // "a.b" and a node named "Foo" yields "package a.b;", a blank line and an empty "public
        // class Foo" body.
        sourceCodeHolder.setSourceCode(VarChar.valueOf(
                "package " + InternalIDEUtil.buildAbsolutePackagePathFor(InternalIDEUtil.calcPathToRoot(getParent())).stringValue() + ";"
                        + "\n"
                        + "\npublic class " + getName().stringValue() + " {"
                        + "\n"
                        + "\n}"));
    }

    @Override
    protected void doKill(IDEContext context) {
        /* No internal kill operation required */
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        sourceCodeHolder.fillPropertyMap(propertyMap, PROPERTY_SOURCE_CODE);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        sourceCodeHolder.validate(validationResult);
        // A class that no node currently uses still validates, but it gets a warning that it is
        // used in no namespace.
        if (this.getCurrentUsages().isEmpty()) {
            validationResult.warning(UIText.DE("Die generische Klasse wird in keinem Namensraum verwendet."));
        }
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_GENERIC_JAVA_CLASS_NODE;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType() {
        return NodeClassType.GENERIC_JAVA_CLASS;
    }

    @Override
    public List<CompilationUnit> createCompilationUnits(ResourceDefinitionRoot resourceDefinitionRoot) {
        String qualifiedClassName = getQualifiedClassName();
        // The resource definition root is not consulted; the single unit is keyed by the same
        // qualified name used when compiler messages are matched.
        return Collections.singletonList(sourceCodeHolder.createCompilationUnit(qualifiedClassName));
    }

    @Override
    public void clearCompilerMessages(JavaSourceCodeHolder.NotificationHelper notificationHelper) {
        // Messages are cleared before the event so that listeners receive the now empty list as
        // the new value; the old value is passed as null.
        sourceCodeHolder.clearCompilerMessages();
        notificationHelper.firePropertyChangeEvent(this, "transientPropertySourceCodeCompilerMessages", null,
                sourceCodeHolder.getCompilerMessages());
        notificationHelper.scheduleValidation(this);
    }

    @Override
    public void updateCompilerMessages(CompilationResult compilationResult, JavaSourceCodeHolder.NotificationHelper notificationHelper) {
        String qualifiedClassName = getQualifiedClassName();
        // The holder picks the messages belonging to this class out of the whole result by its
        // qualified name.
        sourceCodeHolder.updateCompilerMessages(compilationResult, qualifiedClassName);
        notificationHelper.firePropertyChangeEvent(this, "transientPropertySourceCodeCompilerMessages", null,
                sourceCodeHolder.getCompilerMessages());
        notificationHelper.scheduleValidation(this);
    }

    private String getQualifiedClassName() {
        // Built from this node's own path to root, e.g. package path "a.b" and name "Foo" give
        // "a.b.Foo".
        return InternalIDEUtil.buildAbsolutePackagePathFor(InternalIDEUtil.calcPathToRoot(this)).stringValue() + "." + getName().stringValue();
    }

    public VarChar getSourceCode() {
        return sourceCodeHolder.getSourceCode();
    }

    public void setSourceCode(VarChar sourceCode) {
        sourceCodeHolder.setSourceCode(sourceCode);
    }

    /**
     * Registers the necessary operations to the edit controller.
     */
    public static void initEditControllerProperties() {
        // The shared source-code operations are registered before the operation for this node's
        // own source property.
        RQLSourceCodeNode.registerPropertyChangeOperation();
        IDENodeEditController
                .registerPropertyChangeOperation(
                        new DefaultPropertyChangeOperation<>(GenericJavaClassNode.PROPERTY_SOURCE_CODE, GenericJavaClassNode::getSourceCode, GenericJavaClassNode::setSourceCode));
        IDENodeEditController
                .registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_GENERIC_JAVA_CLASS_NODE, GenericJavaClassSourceCodeTab.TAB_META_INFO,
                        IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public Collection<RQLSourceCodeNode> getDescendingNodes(NodeResolver nodeResolver) {
        // A generic class has no descending source-code nodes.
        return Collections.emptyList();
    }

    @Override
    public List<NodeReferenceComplexProperty<GenericJavaClassNode>> getJavaClassNodes() {
        // It references no other Java class nodes.
        return Collections.emptyList();
    }

    @Override
    public List<CompilerMessage> getCompilerMessages() {
        // Served from the holder, so the list reflects the last clear or update call.
        return sourceCodeHolder.getCompilerMessages();
    }
}
