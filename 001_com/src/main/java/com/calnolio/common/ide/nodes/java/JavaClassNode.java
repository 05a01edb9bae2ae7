package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.editor.tree.component.builder.StructureNodeEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.externaleditor.FileSyncableIDENode;
import com.calnolio.common.ide.java.completion.element.JavaClassCompletionElement;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.JavaClassNodeConfigurationTab;
import com.calnolio.common.ide.sections.java.SourceCodeTab;
import com.calnolio.common.ide.sections.java.TreeEditorTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.VarChar;
import ln.base_util.IteratorUtil;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node for user defined Java classes.
 */
public class JavaClassNode extends AbstractIDENode
        implements JavaSourceCodeHolder, ActivatableIDENode, JavaClassCompletionElement, IDENodeListener,
        NodeConfigurationHolder<PrimitiveDatatypeUsageConfiguration>, ReferringNode, FileSyncableIDENode,
        TreeItemBuilder {

    public static final String PROPERTY_IS_ABSTRACT = "propertyIsAbstract";
    public static final String PROPERTY_SUPER_CLASS = "propertySuperClass";

    /**
     * Holds the super class by node key; when it resolves to null, the generated class has no
     * extends clause.
     */
    private final NodeReference<JavaClassNode> superClassReference = new NodeReference<>(this);

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * TRUE for newly created nodes; loaded nodes take it from the "activated" entry.
     */
    private Bool activationFlag;
    /**
     * NIL by default, and isAbstract uses isTrue, so NIL counts as not abstract.
     */
    private Bool abstractFlag = Bool.NIL;

    /**
     * Transient and rebuilt in both constructors, so it is never restored from persisted state.
     */
    private transient JavaCodeDelegate<JavaClassNode> codeDelegate;
    private final PrimitiveDatatypeUsageConfiguration datatypeUsageConfiguration;

    /**
     * Generates a new Java class node by using a context and a name creator.
     */
    public JavaClassNode(IDEContext context, NewNodeConfigurationContainer configurationContainer) {
        super(context, configurationContainer);
        this.activationFlag = Bool.TRUE;
        // The collector factory lets the delegate build a NodeSourceCodeCollector bound to this
        // node.
        this.codeDelegate = new JavaCodeDelegate<>(this, NodeSourceCodeCollector::new);
        this.datatypeUsageConfiguration = new PrimitiveDatatypeUsageConfiguration(this);
    }

    /**
     * Loads a Java class node from a property map.
     */
    public JavaClassNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        abstractFlag = PropertyData.get(Bool.TYPE, propertyMap, PROPERTY_IS_ABSTRACT);
        superClassReference.initByUUID(importHandler, propertyMap, PROPERTY_SUPER_CLASS, this);
        // Unlike the abstract flag, a missing "activated" entry gets no default; the absent key is
        // handed to throwMissingValueException.
        activationFlag = (Bool) propertyMap.computeIfAbsent("activated", PropertyMapDataUtil::throwMissingValueException);
        // The import handler is passed so the delegate can restore its own state while the node is
        // loaded.
        this.codeDelegate = new JavaCodeDelegate<>(this, NodeSourceCodeCollector::new, importHandler);
        this.datatypeUsageConfiguration = new PrimitiveDatatypeUsageConfiguration(this, propertyMap);
    }

    /**
     * Registers the necessary operations to the edit controller.
     */
    public static void initEditControllerProperties() {
        IDENodeEditController
                .registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE, JavaClassNodeConfigurationTab.TAB_META_INFO, TreeEditorTab.TAB_META_INFO,
                        SourceCodeTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        JavaSourceCodeHolder.registerPropertyChangeOperations();

        // Registers the two node-specific operations, for the abstract flag and for the super
        // class.
        IDENodeEditController.registerPropertyChangeOperation(new AbstractFlagPropertyOperation(), new SuperClassPropertyOperation());
        PrimitiveDatatypeUsageConfiguration.registerPropertyChangeOperation();
    }

    @Override
    public @NotNull NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
        NodeTreeItem item = new NodeTreeItem(context, node);
        // Uses the default structure editor for this node's tree item.
        item.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);
        return item;
    }

    @Override
    public @NotNull PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public boolean useData() {
        return datatypeUsageConfiguration.useData();
    }

    @Override
    public PrimitiveDatatypeUsageConfiguration getNodeConfiguration() {
        return datatypeUsageConfiguration;
    }

    /**
     * Additionally, informs the code delegate about the changed property.
     */
    @Override
    public void firePropertyChangeEvent(IDEContext context, String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChangeEvent(context, propertyName, oldValue, newValue);
        // Listeners are notified first, then the delegate decides whether the changed property
        // affects the generated code.
        codeDelegate.propertyChanged(context, propertyName);
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
        return PasteReferenceAction.NodeAccessType.TASK_REFERRING_ABILITY;
    }

    @Override
    public String createJavaCodeForExport(NodeResolver resolver) {
        return codeDelegate.generateSourceCodeForExport(resolver);
    }

    @Override
    public VarChar getSourceCode(NodeResolver resolver) {
        return codeDelegate.getSourceCode(resolver);
    }

    @Override
    public @NotNull List<CompilerMessage> getCompilerMessages() {
        return codeDelegate.getCompilerMessages();
    }

    @Override
    public String getQualifiedClassName() {
        // For example, package "a.b" and node name "Foo" give "a.b.Foo"; with an empty package the
        // result begins with a dot, which is why NodeSourceCodeCollector falls back to the plain
        // name for such a super class.
        return getPackageName() + "." + getNodeName().stringValue();
    }

    @Override
    public void invalidateGeneratedCode(IDEContext context) {
        codeDelegate.invalidateGeneratedCode(context);
    }

    @Override
    public void setCompilationResult(
            @NotNull NotificationHelper notificationHelper,
            @NotNull NodeResolver resolver,
            @NotNull CompilationResult result) {
        codeDelegate.setCompilationResult(notificationHelper, resolver, result);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_CLASS_NODE;
    }

    @Override
    public @NotNull NodeClassType getNodeClassType() {
        return NodeClassType.JAVA;
    }

    @Override
    public boolean isContextAvailableAsMember() {
        return false;
    }

    /**
     * Additionally, invalidates the {@link JavaEnvironment}.
     */
    @Override
    public void setActivationFlag(IDEContext context, Bool activationFlag) {
        // Bool equality guard, so setting the same value again does not invalidate the Java
        // environment.
        if (!this.activationFlag.equals(activationFlag)) {
            this.activationFlag = activationFlag;
            getProjectNode().getJavaEnvironment().invalidate();
        }
    }

    @Override
    public Bool getActivationFlag() {
        return activationFlag;
    }

    /**
     * Additionally, invalidates the {@link JavaEnvironment}.
     */
    @Override
    public void implicitActivationStateChanged(IDEContext context) {
        // The effective activation state follows the parent only while the explicit flag is set,
        // and only then is the environment invalidated.
        if (getActivationFlag().booleanValue()) {
            getProjectNode().getJavaEnvironment().invalidate();
        }
        // The interface default runs in every case, after any invalidation above.
        JavaSourceCodeHolder.super.implicitActivationStateChanged(context);
    }

    @Override
    public String getDescriptionString() {
        return getDescription().getText();
    }

    /**
     * Returns the super class node, if any.
     */
    public @Nullable JavaClassNode getSuperClassNode(NodeResolver nodeResolver) {
        return superClassReference.getNode(nodeResolver);
    }

    /**
     * Returns whether the class is declared as abstract.
     */
    public boolean isAbstract() {
        return abstractFlag.isTrue();
    }

    @Override
    protected void doKill(IDEContext context) {
        codeDelegate.kill(context);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return NodeClassSet.of(JavaClassNode.class);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        // Only a kill of the node this reference points to matters. The property is reset to null
        // inside the current action so the reset is undone together with the kill.
        if (superClassReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_SUPER_CLASS,
                    null);
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        if (superClassReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            // The stored key is rewritten by a NodeKeyUpdateAction that runs right away and is
            // undone after the current action.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction(this, PROPERTY_SUPER_CLASS, nodeKeyChangeContext));
        }
    }

    /**
     * Empty implementation to satisfy interface.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent evt) {
        // nothing to be done
    }

    /**
     * Additionally, notifies listeners about the changed qualified class name.
     */
    @Override
    public void packageChanged(IDEContext context) {
        JavaSourceCodeHolder.super.packageChanged(context);
        // Calls the superclass method directly, bypassing this class's override, so the code
        // delegate is not told about this derived property; the new value sent is the package name
        // alone.
        super.firePropertyChangeEvent(context, "propertyQualifiedClassName", null, getPackageName());
    }

    @Override
    public void finalizeCreation(IDEContext context) {
        super.finalizeCreation(context);
        // Runs after the superclass finalisation so the delegate sees the node in its final place;
        // nodePasted does the same after a paste.
        codeDelegate.ownerMoved(context);
    }

    @Override
    public boolean isAutoGeneratedMethod(NodeResolver nodeResolver, String methodSignatureInclReturnType,
            List<String> getterSetterMethods) {
        return codeDelegate.isAutoGeneratedMethod(nodeResolver, methodSignatureInclReturnType, getterSetterMethods);
    }

    @Override
    public boolean isAutoGeneratedMember(String memberName, String returnTypeString, NodeResolver nodeResolver) {
        return codeDelegate.isAutoGeneratedMember(memberName, returnTypeString, nodeResolver);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        superClassReference.fillPropertiesMap(PROPERTY_SUPER_CLASS, propertyMap);
        // Written under "activated", the key the loading constructor requires.
        propertyMap.put("activated", activationFlag);
        propertyMap.put(PROPERTY_IS_ABSTRACT, abstractFlag);
        datatypeUsageConfiguration.fillPropertyMap(propertyMap);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // Validation here is limited to the outcome of the last compilation as held by the
        // delegate.
        codeDelegate.validateCompilation(validationResult);
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
        codeDelegate.ownerMoved(context);
    }

    /**
     * Supplies the class-specific parts of the generated source to the shared collector, reading
     * fields of the owning node directly.
     */
    private static class NodeSourceCodeCollector extends SourceCodeCollector<JavaClassNode> {

        public NodeSourceCodeCollector(JavaClassNode classNode) {
            super(classNode);
        }

        @Override
        protected @NotNull String getClassName(boolean qualified) {
            // Ignores the qualified flag and always returns the bare node name.
            return classNode.getNodeName().stringValue();
        }

        @Override
        protected boolean isAbstractClass() {
            return classNode.abstractFlag.isTrue();
        }

        @Override
        protected @Nullable String getSuperClassName(NodeResolver nodeResolver) {
            // A missing or unresolved super class yields null.
            JavaClassNode superClass = classNode.superClassReference.getNode(nodeResolver);
            // A missing or unresolved super class yields null, meaning no extends clause. A super
            // class of the default package has no package to qualify its name with.
            return superClass == null ? null
                    : superClass.getPackageName().isEmpty() ? superClass.getName().stringValue()
                    : superClass.getQualifiedClassName();
        }

        @Override
        protected @NotNull List<String> getAutomaticImports(NodeResolver nodeResolver) {
            // Nodes set to use data get the DATA import list; all others get the DEFAULT list.
            return classNode.useData() ? JavaImport.DATA.getImportList() : JavaImport.DEFAULT.getImportList();
        }
    }

    /**
     * Edits the abstract flag; the change affects both the generated class and the abstract
     * methods below it.
     */
    private static class AbstractFlagPropertyOperation extends AbstractPropertyChangeOperation<JavaClassNode, Bool> {

        @Override
        public String getPropertyName() {
            return PROPERTY_IS_ABSTRACT;
        }

        @Override
        public Bool getValue(IDEContext context, JavaClassNode classNode) {
            return classNode.abstractFlag;
        }

        @Override
        protected boolean doSetValue(IDEContext context, JavaClassNode classNode, Bool oldValue, Bool newValue) {
            classNode.abstractFlag = newValue;
            // The flag is stored and the generated code invalidated before methods are
            // rescheduled, so their validation runs against the new value.
            classNode.invalidateGeneratedCode(context);

            // Walks the whole subtree of the class, keeping only JavaMethodNode instances whose
            // isAbstract is true, and queues each one for validation.
            Iterator<JavaMethodNode> methodNodeIt = IteratorUtil.getFilterIterator(new IteratorUtil.ClassFilterIterator<>(IDENode.getTreeIterator(classNode),
                    JavaMethodNode.class), JavaMethodNode::isAbstract);
            methodNodeIt.forEachRemaining(methodNode -> context.getNodeManager().scheduleValidation(methodNode));

            // Reports a change only when the values differ, yet the invalidation and rescheduling
            // above run even for an unchanged value.
            return !oldValue.equals(newValue);
        }

    }

    private static class SuperClassPropertyOperation
            extends AbstractNodeReferencePropertyChangeOperation<JavaClassNode, JavaClassNode> {

        public SuperClassPropertyOperation() {
            super(PROPERTY_SUPER_CLASS);
        }

        @Override
        protected boolean doSetValue(IDEContext context, JavaClassNode classNode, JavaClassNode oldValue,
                JavaClassNode newValue) {
            // The base operation updates the reference. The generated code is invalidated
            // afterwards whether or not the reference changed, and the base result is passed on.
            boolean changed = super.doSetValue(context, classNode, oldValue, newValue);
            classNode.invalidateGeneratedCode(context);
            return changed;
        }

        @Override
        public NodeReference<JavaClassNode> getNodeReference(NodeResolver resolver, JavaClassNode node) {
            // Exposes the node's own reference so the base operation reads and writes it in place.
            return node.superClassReference;
        }

    }
}
