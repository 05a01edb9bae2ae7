/*
 * Represents a constructor inside a Java class node, writes its signature and body as source, and
 * keeps its name equal to the enclosing class name. When its source holder changes, it leaves the
 * old class node's listeners, joins the new one's and copies that class name at once. Later
 * renames arrive through nodeChanged and are applied as a PropertyChangeAction. fillSourceCode
 * builds the signature from visibility, name, arguments and exceptions, then copies the body line
 * by line between braces and records start and end positions. buildTree shows the signature and
 * body regions as editor tree items.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.editor.tree.component.builder.JavaMethodEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaViewerEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.PropertyTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_util.LNStringTokenizer;
import ln.base_util.Util;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This node represents a constructor in the IDE.
 *
 * @see     AbstractJavaMethodNode
 */
public final class JavaConstructorNode extends AbstractJavaMethodNode
        implements IDENodeListener, TreeItemBuilder
{
    public JavaConstructorNode(IDEContext context, NewNodeConfigurationContainer configuration)
    {
        super(context, configuration);
    }

    /**
     * This constructor imports a constructor node.
     */
    public JavaConstructorNode(ImportHandler importer, Map<String, Data> propertyMap)
    {
        super(importer, propertyMap);
    }

    public static void initEditControllerProperties()
    {
        AbstractJavaMethodNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_CONSTRUCTOR_NODE,
                JavaSourceCodeContentNodeTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext finalContext, IDETreeItem parentTreeItem,
                                  @NotNull AbstractIDENode drawableNode)
    {
        // The node item shows the SIGNATURE region linked to the "body" dependency; its single
        // child shows the CONTENT region of the "body" property.
        NodeTreeItem nodeTreeItem;
        IDETreeItem bodyItem;

        nodeTreeItem = new NodeTreeItem(SourceCodeDependency.fromNode("body",
                JavaPartType.SIGNATURE), finalContext, drawableNode);
        nodeTreeItem.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);
        bodyItem = new PropertyTreeItem(SourceCodeDependency.fromProperty("body", JavaPartType.CONTENT));
        bodyItem.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
        nodeTreeItem.getChildren().add(bodyItem);

        return nodeTreeItem;
    }

    @Override
    public List<RowBuilder> getRowBuilderList()
    {
        // Unlike a static list, this builds a new unmodifiable list on each call; the rows cover
        // visibility, name, arguments and exceptions.
        return Collections.unmodifiableList(Arrays.asList(JavaRowBuilder.METHOD_CODE_VISIBILITY,
                JavaRowBuilder.NAME, JavaRowBuilder.ARGUMENTS, JavaRowBuilder.EXCEPTIONS));
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public boolean isDeleteActionEnabled()
    {
        return true;
    }

    /**
     * @return The content type of the this node: <code>CONSTRUCTOR</code>
     */
    @NotNull
    @Override
    public ContentType getContentType()
    {
        return ContentType.CONSTRUCTOR;
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_JAVA_CONSTRUCTOR_NODE;
    }

    /**
     * @return Empty text
     */
    @NotNull
    @Override
    public Text getReturnType()
    {
        return Text.NIL;
    }

    @Override
    protected String getMethodName()
    {
        // Uses the enclosing class name instead of this node's own name; getEnclosingClassNode
        // asserts that a JavaClassNode ancestor exists.
        return getEnclosingClassNode().getNodeName().stringValue();
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller sourceCodeFiller, NodeResolver nodeResolver)
    {
        // The start position is taken before the signature, and readEndPosition runs after the
        // closing brace, so together they span the whole constructor.
        signatureStartPosition = sourceCodeFiller.getCurrentPosition();
        sourceCodeFiller.startCursor(JavaPartType.SIGNATURE);
        sourceCodeFiller.append(buildSignature());
        sourceCodeFiller.endCursor(JavaPartType.SIGNATURE);
        // The signature is followed by " {" on the same line, for example "public Foo(int a) {".
        sourceCodeFiller.append(" ");
        sourceCodeFiller.appendLine("{");
        sourceCodeFiller.incIndent();

        String body = getBody().stringValue();
        // The body is split on "\n" and each token is written with appendLine, so the current
        // indentation applies to every body line.
        LNStringTokenizer lnst = new LNStringTokenizer(body, "\n");
        for (String oneLine : lnst.getTokens())
        {
            sourceCodeFiller.appendLine(oneLine);
        }

        sourceCodeFiller.decIndent();
        sourceCodeFiller.appendLine("}");

        readEndPosition(sourceCodeFiller);
    }

    /**
     * Kill and key-change events from the class node are ignored; only nodeChanged acts.
     */
    @Override
    public void nodeKilled(IDEContext finalContext, IDENodeKillContext killContext)
    {
    }

    @Override
    public void nodeKeyChanged(IDEContext finalContext, IDENodeKeyChangeContext keyChangeContext)
    {
    }

    @Override
    public NodeClassSet getSupportedNodeClasses()
    {
        // Only JavaClassNode instances are accepted as nodes this listener works with.
        return NodeClassSet.of(JavaClassNode.class);
    }

    @Override
    protected void handleSourceCodeHolderChanged(@Nullable IDEContext finalContext,
                                                 @Nullable JavaSourceCodeHolder oldHolder, @Nullable JavaSourceCodeHolder newHolder,
                                                 boolean removed)
    {
        // Registration changes only when the holder really changes, which stops the listener from
        // being added twice; the superclass is called in every case.
        if (!Util.equals(oldHolder, newHolder))
        {
            if (oldHolder != null)
            {
                assert oldHolder instanceof JavaClassNode;
                ((JavaClassNode) oldHolder).deregisterIDENodeListener(this);
            }

            if (newHolder != null)
            {
                assert newHolder instanceof JavaClassNode;
                JavaClassNode classNode = (JavaClassNode) newHolder;
                classNode.registerIDENodeListener(this);
                updateNameFrom(finalContext, classNode);
            }
        }

        super.handleSourceCodeHolderChanged(finalContext, oldHolder, newHolder, removed);
    }

    @Override
    public void nodeChanged(@Nullable IDEContext finalContext, @NotNull IDENode node, PropertyChangeEvent event)
    {
        // A rename is copied only for a name-related property and only while the names differ, so
        // no action is issued once both names already match.
        if ("name".contains(event.getPropertyName())
                && !Util.equals(getNodeName(), node.getNodeName()))
        {
            assert node instanceof JavaClassNode;
            JavaClassNode classNode = (JavaClassNode) node;
            assert classNode.isAncestorOf(this);
            updateNameFrom(finalContext, classNode);
        }
    }

    private void updateNameFrom(@Nullable IDEContext finalContext, @NotNull AbstractIDENode classNode)
    {
        // Without a context nothing is updated, so the name stays as it is until a later event
        // arrives with a context.
        if (finalContext != null)
        {
            // The class name is converted to an Identifier and set through a PropertyChangeAction
            // run by the action handler, so the change goes through the same action machinery as
            // other property edits.
            finalContext.getActionHandler().executeNowUndoBeforeCurrentAction(
                        finalContext, new PropertyChangeAction(finalContext, this, "name",
                                Identifier.valueOf(classNode.getNodeName().stringValue())));
        }
    }

    @NotNull
    private AbstractIDENode getEnclosingClassNode()
    {
        AbstractIDENode enclosingClassNode = getAncestorOfClass(JavaClassNode.class);
        assert enclosingClassNode != null;
        return enclosingClassNode;
    }

    private String buildSignature()
    {
        // Example: visibility "public", name Foo, arguments "int a" and exceptions "IOException"
        // give "public Foo(int a) throws IOException"; an empty visibility gives no leading space,
        // and NIL arguments give "Foo()".
        String signature = visibility.getSourceCodeString();

        if (signature.length() > 0)
        {
            signature += " ";
        }

        signature += getNodeName().stringValue() + "(";
        signature += arguments.isNIL() ? "" : arguments.stringValue();
        signature += ")";

        if (!exceptions.isNIL())
        {
            signature += " throws " + exceptions.stringValue();
        }

        return signature;
    }
}
