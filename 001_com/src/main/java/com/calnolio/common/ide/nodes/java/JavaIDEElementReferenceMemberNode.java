/*
 * Represents a reference to an IDE element node that emits a single member declaration instead of
 * accessor methods. fillSourceCode writes one private member of type Object named after this node,
 * with a trailing comment naming the referenced node's class, between the recorded start and end
 * positions. ownsMember recognises that declaration by type name and member name. Getter and
 * setter creation is forced off and the node is never writable. ownsMethod claims nothing, and the
 * method-generation operations throw UnsupportedOperationException.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.editor.tree.component.builder.JavaEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaMethodEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.PropertyTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.java.completion.element.JavaFieldReferenceCompletionElement;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.JavaCodeReferenceableIDENode;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class JavaIDEElementReferenceMemberNode extends AbstractJavaReferenceMethodNode<JavaCodeReferenceableIDENode> implements JavaFieldReferenceCompletionElement, AutomaticMemberGenerator, TreeItemBuilder {

  /**
   * Same row layout as the field reference, with a label for IDE elements; shared and
   * unmodifiable.
   */
  private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(
      JavaRowBuilder.METHOD_REFERENCE,
      new BoolRowBuilder(new BoolRowBuilder.BoolRow("propertyIsSynchronizedName",
          UIText.DE("Synchronisation des Bezeichners für das IDE-Element und für Zugriff auf IDE-Element")))
  ));

  /**
   * This type name is used both when writing the member and when matching it in ownsMember, so the
   * two stay consistent.
   */
  private static final String objectTypeName = "Object";

  /**
   * Both constructors restrict the referenced node to JavaCodeReferenceableIDENode.
   */
  public JavaIDEElementReferenceMemberNode(IDEContext context, NewNodeConfigurationContainer nodeConfig) {
    super(context, nodeConfig, JavaCodeReferenceableIDENode.class);
  }

  public JavaIDEElementReferenceMemberNode(ImportHandler importHandler, Map<String, Data> properties) {
    super(importHandler, properties, JavaCodeReferenceableIDENode.class);
  }

  /**
   * The base registration runs first, then the source content tab is registered under the IDE
   * element member meta info id.
   */
  public static void initEditControllerProperties() {
    AbstractJavaReferenceMethodNode.initEditControllerProperties();
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_IDE_ELEMENT_MEMBER_REFERENCE_NODE,
        JavaSourceCodeContentNodeTab.TAB_META_INFO);
  }

  @Override
  public @NotNull NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
    // The root item is itself the signature editor, keyed by propertyIsCreateGetter, and it has a
    // single content child. It has no bindings, unlike the field variant.
    NodeTreeItem nodeTreeItem = new NodeTreeItem(SourceCodeDependency.fromNode("propertyIsCreateGetter", JavaPartType.SIGNATURE), context, node);
    nodeTreeItem.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);

    IDETreeItem omMember = new PropertyTreeItem(SourceCodeDependency.fromProperty("propertyIsCreateGetter", JavaPartType.CONTENT));
    omMember.setComponentBuilder(JavaEditorBuilder.DEFAULT);
    nodeTreeItem.getChildren().add(omMember);

    return nodeTreeItem;
  }

  @Override
  public Collection<NodeClassType> getSupportedReferenceNodeClassTypes() {
    // The referenceable node classes are taken from NodeClassType.NODE_USABILITY.
    return NodeClassType.NODE_USABILITY;
  }

  @Override
  public boolean isUseSetter() {
    // No setter is offered for IDE element references.
    return false;
  }

  @Override
  public @NotNull List<RowBuilder> getRowBuilderList() {
    return rowBuilders;
  }

  @Override
  public @NotNull JavaSourceCodeContentNode.ContentType getContentType() {
    return JavaSourceCodeContentNode.ContentType.MEMBER;
  }

  @Override
  public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver nodeResolver) {
    // The start position is read before anything else. If the element cannot be resolved, nothing
    // is written and the end position is not read.
    readStartPosition(filler);
    JavaCodeReferenceableIDENode node = getNode(nodeResolver);
    if (node != null) {
      Class<? extends JavaCodeReferenceableIDENode> nodeClass = node.getClass();
      // For a node named "foo", this writes the private visibility string, then " Object foo; //
      // ide element node class: " and the referenced class's full name.
      filler.append(JavaVisibility.PRIVATE.getSourceCodeString()).append(" ").append(objectTypeName)
          .append(" ").append(getNodeName().stringValue()).appendLine("; // ide element node class: " + nodeClass.getName());
      readEndPosition(filler);
    }
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_JAVA_IDE_ELEMENT_MEMBER_REFERENCE_NODE;
  }

  @Override
  public @NotNull String getArguments(NodeResolver nodeResolver) {
    // Callers must not ask for arguments; this always throws.
    throw new UnsupportedOperationException("Not yet supported!");
  }

  @Override
  protected boolean ownsMethod(JavaCodeReferenceableIDENode node, boolean createGetter, boolean createSetter, String method, List<String> params) {
    // No generated method is ever claimed, because this node writes none.
    return false;
  }

  @Override
  public boolean ownsMember(String memberClassName, String memberName) {
    // Both the type name and the member name must match exactly, case included.
    if (objectTypeName.equals(memberClassName) && getNodeName().stringValue().equals(memberName)) {
      return true;
    }
    return false;
  }

  @Override
  protected boolean isCodeRelevantProperty(String property) {
    // The same extra code-relevant properties as the field reference apply.
    return super.isCodeRelevantProperty(property) || "keyDataType".equals(property)
        || "keyIsConstant".equals(property);
  }

  @Override
  public Bool isCreateGetter() {
    // This always returns FALSE, whatever the stored property holds, so no getter is generated.
    return Bool.FALSE;
  }

  @Override
  public Bool isCreateSetter() {
    // This always returns FALSE, consistent with isUseSetter.
    return Bool.FALSE;
  }

  @Override
  protected UIText getMissingReferenceMessage() {
    return UIText.DE("Bitte wählen Sie ein IDE-Element!");
  }

  @Override
  protected boolean isWritable(@NotNull JavaCodeReferenceableIDENode referenceNode, NodeResolver nodeResolver) {
    // The referenced element is never reported as writable.
    return false;
  }

  @Override
  protected void createMethods(IDESourceCodeFiller filler, JavaCodeReferenceableIDENode node, boolean createGetter, boolean createSetter, NodeResolver nodeResolver) {
    // Method creation always throws, so source must come from fillSourceCode.
    throw new UnsupportedOperationException("Not yet supported!");
  }

  @Override
  public @NotNull String getReturnType(NodeResolver nodeResolver) {
    // This always throws; no return type exists for a member reference.
    throw new UnsupportedOperationException("Not yet supported!");
  }
}
