/*
 * Keeps a user-edited list of import names for an IDE node and writes them as import statements
 * into the generated Java source. The list lives in importNameList. The map constructor reads it
 * from persisted data, fillInAdditionalProperties writes it back under PROPERTY_IMPORT_NAME_LIST,
 * and the tree shows it under that property. Edits replace it through ImportNamesChangeOperation,
 * which initEditControllerProperties registers. Validation rejects names under
 * INTERNAL_PACKAGE_PREFIX and refers the user to the reference-based import node.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.editor.tree.component.builder.JavaImportStatementsEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaViewerEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.PropertyTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.UnicodeData;
import ln.base_util.Predicates;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JavaImportNode extends AbstractJavaNode implements SourceCodeFillable, TreeItemBuilder {

    public static final String PROPERTY_IMPORT_NAME_LIST = "importNodeImportNameList";
    private static final String INTERNAL_PACKAGE_PREFIX = "com.calnolio";

    private final List<Name> importNameList = new ArrayList<>();

    public JavaImportNode(IDEContext ideContext, NewNodeConfigurationContainer creationConfig) {
        super(ideContext, creationConfig);
    }

    public JavaImportNode(ImportHandler handler, Map<String, Data> mapValues) {
        super(handler, mapValues);
        // Data without the list key gives a single import equal to the node's own name. Otherwise
        // every element of the stored list must be a Name, or the cast throws ClassCastException.
        if (!mapValues.containsKey(PROPERTY_IMPORT_NAME_LIST)) {
            importNameList.add(this.getName());
        } else {
            ReadableDataList importNameData = (ReadableDataList) mapValues.get(PROPERTY_IMPORT_NAME_LIST);
            Iterator<?> iterator = importNameData.iterator();
            while (iterator.hasNext()) {
                Name importName = (Name) iterator.next();
                importNameList.add(importName);
            }
        }
    }

    public static void initEditControllerProperties() {
        // Registers the inherited edit properties first, then this node's list property, the
        // operation that replaces it, and the tabs for this node type.
        AbstractJavaNode.initEditControllerProperties();
        IDENodeEditController.registerProperty(new SimpleProperty(PROPERTY_IMPORT_NAME_LIST));
        IDENodeEditController.registerPropertyChangeOperation(new ImportNamesChangeOperation());
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_IMPORT_NODE,
                JavaSourceCodeContentNodeTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_IMPORT_NODE;
    }

    @NotNull
    @Override
    public JavaSourceCodeContentNode.ContentType getContentType() {
        return JavaSourceCodeContentNode.ContentType.IMPORT;
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller sourceCodeFiller, NodeResolver nodeResolver) {
        // The start and end reads sit directly around the import output, so whatever they take
        // from the filler brackets this node's lines. The always-true filter lets every name
        // through.
        readStartPosition(sourceCodeFiller);
        ImportWriter.writeImports(sourceCodeFiller, importNameList, UnicodeData::stringValue, Predicates.alwaysTrue());
        readEndPosition(sourceCodeFiller);
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller sourceCodeFiller, NodeResolver nodeResolver, List<String> filteredPackages) {
        readStartPosition(sourceCodeFiller);
        // Same as the other overload except for the filter: it is the negated membership test on
        // filteredPackages, so a string contained there fails it.
        ImportWriter.writeImports(sourceCodeFiller, importNameList, UnicodeData::stringValue, Predicates.in(filteredPackages).negate());
        readEndPosition(sourceCodeFiller);
    }

    @Override
    public List<RowBuilder> getRowBuilderList() {
        return Collections.unmodifiableList(Collections.singletonList(JavaRowBuilder.IMPORT_NAME_LIST));
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext ideContext, IDETreeItem parentItem, @NotNull AbstractIDENode parentNode) {
        NodeTreeItem item = new NodeTreeItem(ideContext, parentNode);
        // The node item gets the import-statements editor. Its single child, bound to the name
        // list as source content, gets the Java viewer.
        item.setComponentBuilder(JavaImportStatementsEditorBuilder.DEFAULT);
        IDETreeItem childProperty = new PropertyTreeItem(
                SourceCodeDependency.fromProperty(PROPERTY_IMPORT_NAME_LIST, JavaPartType.CONTENT));
        childProperty.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
        item.getChildren().add(childProperty);
        return item;
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);
        // Each offending name adds its own error, so three internal imports give three errors. The
        // check is a plain prefix match on the string. The message is built lazily and fills %1
        // with the type name of the reference-based import node.
        for (Name name : importNameList) {
            if (name.stringValue().startsWith(INTERNAL_PACKAGE_PREFIX)) {
                validationResult.error((IDEMessage) formatter -> UIText.textDE("Acme-interne Klassen sind für Importe nicht zugelassen. Für den Import von Klassen aus Projects verwenden Sie bitte das Element '%1'!")
                        .param("%1", IDENodeMetaInfo.getNodeMetaInfo(IDENodeMetaInfo.NODE_ID_JAVA_REFERENCE_IMPORT_NODE)
                                .getNodeTypeName())
                        .build());
            }
        }
    }

    /**
     * Returns the live list, not a copy. ImportNamesChangeOperation uses it as the current value.
     */
    public List<Name> getImportNames() {
        return importNameList;
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> dataMap) {
        // Written under the same key the map constructor reads, so a saved node loads back with
        // the same names in the same order.
        dataMap.put(PROPERTY_IMPORT_NAME_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(importNameList))));
    }

    private boolean replaceImportNames(List<Name> importNames) {
        // List.equals compares element by element in order, so [a, b] against [b, a] still causes
        // a replacement. The early return also covers being handed importNameList itself, which
        // clear() would otherwise empty before addAll copies it. A false result tells the caller
        // nothing changed.
        if (importNameList.equals(importNames)) {
            return false;
        }
        importNameList.clear();
        importNameList.addAll(importNames);
        return true;
    }

    @Override
    protected CompilerMessage createLocalCompilationMessage(CompilerMessage message) {
        // Compiler messages are passed through unchanged.
        return message;
    }

    @Override
    protected boolean displayCodePosition() {
        return false;
    }

    /**
     * Edit operation for PROPERTY_IMPORT_NAME_LIST, reporting JavaImportNode as its filter class.
     * doSetValue ignores oldValue and replaces the whole list, returning whether anything changed.
     */
    private static class ImportNamesChangeOperation extends AbstractPropertyChangeOperation<JavaImportNode, List<Name>>
            implements ClassOperationFilter {
        @Override
        protected boolean doSetValue(IDEContext context, JavaImportNode importNode, List<Name> oldValue,
                                     List<Name> newValue) {
            return importNode.replaceImportNames(newValue);
        }

        @Override
        public List<Name> getValue(IDEContext context, JavaImportNode importNode) {
            return importNode.getImportNames();
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_IMPORT_NAME_LIST;
        }

        @Nullable
        @Override
        public Class<? extends IDENode> getFilterClass() {
            return JavaImportNode.class;
        }
    }
}
