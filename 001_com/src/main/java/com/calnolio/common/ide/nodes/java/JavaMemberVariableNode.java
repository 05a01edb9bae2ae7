/*
 * Represents a Java member variable through three edited values: visibility, type text and initial
 * value text, with the node name as the variable name. New nodes start as PRIVATE with NIL type
 * and value. Saved nodes read the same three keys that fillInAdditionalProperties writes.
 * fillSourceCode renders one declaration line inside a CONTENT cursor span, and the tree item
 * binds to that part. The same node also serves code completion by exposing its type as a Name and
 * its description text. Each value has its own change operation, which the edit controller learns
 * about through initEditControllerProperties.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.editor.tree.component.builder.SingleComponentEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.java.completion.builder.JavaCompletionBuilder;
import com.calnolio.common.ide.java.completion.builder.JavaMemberCompletionBuilder;
import com.calnolio.common.ide.java.completion.element.MemberCompletionElement;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.property.DefaultPropertyDependency;
import com.calnolio.common.ide.nodes.property.SimpleProperty;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.UnicodeData;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * You need to import the @NotNull and @Nullable annotations seperately as in the following code.
 *
 * {@link NotNull} is used if the argument of a method or a return value must not be null.
 *
 * {@link Nullable} is used if the argument of a method or a return value may be null.
 *
 */
public class JavaMemberVariableNode extends AbstractJavaNode implements MemberCompletionElement, TreeItemBuilder {


    /**
     * Keys shared by the saved Data map and the edit controller properties; each change operation
     * returns one of them from getPropertyName.
     */
    public static final String PROPERTY_CODE_VISIBILITY = "keyMemberCodeVisibility";
    public static final String PROPERTY_MEMBER_TYPE = "keyMemberType";
    public static final String PROPERTY_VALUE = "keyMemberValue";

    /**
     * Saved as the enum constant's name() and restored with valueOf, so renaming a JavaVisibility
     * constant breaks loading of older saved nodes.
     */
    private JavaVisibility visibility2;

    /**
     * Never null: new nodes start at Text.NIL, and loaded nodes take the value PropertyData
     * returns for the key.
     */
    @NotNull
    private Text type;

    @NotNull
    private Text value;

    public JavaMemberVariableNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
        visibility2 = JavaVisibility.PRIVATE;
        this.type = Text.NIL;
        this.value = Text.NIL;
    }

    /**
     * Needed constructor if you save your nodes. The methods args is filled with data before
     * while saving the nodes to this data can be used of storing the class variable.
     */
    public JavaMemberVariableNode(ImportHandler importHandler, Map<String, Data> args) {
        super(importHandler, args);
        // The entry must be UnicodeData holding a JavaVisibility constant name as written from
        // name(); Enum.valueOf throws IllegalArgumentException for any other string.
        visibility2 = JavaVisibility.valueOf(((UnicodeData) args.get(PROPERTY_CODE_VISIBILITY)).stringValue());
        this.type = PropertyData.get(Text.TYPE, args, PROPERTY_MEMBER_TYPE);
        this.value = PropertyData.get(Text.TYPE, args, PROPERTY_VALUE);
    }

    /**
     * Runs the parent registration first, then registers this node's three properties, the
     * dependency between type and value, one change operation per property, and the code and
     * description tabs under the member variable node id.
     */
    public static void initEditControllerProperties() {
        AbstractJavaNode.initEditControllerProperties();
        IDENodeEditController.registerProperty(
                new SimpleProperty(PROPERTY_CODE_VISIBILITY), new SimpleProperty(PROPERTY_MEMBER_TYPE), new SimpleProperty(PROPERTY_VALUE)
        );
        IDENodeEditController.registerPropertyDependency(
                new DefaultPropertyDependency(PROPERTY_MEMBER_TYPE, PROPERTY_VALUE)
        );
        IDENodeEditController.registerPropertyChangeOperation(
                new VisibilityChange(), new TypeChange(), new ValueChange()
        );
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_JAVA_MEMBER_VARIABLE_NODE,
                JavaSourceCodeContentNodeTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    public @NotNull
    NodeTreeItem buildTree(@NotNull IDEContext ideContext, IDETreeItem parent, @NotNull AbstractIDENode node) {
        // Binds to PROPERTY_VALUE with the CONTENT part, the same span fillSourceCode marks with
        // startCursor and endCursor.
        NodeTreeItem nodeTreeItem = new NodeTreeItem(
                SourceCodeDependency.fromNode(PROPERTY_VALUE, JavaPartType.CONTENT),
                ideContext,
                node
        );
        nodeTreeItem.setComponentBuilder(SingleComponentEditorBuilder.JAVA_VIEWER);
        return nodeTreeItem;
    }

    @Override
    public @NotNull
    List<RowBuilder> getRowBuilderList() {
        // Visibility row first, then the variables row, in a read-only list.
        return Collections.unmodifiableList(Arrays.asList(JavaRowBuilder.MEMBER_CODE_VISIBILITY, JavaRowBuilder.MEMBERS_VARIABLES));
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_MEMBER_VARIABLE_NODE;
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver) {
        readStartPosition(filler);
        // Only the value is trimmed, not the type. With type "int", node name "count" and value "
        // 5 ", the line reads as the visibility string followed by "int count = 5;".
        filler.startCursor(JavaPartType.CONTENT);
        filler.append(visibility2.getSourceCodeString()).append(" ").append(type.stringValue()).append(" ")
                .append(getNodeName().stringValue()).append(" = ").append(value.stringValue().trim()).append(";");
        filler.endCursor(JavaPartType.CONTENT);
        // The line break is added after the cursor ends, so it stays outside the CONTENT span.
        filler.newLine();
        readEndPosition(filler);
    }

    @Override
    public @NotNull
    JavaSourceCodeContentNode.ContentType getContentType() {
        return JavaSourceCodeContentNode.ContentType.MEMBER;
    }

    @Override
    public Name getType() {
        // Builds a new Name from the type text on each call.
        return Name.valueOf(type.stringValue());
    }

    @Override
    public String getDescriptionString() {
        // Completion reads the plain text of the node description.
        return getDescription().getText();
    }

    @Override
    public JavaCompletionBuilder<MemberCompletionElement> getCompletionBuilder() {
        return JavaMemberCompletionBuilder.COMPLETION_BUILDER;
    }

    /**
     * Needed fillInMethod of the properties of this. If you save your node. You need to add
     * your properties to the saving database.
     *
     * @param args the saving container object you need to fill with data
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> args) {
        // Visibility is stored as its constant name, matching the valueOf in the loading
        // constructor, while type and value are stored as the Text objects themselves.
        args.put(PROPERTY_CODE_VISIBILITY, VarChar.valueOf(visibility2.name()));
        args.put(PROPERTY_MEMBER_TYPE, type);
        args.put(PROPERTY_VALUE, value);
    }

    @Override
    protected CompilerMessage createLocalCompilationMessage(CompilerMessage compilerMessage) {
        // Compiler messages are passed through unchanged.
        return compilerMessage;
    }

    @Override
    protected boolean displayCodePosition() {
        return false;
    }

    /*
     * Property change operations registered with the edit controller.
     */

    private static class VisibilityChange extends AbstractPropertyChangeOperation<JavaMemberVariableNode, JavaVisibility> implements ClassOperationFilter {

        @Override
        public String getPropertyName() {
            return PROPERTY_CODE_VISIBILITY;
        }

        @Override
        public JavaVisibility getValue(IDEContext ideContext, JavaMemberVariableNode memberVariableNode) {
            return memberVariableNode.visibility2;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, JavaMemberVariableNode memberVariableNode, JavaVisibility oldValue, JavaVisibility newValue) {
            // Assigns even when nothing changed and reports the change only when old and new
            // differ by equals; setting PUBLIC over PUBLIC returns false.
            memberVariableNode.visibility2 = newValue;
            return !oldValue.equals(newValue);
        }

        @Override
        public @Nullable
        Class<? extends IDENode> getFilterClass() {
            return JavaMemberVariableNode.class;
        }

    }

    private static class TypeChange extends AbstractPropertyChangeOperation<JavaMemberVariableNode, Text> implements ClassOperationFilter {

        @Override
        public String getPropertyName() {
            return PROPERTY_MEMBER_TYPE;
        }

        @Override
        public Text getValue(IDEContext ideContext, JavaMemberVariableNode memberVariableNode) {
            return memberVariableNode.type;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, JavaMemberVariableNode memberVariableNode, Text oldValue, Text newValue) {
            // Same pattern as visibility: the type is always replaced and the result says whether
            // the text differs.
            memberVariableNode.type = newValue;
            return !oldValue.equals(newValue);
        }

        @Override
        public @Nullable
        Class<? extends IDENode> getFilterClass() {
            return JavaMemberVariableNode.class;
        }
    }

    private static class ValueChange extends AbstractPropertyChangeOperation<JavaMemberVariableNode, Text> implements ClassOperationFilter {

        @Override
        public String getPropertyName() {
            return PROPERTY_VALUE;
        }

        @Override
        public Text getValue(IDEContext ideContext, JavaMemberVariableNode memberVariableNode) {
            return memberVariableNode.value;
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, JavaMemberVariableNode memberVariableNode, Text oldValue, Text newValue) {
            // The value is stored untrimmed; trimming happens only when the source code is
            // written.
            memberVariableNode.value = newValue;
            return !oldValue.equals(newValue);
        }

        @Override
        public @Nullable
        Class<? extends IDENode> getFilterClass() {
            // Names JavaMemberVariableNode as the filter class, as the other two operations do.
            return JavaMemberVariableNode.class;
        }
    }
}
