/*
 * Generates Java getter and setter source for a node that refers to a field node, and recognises
 * those methods again when parsing. createMethods writes methods whose bodies rebuild the field's
 * module and variable UUIDs and call a typed get or set on `context`. ownsMethod matches existing
 * methods against the same names and parameter types. The prefix, value type and accessor type
 * come from the helper methods below and change with whether Data values are used. nodeChanged and
 * nodeKilled follow the referenced field: they turn off setter creation and re-fire writability
 * when it becomes constant, has a connection-config type, or is removed.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.editor.tree.component.builder.JavaMethodEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaViewerEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.StructureNodeEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.DefaultTreeBinding;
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
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.lisa.datawrapper.DataUtil;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.connection.ConnectionConfigData;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.num.DecimalData;
import ln.base_data.num.Int32;
import ln.base_data.num.IntData;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.data.ValueSourceType;

import org.jetbrains.annotations.NotNull;

public class JavaFieldReferenceMethodNode extends AbstractJavaReferenceMethodNode<IDEFieldNode> implements JavaFieldReferenceCompletionElement, TreeItemBuilder {

  /**
   * Property rows for this node: the method reference row plus a checkbox for
   * propertyIsSynchronizedName; the list is shared by all instances and cannot be modified.
   */
  private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(
      JavaRowBuilder.METHOD_REFERENCE,
      new BoolRowBuilder(new BoolRowBuilder.BoolRow("propertyIsSynchronizedName",
          UIText.DE("Synchronisation des Bezeichners für das Feld und für Zugriff auf Feld")))
  ));

  /**
   * Any value that is an instance of one of these classes gets the accessor type name "Data" in
   * getJavaTypeName, so its generated code calls context.getData / context.setData.
   */
  private static List<Class<?>> dataClasses = Collections.unmodifiableList(Arrays.asList(
      UIName.class, UIText.class,
      CalnoLioConnectionConfig.class, HTTPConnectionConfig.class,
      UUID.class
  ));

  /**
   * Both constructors pass IDEFieldNode.class, which restricts the referenced node to field nodes.
   */
  public JavaFieldReferenceMethodNode(IDEContext context, NewNodeConfigurationContainer nodeConfig) {
    super(context, nodeConfig, IDEFieldNode.class);
  }

  public JavaFieldReferenceMethodNode(ImportHandler importHandler, Map<String, Data> properties) {
    super(importHandler, properties, IDEFieldNode.class);
  }

  /**
   * The base registration runs first, then the source content tab is registered under this node's
   * meta info id.
   */
  public static void initEditControllerProperties() {
    AbstractJavaReferenceMethodNode.initEditControllerProperties();
    IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE, JavaSourceCodeContentNodeTab.TAB_META_INFO);
  }

  @Override
  public @NotNull NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
    // The parent item is not used; the tree is the same one shared with the variable reference.
    return buildGetterAndSetterTree(context, node);
  }

  /** The tree of a reference method node with getter and setter (also of the variable reference). */
  static @NotNull NodeTreeItem buildGetterAndSetterTree(@NotNull IDEContext context, @NotNull AbstractIDENode node) {
    // The root item uses the structure editor; the method items are attached below it only through
    // the bindings at the end.
    NodeTreeItem nodeTreeItem = new NodeTreeItem(context, node);
    nodeTreeItem.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);

    // There is one signature item per accessor, keyed by its create property and
    // JavaPartType.SIGNATURE. These names match the cursors opened in createMethods.
    IDETreeItem methodCreateGetter = new PropertyTreeItem(SourceCodeDependency.fromProperty("propertyIsCreateGetter", "propertyIsCreateGetter", JavaPartType.SIGNATURE));
    IDETreeItem methodCreateSetter = new PropertyTreeItem(SourceCodeDependency.fromProperty("propertyIsCreateSetter", "propertyIsCreateSetter", JavaPartType.SIGNATURE));
    methodCreateGetter.setDeletable(false);
    methodCreateSetter.setDeletable(false);
    methodCreateGetter.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);
    methodCreateSetter.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);

    // The content children show the method bodies (JavaPartType.CONTENT) in a viewer with process
    // layer; like the signature items, they cannot be deleted.
    IDETreeItem methodCreateGetterContent = new PropertyTreeItem(SourceCodeDependency.fromProperty("propertyIsCreateGetter", "propertyIsCreateGetter", JavaPartType.CONTENT));
    IDETreeItem methodCreateSetterContent = new PropertyTreeItem(SourceCodeDependency.fromProperty("propertyIsCreateSetter", "propertyIsCreateSetter", JavaPartType.CONTENT));
    methodCreateGetterContent.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
    methodCreateSetterContent.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
    methodCreateGetterContent.setDeletable(false);
    methodCreateSetterContent.setDeletable(false);

    methodCreateGetter.getChildren().add(methodCreateGetterContent);
    methodCreateSetter.getChildren().add(methodCreateSetterContent);

    // Each method item is bound to its create property through Bool::booleanValue, so its presence
    // follows that flag rather than being added directly.
    nodeTreeItem.bindTo("propertyIsCreateGetter", new DefaultTreeBinding<>(methodCreateGetter, Bool::booleanValue));
    nodeTreeItem.bindTo("propertyIsCreateSetter", new DefaultTreeBinding<>(methodCreateSetter, Bool::booleanValue));
    return nodeTreeItem;
  }

  @Override
  public Collection<NodeClassType> getSupportedReferenceNodeClassTypes() {
    // Only FIELD nodes may be referenced.
    return Collections.singleton(NodeClassType.FIELD);
  }

  @Override
  public boolean isUseSetter() {
    // The field reference supports a setter; the IDE element variant returns false.
    return true;
  }

  @Override
  public @NotNull List<RowBuilder> getRowBuilderList() {
    return rowBuilders;
  }

  @Override
  public NodeID getNodeMetaInfoID() {
    return IDENodeMetaInfo.NODE_ID_JAVA_FIELD_REFERENCE_METHOD_NODE;
  }

  @Override
  public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
    // If the killed node is the referenced field, writability is reported as going from true to
    // false before the superclass handles the kill.
    if (this.pointsToNode(killContext.getDashboardDataKey())) {
      firePropertyChangeEvent(ideContext, "propertyIsWritable", true, false);
    }
    super.nodeKilled(ideContext, killContext);
  }

  @Override
  public void nodeChanged(IDEContext ideContext, @NotNull IDENode changedNode, PropertyChangeEvent changeEvent) {
    // Superclass handling runs first; the extra checks below apply only when the changed node is
    // the referenced field.
    super.nodeChanged(ideContext, changedNode, changeEvent);

    if (this.pointsToNode(changedNode)) {
      IDEFieldNode node = (IDEFieldNode) changedNode;
      UserDefinedDataType userDefinedDataType = node.getUserDefinedDataType(ideContext.getExternalAccessManager().getNodeResolver());
      // This fires on any change of keyIsConstant, whatever its new value, or when the field's
      // type is a connection config. In both cases an existing setter is switched off through the
      // current action, then writability is recomputed with isWritable.
      if (changeEvent.getPropertyName().equals("keyIsConstant") || userDefinedDataType.NIL() instanceof ConnectionConfigData) {
        if (isCreateSetter().isTrue()) {
          PropertyChangeAction.executeWithCurrentAction(ideContext, this, "propertyIsCreateSetter", Bool.FALSE);
        }
        firePropertyChangeEvent(ideContext, "propertyIsWritable", false, isWritable(node, ideContext.getExternalAccessManager().getNodeResolver()));
      }
    }
  }

  @Override
  public @NotNull String getArguments(NodeResolver nodeResolver) {
    // For example, a return type of "Int32" gives "Int32 arg". An unresolved field gives an empty
    // return type and so " arg".
    return getReturnType(nodeResolver) + " arg";
  }

  @Override
  public @NotNull String getReturnType(NodeResolver nodeResolver) {
    // This returns the simple class name of the NIL value of the field's data type, or an empty
    // string when the field cannot be resolved.
    return getNode(nodeResolver) == null ? "" : getNode(nodeResolver).getValue().getDataType().NIL().getClass().getSimpleName();
  }

  public @NotNull Data getValue(NodeResolver nodeResolver) {
    IDEFieldNode node = getNode(nodeResolver);
    // VarChar.NIL is the fallback, so callers never receive null.
    return node != null ? node.getValue() : VarChar.NIL;
  }

  /**
   * With Data values, only a Bool value gets "is". Otherwise "is" is chosen only when the mapped
   * Java value class is primitive boolean. Every other case gets "get".
   */
  public static String getGetterPrefix(@NotNull Data value, boolean useData) {
    if (useData) {
      return value instanceof Bool ? "is" : "get";
    }
    else {
      return DataUtil.getValueClass(value) == Boolean.TYPE ? "is" : "get";
    }
  }

  @Override
  protected boolean isCodeRelevantProperty(String property) {
    // The data type and constant flag also change the generated code, because type names and
    // setter availability depend on them.
    return super.isCodeRelevantProperty(property) || "keyDataType".equals(property) || "keyIsConstant".equals(property);
  }

  @Override
  protected UIText getMissingReferenceMessage() {
    return UIText.DE("Bitte wählen Sie ein Feld!");
  }

  @Override
  protected boolean isWritable(@NotNull IDEFieldNode referenceNode, NodeResolver nodeResolver) {
    // The field is writable only if all three hold: it is not constant, its value source is not a
    // system variable, and its type is not a connection config.
    return referenceNode.isConstant().isFalse()
        && referenceNode.getValueSourceConfiguration().getValueSource() != ValueSourceType.Systemvariable
        && !(referenceNode.getUserDefinedDataType(nodeResolver).NIL() instanceof ConnectionConfigData);
  }

  @Override
  protected void createMethods(IDESourceCodeFiller filler, IDEFieldNode node, boolean createGetter, boolean createSetter, NodeResolver nodeResolver) {

    if (node == null) {
      filler.appendLine("// TODO: referenced field for " + getName().stringValue() + " does not exist anymore.");
      filler.appendLine("");
      return;
    }

    Data value = node.getValue();
    UUID uuid = node.getUUID();
    UUID moduleUUID = node.getModuleNode().getUUID();

    // The method name comes from this node's name in camel case. Prefix and type names follow the
    // filler's useData setting, whereas ownsMethod uses the owner's setting.
    final String camelCaseName = InternalIDEUtil.getCamelCaseName(getNodeName().stringValue());
    final String prefix = getGetterPrefix(value, filler.isUseData());
    final String typeName = getValueTypeName(value, filler.isUseData());
    final String capitalizedTypeName = getCapitalizedTypeName(value, filler.isUseData());

    if (createGetter) {
      // The property cursor wraps the whole getter and the CONTENT cursor wraps only its body.
      // This lets the tree items address signature and body separately.
      filler.startCursor("propertyIsCreateGetter");
      createMethodHeader(filler, typeName, prefix + camelCaseName, null, null);
      filler.incIndent();
      filler.startCursor(JavaPartType.CONTENT);
      // The body embeds the encoded UUIDs as string literals. For example, with useData it ends in
      // "return context.getData(moduleID, variableID);".
      filler.appendLine("ln.base_data.other.UUID moduleID  = ln.base_data.other.UUID.fromString(\"" + moduleUUID.encode() + "\");");
      filler.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString(\"" + uuid.encode() + "\");");
      filler.append("return context.get" + capitalizedTypeName + "(moduleID, variableID);");
      filler.endCursor(JavaPartType.CONTENT);
      filler.newLine();
      filler.decIndent();
      filler.append("}");
      filler.endCursor("propertyIsCreateGetter");
      filler.newLine();
    }
    // A blank line separates the two methods only when both are generated.
    if (createGetter && createSetter) {
      filler.newLine();
    }
    if (createSetter) {
      filler.startCursor("propertyIsCreateSetter");
      // The setter is "void set<Name>(<type> value)". Its body repeats the UUID lines and calls
      // context.set<Type>(moduleID, variableID, value).
      createMethodHeader(filler, "void", "set" + camelCaseName, new String[]{typeName + " value"}, null);
      filler.incIndent();
      filler.startCursor(JavaPartType.CONTENT);
      filler.appendLine("ln.base_data.other.UUID moduleID  = ln.base_data.other.UUID.fromString(\"" + moduleUUID.encode() + "\");");
      filler.appendLine("ln.base_data.other.UUID variableID = ln.base_data.other.UUID.fromString(\"" + uuid.encode() + "\");");
      filler.append("context.set" + capitalizedTypeName + "(moduleID, variableID, value);");
      filler.endCursor(JavaPartType.CONTENT);
      filler.newLine();
      filler.decIndent();
      filler.append("}");
      filler.endCursor("propertyIsCreateSetter");
      filler.newLine();
    }
  }

  @Override
  protected boolean ownsMethod(IDEFieldNode node, boolean createGetter, boolean createSetter, String methodName, List<String> methodParameters) {
    // Recognition must mirror what createMethods writes. When the context is a member, a getter
    // takes no parameters and a setter takes only the value. Otherwise an IDEJavaExecutionContext
    // parameter comes first in both.
    String nodeNameInCamelCase = InternalIDEUtil.getCamelCaseName(getNodeName().stringValue());
    Data value = node.getValue();
    boolean useData = getSourceCodeOwner().useData();
    boolean isGetter;
    boolean isSetter;

    if (getSourceCodeOwner().isContextAvailableAsMember()) {
      isGetter = createGetter && methodName.equals(getGetterPrefix(value, useData) + nodeNameInCamelCase) && methodParameters.isEmpty();
      isSetter = createSetter && methodName.equals("set" + nodeNameInCamelCase) && AutomaticMethodGenerator.checkParams(methodParameters, getValueTypeName(value, useData));
    }
    else {
      isGetter = createGetter && methodName.equals(getGetterPrefix(value, useData) + nodeNameInCamelCase) && AutomaticMethodGenerator.checkParams(methodParameters, "IDEJavaExecutionContext");
      isSetter = createSetter && methodName.equals("set" + nodeNameInCamelCase) && AutomaticMethodGenerator.checkParams(methodParameters, "IDEJavaExecutionContext", getValueTypeName(value, useData));
    }

    return isGetter || isSetter;
  }

  private String getJavaTypeName(Data value, Class<?> clazz) {
    // Int32 maps to "Int" and other IntData to DataUtil's Java class name. Decimals map to
    // "Decimal" and dataClasses to "Data". Arrays use the component name plus "Array" (an int[]
    // gives "intArray"); anything else uses the simple class name.
    if (value instanceof IntData) {
      return value instanceof Int32 ? "Int" : DataUtil.getJavaClassName(value.getDataType());
    }
    else if (value instanceof DecimalData) {
      return "Decimal";
    }
    else if (dataClasses.stream().anyMatch(c -> c.isInstance(value))) {
      return "Data";
    }
    return clazz.isArray() ? clazz.getComponentType().getSimpleName() + "Array" : clazz.getSimpleName();
  }

  private String getValueTypeName(Data value, boolean useData) {
    // With Data values, the Data class's simple name is used. Otherwise primitive arrays use their
    // simple name, for example "int[]", and other arrays use Class.getName.
    if (useData) {
      return value.getClass().getSimpleName();
    }
    Class<?> valueClass = DataUtil.getValueClass(value);
    String valueType;
    if (valueClass.isArray()) {
      if (valueClass.getComponentType().isPrimitive()) {
        valueType = valueClass.getSimpleName();
      }
      else {
        valueType = valueClass.getName();
      }
    }
    // case: primitive or package "java.lang"
    else if (valueClass.isPrimitive() || valueClass.getPackage().getName().equals("java.lang")) {
      valueType = valueClass.getSimpleName();
    }
    // case: all other imported classes
    else {
      valueType = valueClass.getName();
    }
    return valueType;
  }

  private @NotNull String getCapitalizedTypeName(Data value, boolean useData) {
    String capitalizedTypeName;
    if (useData) {
      capitalizedTypeName = "Data";
    } else {
      // Only the first character is upper-cased; for example, an int[] value gives "intArray",
      // then "IntArray", producing context.getIntArray.
      String javaTypeName = getJavaTypeName(value, DataUtil.getValueClass(value));
      capitalizedTypeName = javaTypeName.substring(0, 1).toUpperCase() + javaTypeName.substring(1);
    }
    return capitalizedTypeName;
  }

}
