/*
 * Represents a reference to a collection node and, when the getter property is on, generates a
 * Java getter that fetches that collection from a context by module and variable UUID. The
 * superclass is given IDEAbstractCollectionNode.class, and getSupportedReferenceNodeClassTypes
 * limits choices to COLLECTION. createMethods writes the getter between the cursors
 * "propertyIsCreateGetter" and CONTENT, and buildTree ties editor tree items to those same names
 * so the editor can find the generated regions. ownsMethod and getReturnType use the same getter
 * name and value class as generation. Setters are never produced, since isWritable and isUseSetter
 * both return false.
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
import com.calnolio.common.ide.nodes.variables.IDEAbstractCollectionNode;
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

import org.jetbrains.annotations.NotNull;

public class JavaCollectionReferenceMethodNode extends AbstractJavaReferenceMethodNode<IDEAbstractCollectionNode>
        implements JavaReferenceCompletionElement<JavaReferenceCompletionElement>, TreeItemBuilder
{
    /**
     * Shared by all instances and unmodifiable, so getRowBuilderList can return it directly; it
     * holds the method reference row plus a boolean row for "propertyIsSynchronizedName".
     */
    private static final List<RowBuilder> ROW_BUILDERS;

    static
    {
        ROW_BUILDERS = Collections.unmodifiableList(
                Arrays.asList(JavaRowBuilder.METHOD_REFERENCE,
                        new BoolRowBuilder(
                                new BoolRowBuilder.BoolRow("propertyIsSynchronizedName",
                                        UIText.DE("Synchronisation des Bezeichners für die Collection und für Zugriff auf Collection")))));
    }

    public JavaCollectionReferenceMethodNode(IDEContext finalContext, NewNodeConfigurationContainer configuration)
    {
        super(finalContext, configuration, IDEAbstractCollectionNode.class);
    }

    public JavaCollectionReferenceMethodNode(ImportHandler importHandler, Map<String, Data> attributeMap)
    {
        super(importHandler, attributeMap, IDEAbstractCollectionNode.class);
    }

    public static void initEditControllerProperties()
    {
        // The superclass properties are registered first; this node's meta-info ID is then tied to
        // the source-code content tab.
        AbstractJavaReferenceMethodNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE,
                JavaSourceCodeContentNodeTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext finalContext,
                                  IDETreeItem parentTreeItem, @NotNull AbstractIDENode drawableNode)
    {
        // The node item itself carries no source region; its getter child shows up only through
        // the binding below.
        NodeTreeItem nodeTreeItem = new NodeTreeItem(finalContext, drawableNode);
        nodeTreeItem.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);

        PropertyTreeItem getterItem;
        IDETreeItem contentItem;

        // These cursor names match the ones createMethods starts, so the item shows the header
        // written between them and its child shows the statements inside CONTENT.
        getterItem = new PropertyTreeItem(SourceCodeDependency.fromNode(
                "propertyIsCreateGetter", "propertyIsCreateGetter", JavaPartType.SIGNATURE));
        // Neither item can be deleted on its own; whether it appears follows the property value.
        getterItem.setDeletable(false);
        getterItem.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);
        contentItem = new PropertyTreeItem(SourceCodeDependency.fromProperty(
                "propertyIsCreateGetter", "propertyIsCreateGetter", JavaPartType.CONTENT));
        contentItem.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
        contentItem.setDeletable(false);
        getterItem.getChildren().add(contentItem);
        // The binding reads propertyIsCreateGetter as a Bool through booleanValue, which links the
        // getter item to whether the getter is generated.
        nodeTreeItem.bindTo("propertyIsCreateGetter", new DefaultTreeBinding<>(getterItem, Bool::booleanValue));

        return nodeTreeItem;
    }

    @Override
    protected UIText getMissingReferenceMessage()
    {
        return UIText.DE("Bitte wählen Sie eine Collection!");
    }

    @Override
    protected boolean isCodeRelevantProperty(String propertyName)
    {
        // Besides the superclass properties, changes to the collection's value and key types count
        // because the generated return type is built from the value class and its generic
        // modifiers.
        return super.isCodeRelevantProperty(propertyName)
                || "collectionValueType".equals(propertyName)
                || "collectionKeyType".equals(propertyName);
    }

    @Override
    public Collection<NodeClassType> getSupportedReferenceNodeClassTypes()
    {
        return Collections.singleton(NodeClassType.COLLECTION);
    }

    @Override
    protected boolean isWritable(@NotNull IDEAbstractCollectionNode variableNode,
                                 NodeResolver nodeResolver)
    {
        // Referenced collections are always read-only here, whatever the variable node or
        // resolver.
        return false;
    }

    @Override
    public boolean isUseSetter()
    {
        return false;
    }

    @Override
    protected void createMethods(IDESourceCodeFiller sourceCodeFiller,
                                 IDEAbstractCollectionNode variableNode, boolean getterEnabled,
                                 boolean setterEnabled, NodeResolver nodeResolver)
    {
        // Setters are rejected only by assertion; with assertions off a true flag has no effect,
        // because only the getter branch follows.
        assert !setterEnabled : "No setter allowed for collections!";

        if (variableNode == null)
        {
            sourceCodeFiller.appendLine("// TODO: referenced collection for "
                    + getName().stringValue() + " does not exist anymore.");
            sourceCodeFiller.appendLine("");
            return;
        }

        if (getterEnabled)
        {
            Class<?> valueClass = variableNode.getValueClass();
            UUID variableUUID = variableNode.getUUID();
            UUID moduleUUID = variableNode.getModuleNode().getUUID();
            // The simple name picks the context accessor: a value class ArrayList produces
            // "context.getArrayList(moduleID, variableID)".
            String valueClassName = valueClass.getSimpleName();
            // The return type is the fully qualified class name with the generic modifiers
            // appended, e.g. java.util.ArrayList plus "<String>" gives
            // "java.util.ArrayList<String>".
            String returnTypeName = valueClass.getName() + variableNode.getGenericModifiers();

            // The cursors nest: "propertyIsCreateGetter" spans the header, body and closing brace,
            // while CONTENT spans only the statements, and they are closed in reverse order.
            sourceCodeFiller.startCursor("propertyIsCreateGetter");
            createMethodHeader(sourceCodeFiller, returnTypeName, buildGetterName(), null, null);
            sourceCodeFiller.incIndent();

            sourceCodeFiller.startCursor(JavaPartType.CONTENT);

            // Both UUIDs are embedded as encoded strings and parsed back with UUID.fromString when
            // the generated code runs.
            sourceCodeFiller.appendLine("UUID moduleID   = UUID.fromString(\""
                    + moduleUUID.encode() + "\");");
            sourceCodeFiller.appendLine("UUID variableID = UUID.fromString(\""
                    + variableUUID.encode() + "\");");
            // append rather than appendLine, so the line break from newLine falls after CONTENT is
            // closed and stays outside that region.
            sourceCodeFiller.append("return context.get" + valueClassName
                    + "(moduleID, variableID);");
            sourceCodeFiller.endCursor(JavaPartType.CONTENT);
            sourceCodeFiller.newLine();
            sourceCodeFiller.decIndent();
            sourceCodeFiller.appendLine("}");
            sourceCodeFiller.endCursor("propertyIsCreateGetter");
        }
    }

    @Override
    protected boolean ownsMethod(IDEAbstractCollectionNode variableNode, boolean getterEnabled,
                                 boolean setterEnabled, String methodName, List<String> argumentTypes)
    {
        // This matches generation exactly: a method is owned only if the getter is enabled, it has
        // no arguments and its name equals the generated getter name.
        return getterEnabled && argumentTypes.isEmpty() && methodName.equals(buildGetterName());
    }

    @NotNull
    @Override
    public String getReturnType(NodeResolver nodeResolver)
    {
        IDEAbstractCollectionNode node = getNode(nodeResolver);
        // Returns an empty string when the reference does not resolve; unlike the generated return
        // type, the value is the bare class name without generic modifiers.
        return node == null ? "" : node.getValueClass().getName();
    }

    @NotNull
    private String buildGetterName()
    {
        // The getter name is "get" plus the camel-case form of this node's name, and it is shared
        // by createMethods and ownsMethod so both agree.
        return "get" + InternalIDEUtil.getCamelCaseName(getNodeName().stringValue());
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_JAVA_COLLECTION_REFERENCE_METHOD_NODE;
    }

    @Override
    public JavaCompletionBuilder<JavaReferenceCompletionElement> getCompletionBuilder()
    {
        return JavaReferenceCompletionBuilder.COMPLETION_BUILDER;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList()
    {
        return ROW_BUILDERS;
    }
}
