/*
 * Generates, into a Java class's source, a getter and a setter that read and write a variable
 * node's value at run time, addressed by the variable's module UUID and its own UUID.
 * createMethods writes each accessor through an IDESourceCodeFiller and wraps it in a named
 * cursor. ownsMethod later recognises those same methods by the names from buildAccessorName and
 * by their argument counts. The tree view reuses the getter and setter tree of
 * JavaFieldReferenceMethodNode.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.variables.IDEVariableNode;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * Generates the getter and setter through which the Java code of a class reaches the value of a variable
 * ({@link IDEVariableNode}); the value is looked up at run time by the variable's module and node IDs.
 */
public class JavaVariableReferenceMethodNode extends AbstractJavaReferenceMethodNode<IDEVariableNode> implements TreeItemBuilder {

    /**
     * One immutable single-element list shared by every instance and returned as is by
     * getRowBuilderList.
     */
    private static final List<RowBuilder> rowBuilders = Collections.singletonList(JavaRowBuilder.METHOD_REFERENCE);

    public JavaVariableReferenceMethodNode(IDEContext context, NewNodeConfigurationContainer configuration) {
        super(context, configuration, IDEVariableNode.class);
    }

    public JavaVariableReferenceMethodNode(ImportHandler importHandler, Map<String, Data> nodeData) {
        super(importHandler, nodeData, IDEVariableNode.class);
    }

    /**
     * Runs the superclass registration first, then adds the Java source tab for this node's meta
     * info ID.
     */
    public static void initEditControllerProperties() {
        AbstractJavaReferenceMethodNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_VARIABLE_REFERENCE_METHOD_NODE,
                JavaSourceCodeContentNodeTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
        return JavaFieldReferenceMethodNode.buildGetterAndSetterTree(context, node);
    }

    @Override
    public Collection<NodeClassType> getSupportedReferenceNodeClassTypes() {
        return Collections.singleton(NodeClassType.VARIABLE);
    }

    @Override
    public boolean isUseSetter() {
        return true;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_VARIABLE_REFERENCE_METHOD_NODE;
    }

    @Override
    protected UIText getMissingReferenceMessage() {
        return UIText.DE("Bitte w\u00e4hlen Sie eine Variable!");
    }

    /**
     * Variables are always writable, so the setter is never suppressed by the referenced node.
     */
    @Override
    protected boolean isWritable(@NotNull IDEVariableNode referenceNode, NodeResolver resolver) {
        return true;
    }

    @Override
    protected void createMethods(IDESourceCodeFiller filler, IDEVariableNode referenceNode, boolean createGetter,
                                 boolean createSetter, NodeResolver resolver) {
        if (referenceNode == null) {
            filler.appendLine("// TODO: referenced variable for " + getName().stringValue() + " does not exist anymore.");
            filler.appendLine("");
            return;
        }
        // Both IDs are encoded once and embedded as string literals; the generated code turns them
        // back into UUIDs with UUID.fromString.
        String moduleID = referenceNode.getModuleNode().getUUID().encode();
        String variableID = referenceNode.getUUID().encode();
        if (createGetter) {
            // The cursor pair encloses everything from the method header to the closing brace, so
            // the getter's span can be located in the written code.
            filler.startCursor("propertyIsCreateGetter");
            createMethodHeader(filler, Object.class.getName(), buildAccessorName("get"), null, null);
            filler.incIndent();
            appendIDs(filler, moduleID, variableID);
            // The generated statement uses a name `context`, which must resolve inside the
            // generated class.
            filler.appendLine("return context.getValue(moduleID, variableID);");
            filler.decIndent();
            // The brace is appended without a line break so the cursor ends right after it;
            // newLine follows endCursor.
            filler.append("}");
            filler.endCursor("propertyIsCreateGetter");
            filler.newLine();
        }
        if (createSetter) {
            filler.startCursor("propertyIsCreateSetter");
            createMethodHeader(filler, "void", buildAccessorName("set"), new String[] { Object.class.getName() + " value" }, null);
            filler.incIndent();
            appendIDs(filler, moduleID, variableID);
            filler.appendLine("context.setValue(moduleID, variableID, value);");
            filler.decIndent();
            filler.append("}");
            filler.endCursor("propertyIsCreateSetter");
            filler.newLine();
        }
    }

    /**
     * Declares the locals moduleID and variableID that the getter and setter bodies then pass to
     * context.
     */
    private static void appendIDs(IDESourceCodeFiller filler, String moduleID, String variableID) {
        filler.appendLine(UUID.class.getName() + " moduleID = " + UUID.class.getName() + ".fromString(\"" + moduleID + "\");");
        filler.appendLine(UUID.class.getName() + " variableID = " + UUID.class.getName() + ".fromString(\"" + variableID + "\");");
    }

    @Override
    protected boolean ownsMethod(IDEVariableNode node, boolean useGetter, boolean useSetter, String name, List<String> arguments) {
        // Because && binds tighter than ||, this matches either the get-name with no arguments or
        // the set-name with exactly one argument. A getter-named method that takes an argument is
        // not owned.
        return useGetter && arguments.isEmpty() && name.equals(buildAccessorName("get"))
                || useSetter && arguments.size() == 1 && name.equals(buildAccessorName("set"));
    }

    @NotNull
    public String getReturnType(NodeResolver resolver) {
        // Object, which is the same type the generated getter declares.
        return Object.class.getName();
    }

    @NotNull
    private String buildAccessorName(String prefix) {
        // Shared by createMethods and ownsMethod, so renaming the node changes the generated names
        // and the recognised names together.
        return prefix + InternalIDEUtil.getCamelCaseName(getNodeName().stringValue());
    }
}
