/*
 * Represents an IDE node that generates a Java getter returning the `ScriptTable` of a referenced
 * table node. It specializes `AbstractJavaReferenceMethodNode` for tables: only `TABLE` references
 * are accepted, and setters and writability are switched off. It also supplies the editor tree,
 * the property rows and the emitted source. `createMethods` wraps the getter's signature and body
 * in named cursors. These use the same property name and `JavaPartType` keys as the tree items
 * from `buildTree`. `ownsMethod` recognises the generated getter by the name `buildGetterName`
 * derives from the node name.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.editor.tree.component.builder.JavaMethodEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaViewerEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.StructureNodeEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.DefaultTreeBinding;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.PropertyTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.java.completion.builder.JavaCompletionBuilder;
import com.calnolio.common.ide.java.completion.builder.JavaReferenceCompletionBuilder;
import com.calnolio.common.ide.java.completion.element.JavaReferenceCompletionElement;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptTable;

import org.jetbrains.annotations.NotNull;

public class JavaTableReferenceMethodNode
        extends AbstractJavaReferenceMethodNode<IDETableNode>
        implements JavaReferenceCompletionElement<JavaReferenceCompletionElement>, TreeItemBuilder {

    /**
     * Shared by every instance and unmodifiable: a method-reference row plus one boolean row
     * editing `propertyIsSynchronizedName`.
     */
    private static final List<RowBuilder> rowBuilders;

    static {
        rowBuilders = Collections.unmodifiableList(Arrays.asList(
                JavaRowBuilder.METHOD_REFERENCE,
                new BoolRowBuilder(
                        new BoolRowBuilder.BoolRow(
                                "propertyIsSynchronizedName",
                                UIText.DE("Synchronisation des Bezeichners für die Tabelle und für Zugriff auf Tabelle")
                        )
                )
        ));
    }

    public JavaTableReferenceMethodNode(IDEContext context, NewNodeConfigurationContainer configuration) {
        super(context, configuration, IDETableNode.class);
    }

    public JavaTableReferenceMethodNode(ImportHandler importHandler, Map<String, Data> nodeData) {
        super(importHandler, nodeData, IDETableNode.class);
    }

    /**
     * Runs the inherited registration first, then attaches the Java source-code tab to this node
     * type's meta-info ID.
     */
    public static void initEditControllerProperties() {
        AbstractJavaReferenceMethodNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE,
                JavaSourceCodeContentNodeTab.TAB_META_INFO
        );
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
        // The node item holds one signature item whose single child shows the getter body; neither
        // can be deleted by the user.
        NodeTreeItem nodeItem = new NodeTreeItem(context, node);
        nodeItem.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);

        PropertyTreeItem topItem = new PropertyTreeItem(
                SourceCodeDependency.fromNode(
                        "propertyIsCreateGetter",
                        "propertyIsCreateGetter",
                        JavaPartType.SIGNATURE
                )
        );
        topItem.setDeletable(false);
        topItem.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);

        PropertyTreeItem childItem = new PropertyTreeItem(
                SourceCodeDependency.fromProperty(
                        "propertyIsCreateGetter",
                        "propertyIsCreateGetter",
                        JavaPartType.CONTENT
                )
        );
        childItem.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
        childItem.setDeletable(false);
        topItem.getChildren().add(childItem);

        // Ties the signature item to the `propertyIsCreateGetter` flag, turning its `Bool` value
        // into a plain boolean through `booleanValue`.
        nodeItem.bindTo("propertyIsCreateGetter", new DefaultTreeBinding<>(topItem, Bool::booleanValue));
        return nodeItem;
    }

    @Override
    public Collection<NodeClassType> getSupportedReferenceNodeClassTypes() {
        // Restricts the reference picker to table nodes; any other node class is not offered.
        return Collections.singleton(NodeClassType.TABLE);
    }

    @Override
    public boolean isUseSetter() {
        // Tables are only read, so no setter is ever generated; `createMethods` asserts the same.
        return false;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_TABLE_REFERENCE_METHOD_NODE;
    }

    @Override
    public JavaCompletionBuilder<JavaReferenceCompletionElement> getCompletionBuilder() {
        return JavaReferenceCompletionBuilder.COMPLETION_BUILDER;
    }

    @Override
    protected UIText getMissingReferenceMessage() {
        return UIText.DE("Bitte wählen Sie eine Tabelle!");
    }

    @Override
    protected boolean isWritable(@NotNull IDETableNode referenceNode, NodeResolver resolver) {
        // Always false, so a table reference is never treated as assignable, whatever the resolver
        // holds.
        return false;
    }

    @Override
    protected void createMethods(IDESourceCodeFiller filler,
                                 IDETableNode referenceNode,
                                 boolean createGetter,
                                 boolean useSetter,
                                 NodeResolver resolver) {
        // Only checked when the JVM runs with assertions enabled; otherwise a true `useSetter` is
        // silently ignored.
        assert !useSetter : "No setter allowed for tables!";

        if(referenceNode == null) {
            filler.appendLine("// TODO: referenced table for " + getName().stringValue() + " does not exist anymore.");
            filler.appendLine("");
            return;
        }

        // When the getter flag is false, nothing is written at all.
        if(createGetter) {
            UUID variableID = referenceNode.getUUID();
            UUID moduleID   = referenceNode.getModuleNode().getUUID();

            // The outer cursor spans header, body and closing brace. The inner `CONTENT` cursor
            // spans only the three body lines, matching the two tree items' part types.
            filler.startCursor("propertyIsCreateGetter");
            createMethodHeader(filler, ScriptTable.class.getName(), buildGetterName(), null, null);
            filler.incIndent();

            filler.startCursor(JavaPartType.CONTENT);
            // Both IDs are baked into the generated code as encoded string literals and decoded
            // again at runtime. The generated getter therefore finds the table by module and
            // variable ID, and does not depend on its name.
            filler.appendLine("ln.base_data.other.UUID moduleID  = ln.base_data.other.UUID.fromString(\"" + moduleID.encode() + "\");");
            filler.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString(\"" + variableID.encode() + "\");");
            // Written without a line break so the `CONTENT` cursor ends right after the return
            // statement; the following `newLine` ends the line outside that region.
            filler.append("return context.getScriptTable(moduleID, variableID);");
            filler.endCursor(JavaPartType.CONTENT);

            filler.newLine();
            // Indentation is dropped before the closing brace so it lines up with the method
            // header opened by `createMethodHeader`.
            filler.decIndent();
            filler.append("}");
            filler.endCursor("propertyIsCreateGetter");
            filler.newLine();
        }
    }


    @Override
    protected boolean ownsMethod(IDETableNode node, boolean useGetter, boolean useSetter, String name, List<String> arguments) {
        // Matches only the getter this node writes: getter use on, no arguments, and exactly the
        // name from `buildGetterName`. Any overload with parameters is left to other owners.
        return useGetter && arguments.isEmpty() && name.equals(buildGetterName());
    }

    @NotNull
    @Override
    public String getReturnType(NodeResolver resolver) {
        return ScriptTable.class.getName();
    }

    @NotNull
    private String buildGetterName() {
        // Prefixes `get` to the camel-case form of the node name, so renaming the node changes the
        // generated method name and what `ownsMethod` accepts.
        return "get" + InternalIDEUtil.getCamelCaseName(getNodeName().stringValue());
    }
}
