/*
 * Imports other IDE nodes by reference rather than by typed name. Each row of referenceProperties
 * is a NodeReferenceComplexProperty pointing to a package, Java class or data structure node, and
 * it is stored as a map under PROPERTY_IMPORT_LIST. When source code is filled, each reference is
 * resolved through the NodeResolver and turned into an import identifier by getImportIdentifier,
 * so the output follows the target's current location. As an IDENodeListener, the node removes
 * rows of a deleted target through an action, rewrites rows on a key change, and invalidates the
 * owner's generated code when a qualified class name changes. ReferenceListChangeOperation exposes
 * the live list for editing.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.editor.tree.component.builder.JavaImportStatementsEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaViewerEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.PropertyTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datastructure.IDEDataStructureNode;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.PackageNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_util.Predicates;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaImportPerReferenceNode extends AbstractJavaNode
        implements IDENodeListener, SourceCodeFillable, TreeItemBuilder {

    public static final String PROPERTY_IMPORT_LIST = "importNodePackageNameList";

    private final List<NodeReferenceComplexProperty> referenceProperties = new ArrayList<>();

    public JavaImportPerReferenceNode(IDEContext ideContext, NewNodeConfigurationContainer creationConfig) {
        super(ideContext, creationConfig);
    }

    public JavaImportPerReferenceNode(ImportHandler handler, Map<String, Data> mapValues) {
        super(handler, mapValues);

        // Each element of the stored list must be a ReadableDataMap. A reference property owned by
        // this node is rebuilt from it with the same import handler.
        ReadableDataList importListData = (ReadableDataList) mapValues.get(PROPERTY_IMPORT_LIST);
        Iterator<?> iterator = importListData.iterator();
        while (iterator.hasNext()) {
            ReadableDataMap complexRepresentation = (ReadableDataMap) iterator.next();
            referenceProperties.add(new NodeReferenceComplexProperty(handler, this, complexRepresentation));
        }
    }

    /**
     * Registers the inherited edit properties first, then the reference list property, its list
     * change operation and the tabs for this node type.
     */
    public static void initEditControllerProperties() {
        AbstractJavaNode.initEditControllerProperties();
        IDENodeEditController.registerProperty(new SimpleProperty(PROPERTY_IMPORT_LIST));
        IDENodeEditController.registerPropertyChangeOperation(new ReferenceListChangeOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_REFERENCE_IMPORT_NODE, 
                JavaSourceCodeContentNodeTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_REFERENCE_IMPORT_NODE;
    }

    @NotNull
    @Override
    public JavaSourceCodeContentNode.ContentType getContentType() {
        return JavaSourceCodeContentNode.ContentType.IMPORT;
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller sourceCodeFiller, NodeResolver nodeResolver) {
        readStartPosition(sourceCodeFiller);
        // Targets are resolved only now, at write time, so a moved or renamed target yields its
        // current path. The always-true filter lets every identifier through.
        ImportWriter.writeImports(sourceCodeFiller, referenceProperties,
                property -> resolveImportIdentifier(nodeResolver, property), Predicates.alwaysTrue());
        readEndPosition(sourceCodeFiller);
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller sourceCodeFiller, NodeResolver nodeResolver, List<String> filteredPackages) {
        readStartPosition(sourceCodeFiller);
        // Same as above, but an identifier contained in filteredPackages fails the negated
        // membership filter.
        ImportWriter.writeImports(sourceCodeFiller, referenceProperties,
                property -> resolveImportIdentifier(nodeResolver, property),
                Predicates.in(filteredPackages).negate());
        readEndPosition(sourceCodeFiller);
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return Collections.unmodifiableList(Collections.singletonList(JavaRowBuilder.IMPORT_REFERENCE_LIST));
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext ideContext, IDETreeItem parentItem, @NotNull AbstractIDENode parentNode) {
        // Mirrors JavaImportNode: the node item edits import statements, and the child item shows
        // the reference list as source content in the Java viewer.
        NodeTreeItem item = new NodeTreeItem(ideContext, parentNode);
        item.setComponentBuilder(JavaImportStatementsEditorBuilder.DEFAULT);
        // add reference property to ide tree
        IDETreeItem childProperty = new PropertyTreeItem(
                SourceCodeDependency.fromProperty(PROPERTY_IMPORT_LIST, JavaPartType.CONTENT));
        childProperty.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
        item.getChildren().add(childProperty);
        return item;
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext nodeKillContext) {
        // Rows pointing at the deleted node's key are gathered into one compound action instead of
        // being removed inside the loop. This way referenceProperties is not modified while it is
        // being iterated, and all removals form one action.
        CompoundAction removeAction = new CompoundAction();
        for (NodeReferenceComplexProperty referenceProperty : referenceProperties) {
            if (referenceProperty.pointsToNode(nodeKillContext.getDashboardDataKey())) {
                // add delete operation to a composite action
                removeAction.addAction(new RemoveComplexListRowAction<>(this, PROPERTY_IMPORT_LIST, referenceProperty));
            }
        }
        // only execute if there actually is an action to execute.
        if (!removeAction.isEmpty()) {
            ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, removeAction, true);
        }
    }

    private String resolveImportIdentifier(NodeResolver nodeResolver,
                                           NodeReferenceComplexProperty complexProperty) {
        return getImportIdentifier(complexProperty.getNode(nodeResolver));
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext nodeKeyChangeContext) {
        // Each row gets the key-change context to update itself. modifyComplexList builds the
        // resulting list action, which runs only when it is not empty.
        ChangeComplexListRowAction.modifyComplexList(this, PROPERTY_IMPORT_LIST, referenceProperties,
                        referenceProperty -> referenceProperty.nodeKeyChanged(nodeKeyChangeContext))
                .executeIfNotEmpty(ideContext);
    }

    @Override
    public void nodeChanged(IDEContext ideContext, @NotNull IDENode originNode, PropertyChangeEvent changeEvent) {
        if (changeEvent.getPropertyName().equals("propertyQualifiedClassName")) {
            // a changed qualified class name changes the generated imports,
            // so the source code owner has to regenerate its source code
            getSourceCodeOwner().invalidateGeneratedCode(ideContext);
        }

        // On "importRemoved" the node fires its list property again, with null as the old value
        // and the live list as the new one, so its listeners see the list as changed.
        if (changeEvent.getPropertyName().equals("importRemoved")) {
            firePropertyChangeEvent(ideContext, PROPERTY_IMPORT_LIST, null, getReferenceProperties());
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // These three classes match the cases of getImportIdentifier: a JavaClassNode becomes a
        // single-type import, and the other two kinds become a package wildcard.
        return NodeClassSet.of(PackageNode.class, JavaClassNode.class, IDEDataStructureNode.class);
    }

    public static String getImportIdentifier(IDENode importTarget) {
        // The package path is built from the target's path to the root. If that path is "a.b", a
        // class node gives "a.b." plus its node name converted to a Java identifier. Any other
        // target gives "a.b.*".
        String packagePath = InternalIDEUtil.buildAbsolutePackagePathFor(InternalIDEUtil.calcPathToRoot(importTarget))
                .stringValue();
        if (importTarget instanceof JavaClassNode) {
            JavaClassNode classNode = (JavaClassNode) importTarget;
            return packagePath + "." + InternalIDEUtil.convertToJavaIdentifier(classNode.getNodeName()
                    .stringValue());
        }
        return packagePath + ".*";
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> dataMap) {
        // Each row is saved as its persistent map, the same form the map constructor reads back,
        // and row order is kept.
        dataMap.put(PROPERTY_IMPORT_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(referenceProperties)
                        .map(NodeReferenceComplexProperty::getPersistentRepresentation))));
    }

    /**
     * Returns the live list, which ReferenceListChangeOperation edits directly and nodeChanged
     * reports as the new value.
     */
    private List<NodeReferenceComplexProperty> getReferenceProperties() {
        return referenceProperties;
    }

    @Override
    protected CompilerMessage createLocalCompilationMessage(CompilerMessage message) {
        return message;
    }

    @Override
    protected boolean displayCodePosition() {
        return false;
    }

    /**
     * List-based edit operation for PROPERTY_IMPORT_LIST. It works directly on the node's live
     * list and reports JavaImportPerReferenceNode as its filter class.
     */
    private static class ReferenceListChangeOperation
            extends AbstractListPropertyChangeOperation<JavaImportPerReferenceNode, NodeReferenceComplexProperty>
            implements ClassOperationFilter {
        @Override
        protected List<NodeReferenceComplexProperty> getList(IDEContext ideContext,
                                                             JavaImportPerReferenceNode importPerReferenceNode) {
            return importPerReferenceNode.getReferenceProperties();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_IMPORT_LIST;
        }

        @Nullable
        @Override
        public Class<? extends IDENode> getFilterClass() {
            return JavaImportPerReferenceNode.class;
        }
    }
}
