/*
 * Generates a private Java method that runs one chosen task node, and keeps that method's name in
 * step with the task while synchronization is on. fillSourceCode writes up to three overloads into
 * named cursor ranges; buildTree exposes two of those ranges as tree items, and ownsMethod claims
 * the same signatures. The listener callbacks follow the referenced task: renames are copied,
 * activation changes trigger revalidation, deletion clears the reference and key changes re-point
 * it. The two fields, the task reference and the synchronization flag, are saved by
 * fillInAdditionalProperties and restored by the import constructor.
 */
package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.editor.tree.component.builder.JavaMethodEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.JavaViewerEditorBuilder;
import com.calnolio.common.ide.editor.tree.component.builder.StructureNodeEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.PropertyTreeItem;
import com.calnolio.common.ide.editor.tree.item.SourceCodeDependency;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ConditionallyEditableNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.java.JavaPartType;
import com.calnolio.common.ide.sections.java.JavaSourceCodeContentNodeTab;
import com.calnolio.common.ide.sections.java.rowbuilder.JavaRowBuilder;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.util.operations.ClassOperationFilter;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.compiler.CompilerMessage;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaExecuteTaskMethodNode extends AbstractJavaNode
    implements ConditionallyEditableNode, IDENodeListener, AutomaticMethodGenerator, TreeItemBuilder
{
    /**
     * Keys used both in the saved property map and by the edit operations registered in
     * initEditControllerProperties.
     */
    public static final String PROPERTY_TASK_NODE = "propertyTaskNode";
    public static final String PROPERTY_IS_SYNCHRONIZED_NAME = "propertyIsSynchronizeNameWithTask";

    /**
     * Cursor range keys for the generated overloads; the parameter and no-parameter ranges also
     * back the tree items, while the return range has no tree item.
     */
    public static final String KEY_RANGE_PARAMETER = "keyRangeParameter";
    public static final String KEY_RANGE_NO_PARAMETER = "keyRangeNoParameter";
    public static final String KEY_RANGE_RETURN = "keyRangeReturn";

    /**
     * Property-editor rows: the task reference picker and a boolean row for the name
     * synchronization flag.
     */
    private static final List<RowBuilder> rowBuilders = Collections.unmodifiableList(Arrays.asList(
        JavaRowBuilder.TASK_REFERENCE,
        new BoolRowBuilder(new BoolRowBuilder.BoolRow(PROPERTY_IS_SYNCHRONIZED_NAME,
            UIText.DE("Synchronisation des Bezeichners für die Aufgabe und für Methode zum Ausführen einer Aufgabe")))
    ));

    /**
     * Only TaskNode instances may be referenced.
     */
    private static final NodeClassSet supportedNodeClasses = NodeClassSet.of(TaskNode.class);

    /**
     * Property names that, when changed on a node this one listens to, make the generated code
     * stale.
     */
    private static final Set<String> generatedCodeProperties = CollectionUtil.newHashSet("name", "inputParameterList");

    /**
     * Owned by this node, which is passed as the reference's owner so it receives listener
     * callbacks from the target.
     */
    private final NodeReference<TaskNode> taskNodeReference = new NodeReference<>(this);
    /**
     * When true, the method name follows the task name and isEditable reports false.
     */
    private Bool synchronizeNameWithTask;

    /**
     * New nodes start with synchronization on and no task chosen.
     */
    public JavaExecuteTaskMethodNode(IDEContext context, NewNodeConfigurationContainer configurationParameters) {
        super(context, configurationParameters);
        synchronizeNameWithTask = Bool.TRUE;
    }

    /**
     * Restores the flag and the task reference (by UUID) under the same keys that
     * fillInAdditionalProperties writes.
     */
    public JavaExecuteTaskMethodNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        synchronizeNameWithTask = PropertyData.get(Bool.TYPE, properties, PROPERTY_IS_SYNCHRONIZED_NAME);
        taskNodeReference.initByUUID(importHandler, properties, PROPERTY_TASK_NODE, this);
    }

    /**
     * Registers the task-reference and flag change operations plus the source tab; the parent's
     * registrations run first.
     */
    public static void initEditControllerProperties() {
        AbstractJavaNode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new TaskReferenceChangeOperation(),
            new DefaultPropertyChangeOperation<>(PROPERTY_IS_SYNCHRONIZED_NAME,
                JavaExecuteTaskMethodNode::getSynchronizeNameWithTask,
                JavaExecuteTaskMethodNode::setSynchronizeNameWithTask,
                JavaExecuteTaskMethodNode.class
            ));
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE, JavaSourceCodeContentNodeTab.TAB_META_INFO);
    }

    /**
     * Builds one category per overload (with and without the processName parameter), each with a
     * signature editor and a child viewer for its CONTENT part. The items are not deletable
     * because the code is regenerated from the task.
     */
    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
        NodeTreeItem treeItem = new NodeTreeItem(context, node);
        treeItem.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);

        IDETreeItem parameterCategory = new PropertyTreeItem(SourceCodeDependency.fromProperty(PROPERTY_TASK_NODE, KEY_RANGE_PARAMETER, JavaPartType.SIGNATURE));
        IDETreeItem noParameterCategory = new PropertyTreeItem(SourceCodeDependency.fromProperty(PROPERTY_TASK_NODE, KEY_RANGE_NO_PARAMETER, JavaPartType.SIGNATURE));
        parameterCategory.setDeletable(false);
        noParameterCategory.setDeletable(false);
        parameterCategory.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);
        noParameterCategory.setComponentBuilder(JavaMethodEditorBuilder.DEFAULT);

        IDETreeItem parameterItem = new PropertyTreeItem(SourceCodeDependency.fromProperty(PROPERTY_TASK_NODE, KEY_RANGE_PARAMETER, JavaPartType.CONTENT));
        IDETreeItem noParameterItem = new PropertyTreeItem(SourceCodeDependency.fromProperty(PROPERTY_TASK_NODE, KEY_RANGE_NO_PARAMETER, JavaPartType.CONTENT));
        parameterItem.setDeletable(false);
        noParameterItem.setDeletable(false);
        parameterItem.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
        noParameterItem.setComponentBuilder(JavaViewerEditorBuilder.WITH_PROCESS_LAYER);
        parameterCategory.getChildren().add(parameterItem);
        noParameterCategory.getChildren().add(noParameterItem);
        treeItem.getChildren().addAll(parameterCategory, noParameterCategory);

        return treeItem;
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    public boolean isDeleteActionEnabled() {
        return true;
    }

    /**
     * When the referenced task is deleted, the reference is cleared as part of the current action.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_TASK_NODE, null);
    }

    /**
     * The two checks are independent, so an event may both invalidate code and trigger a rename.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent propertyChangeEvent) {
        if (generatedCodeProperties.contains(propertyChangeEvent.getPropertyName())) {
            invalidateGeneratedCode(context);
        }

        // Rename sync wins over the activation check; with sync off, a "name" event falls to the
        // else branch and fails its "activated" test, so nothing happens.
        if (taskNodeReference.pointsToNode(node)) {
            if (synchronizeNameWithTask.isTrue() && propertyChangeEvent.getPropertyName().equals("name")) {
                updateNameFromTask(context, (TaskNode)node);
            } else if (node instanceof TaskNode && propertyChangeEvent.getPropertyName().equals("activated")) {
                context.getNodeManager().scheduleValidation(this);
            }
        }
    }

    /**
     * Matches on the old key because the reference still holds it; the update runs as its own undo
     * step after the current action.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        if (taskNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // The reference is re-pointed through NodeKeyUpdateAction.
            context.getActionHandler().executeNowUndoAfterCurrentAction(
                context,
                new NodeKeyUpdateAction(this, PROPERTY_TASK_NODE, keyChangeContext)
            );
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return supportedNodeClasses;
    }

    @Override
    @NotNull
    public JavaSourceCodeContentNode.ContentType getContentType() {
        return JavaSourceCodeContentNode.ContentType.REFERENCE_METHOD;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_EXECUTE_TASK_METHOD_NODE;
    }

    /**
     * Writes nothing if the reference does not resolve. Each overload returns
     * TaskParameterCollection, throws ScriptExecutionException and embeds the module and task
     * UUIDs as string literals. Inside each range the order is header, indent, intro, CONTENT
     * cursor, outro, outdent and closing brace, so indentation stays balanced.
     */
    @Override
    public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver nodeResolver) {
        TaskNode taskNode = taskNodeReference.getNode(nodeResolver);
        if (taskNode != null) {
            String methodName = getNodeName().stringValue();

            UUID taskNodeKey = taskNode.getUUID();
            // Cast to reach getModuleNode; the module UUID is needed alongside the task UUID.
            UUID moduleKey = ((AbstractIDENode) taskNode).getModuleNode().getUUID();

            // Overload taking processName, which is forwarded as the process name argument.
            filler.startCursor(KEY_RANGE_PARAMETER);
            {
                createMethodHeader(
                    filler,
                    "TaskParameterCollection",
                    methodName,
                    new String[]{"String processName"},
                    new String[]{"ScriptExecutionException"}
                );
                filler.incIndent();

                JavaMethodNode.fillInMethodIntro(filler, methodName);
                filler.startCursor(JavaPartType.CONTENT);
                {
                    // Double space before = is emitted as is into generated code.
                    filler.appendLine("UUID moduleID  = UUID.fromString(\"" + moduleKey.encode() + "\");");
                    filler.appendLine("UUID taskNodeID = UUID.fromString(\"" + taskNodeKey.encode() + "\");");
                    appendExecuteCall(filler, "processName", Collections.emptyList());
                }
                filler.endCursor(JavaPartType.CONTENT);
                filler.newLine();
                JavaMethodNode.fillInMethodOutro(filler);

                filler.decIndent();
                filler.appendLine("}");
                filler.newLine();
            }
            filler.endCursor(KEY_RANGE_PARAMETER);

            // Parameterless overload; appendExecuteCall substitutes the method's own name as a
            // quoted literal.
            filler.startCursor(KEY_RANGE_NO_PARAMETER);
            {
                createMethodHeader(
                    filler,
                    "TaskParameterCollection",
                    methodName,
                    null,
                    new String[]{"ScriptExecutionException"}
                );
                filler.incIndent();

                JavaMethodNode.fillInMethodIntro(filler, methodName);
                filler.startCursor(JavaPartType.CONTENT);
                {
                    filler.appendLine("UUID moduleID  = UUID.fromString(\"" + moduleKey.encode() + "\");");
                    filler.appendLine("UUID taskNodeID = UUID.fromString(\"" + taskNodeKey.encode() + "\");");
                    appendExecuteCall(filler, null, Collections.emptyList());
                }
                filler.endCursor(JavaPartType.CONTENT);
                filler.newLine();
                JavaMethodNode.fillInMethodOutro(filler);

                filler.decIndent();
                filler.appendLine("}");
                filler.newLine();
            }
            filler.endCursor(KEY_RANGE_NO_PARAMETER);

            // A third overload is written only when the task declares input parameters, with one
            // Java parameter per input in declaration order.
            List<TaskParameter> taskInputParameters = taskNode.getTaskConfiguration(nodeResolver).getTaskParameterHandler().getInputParameterList();
            if (!taskInputParameters.isEmpty()) {
                Map<String, String> map = collectParameterTypes(taskInputParameters);
                String[] parameterDeclarations = toParameterDeclarations(map);

                filler.startCursor(KEY_RANGE_RETURN);
                {
                    createMethodHeader(
                        filler,
                        "TaskParameterCollection",
                        methodName,
                        parameterDeclarations,
                        new String[]{"ScriptExecutionException"}
                    );
                    filler.incIndent();

                    JavaMethodNode.fillInMethodIntro(filler, methodName);
                    filler.startCursor(JavaPartType.CONTENT);
                    {
                        filler.appendLine("UUID moduleID  = UUID.fromString(\"" + moduleKey.encode() + "\");");
                        filler.appendLine("UUID taskNodeID = UUID.fromString(\"" + taskNodeKey.encode() + "\");");
                        appendExecuteCall(filler, null, map.keySet());
                    }
                    filler.endCursor(JavaPartType.CONTENT);
                    filler.newLine();
                    JavaMethodNode.fillInMethodOutro(filler);

                    filler.decIndent();
                    filler.appendLine("}");
                    filler.newLine();
                }
                filler.endCursor(KEY_RANGE_RETURN);
            }
        }
    }

    /**
     * Claims a signature when the name matches this node's name and the parameters are empty, a
     * single String, or the task's input types in order; an unresolved task claims nothing.
     */
    @Override
    public boolean ownsMethod(NodeResolver resolver, String methodName, List<String> parameterTypes, boolean returnsArrays) {
        TaskNode taskNode = taskNodeReference.getNode(resolver);
        if (taskNode == null) {
            return false;
        }

        return methodName.equals(getNodeName().stringValue())
            && (parameterTypes.isEmpty()
                || AutomaticMethodGenerator.checkParams(parameterTypes, "String")
                || matchesInputParameters(resolver, taskNode, parameterTypes)
        );
    }

    /**
     * Uses the same collectParameterTypes ordering as fillSourceCode, so matching mirrors the
     * generated third overload exactly.
     */
    private boolean matchesInputParameters(NodeResolver resolver, TaskNode taskNode, List<String> parameterTypes) {
        List<TaskParameter> taskInputParameters = taskNode.getTaskConfiguration(resolver).getTaskParameterHandler().getInputParameterList();
        if (taskInputParameters.isEmpty()) {
            return parameterTypes.isEmpty();
        }

        Map<String, String> params = collectParameterTypes(taskInputParameters);
        String[] declaredParameterTypes = params.values().toArray(new String[0]);
        return AutomaticMethodGenerator.checkParams(parameterTypes, declaredParameterTypes);
    }

    /**
     * Hand editing is allowed only while the name is not tied to the task.
     */
    @Override
    public boolean isEditable() {
        return synchronizeNameWithTask.isFalse();
    }

    /**
     * Every generated overload is private.
     */
    @Override
    protected void appendVisibility(IDESourceCodeFiller filler) {
        filler.append(JavaVisibility.PRIVATE.getSourceCodeString());
    }

    /**
     * Compiler messages are passed through unchanged.
     */
    @Override
    protected CompilerMessage createLocalCompilationMessage(CompilerMessage msg) {
        return msg;
    }

    @Override
    protected boolean displayCodePosition() {
        return true;
    }

    /**
     * Keys must match those read by the import constructor.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> map) {
        map.put(PROPERTY_IS_SYNCHRONIZED_NAME, synchronizeNameWithTask);
        taskNodeReference.fillPropertiesMap(PROPERTY_TASK_NODE, map);
    }

    /**
     * Missing task is an error; a resolved but deactivated task is only a warning. A set reference
     * that fails to resolve yields neither.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);
        if (!taskNodeReference.isSet()) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Aufgabe, die ausgeführt werden soll!"));
        } else {
            TaskNode taskNode = taskNodeReference.getNode(externalAccessManager.getNodeResolver());
            if (taskNode != null && !taskNode.isActivated()) {
                validationResult.warning(UIText.DE("Die gewählte Aufgabe ist nicht aktiviert!"));
            }
        }
    }

    /**
     * Passes old and new names to the source owner so it can react to the renamed method
     * identifier.
     */
    @Override
    protected void nameChanged(@Nullable IDEContext context, Identifier oldName, Identifier newName) {
        super.nameChanged(context, oldName, newName);
        getSourceCodeOwner().notifyMethodIdentifierChanged(context, oldName.stringValue(), newName.stringValue());
    }

    private Bool getSynchronizeNameWithTask() {
        return synchronizeNameWithTask;
    }

    /**
     * Turning sync on renames immediately from the task, if it resolves; turning it off leaves the
     * current name.
     */
    private void setSynchronizeNameWithTask(IDEContext context, Bool newValue) {
        synchronizeNameWithTask = newValue;
        if (newValue.isTrue()) {
            updateNameFromTask(context, taskNodeReference.getNode(context.getExternalAccessManager().getNodeResolver()));
        }
    }

    /**
     * Produces "Type identifier" strings in map order, converting each task parameter name to a
     * Java identifier.
     */
    private String[] toParameterDeclarations(Map<String, String> map) {
        return map.entrySet().stream()
            .map(entry -> entry.getValue() + " " + InternalIDEUtil.convertToJavaIdentifier(entry.getKey()))
            .toArray(String[]::new);
    }

    /**
     * A null methodNameVarArg becomes the node name as a string literal, e.g. a node named run
     * gives "run" in quotes. With parameters, the generated code fills a local collection, adding
     * each value under its original name from the variable of its converted name; otherwise a
     * fresh empty collection is passed. The final statement uses append, so the caller ends the
     * line.
     */
    private void appendExecuteCall(@NotNull IDESourceCodeFiller filler, @Nullable String methodNameVarArg, @NotNull Collection<String> parameterNames) {
        if (methodNameVarArg == null) {
            methodNameVarArg = "\"" + getNodeName().stringValue() + "\"";
        }
        String parameterVarArg = "TaskParameterCollection.createParameter()";

        if (!parameterNames.isEmpty()) {
            filler.appendLine(("TaskParameterCollection taskParameterCollection = TaskParameterCollection.createParameter();"));
            parameterNames.forEach(parameter -> filler.appendLine("taskParameterCollection.parameter(Name.valueOf(\"" + parameter + "\"), " + InternalIDEUtil.convertToJavaIdentifier(parameter) + ");"));
            parameterVarArg = "taskParameterCollection";
        }

        filler.append("return context.executeTask(this, moduleID, taskNodeID, " + methodNameVarArg+ ", " + parameterVarArg + ");");
    }

    /**
     * Maps each parameter name to the class name of its base type's NIL value. For duplicate names
     * the first entry is kept, and LinkedHashMap preserves task order, which code generation and
     * ownsMethod both rely on.
     */
    private Map<String, String> collectParameterTypes(List<TaskParameter> taskParameters) {
        return taskParameters.stream().collect(Collectors.toMap(
            parameter -> parameter.getName().toString(),
            parameter -> parameter.getDataTypeBuilder().getBaseDataType().NIL().getClass().getName(),
            (t1, t2) -> t1,
            LinkedHashMap::new
        ));
    }

    /**
     * The task name must be converted because a task name need not be a valid Java identifier.
     */
    private String toJavaMethodName(TaskNode taskNode) {
        return InternalIDEUtil.convertToJavaIdentifier(taskNode.getNodeName().stringValue());
    }

    /**
     * Renames as an undo step before the current action; a null task, such as an unresolved
     * reference, is ignored.
     */
    private void updateNameFromTask(IDEContext context, TaskNode taskNode) {
        if (taskNode != null) {
            context.getActionHandler().executeNowUndoBeforeCurrentAction(
                context,
                new PropertyChangeAction(context, this, "name", Identifier.valueOf(toJavaMethodName(taskNode)))
            );
        }
    }

    /**
     * Routes edits of PROPERTY_TASK_NODE to the node's taskNodeReference; the filter class limits
     * the operation to this node type.
     */
    private static class TaskReferenceChangeOperation
         extends AbstractNodeReferencePropertyChangeOperation<JavaExecuteTaskMethodNode, TaskNode>
         implements ClassOperationFilter
    {
        TaskReferenceChangeOperation() {
            super(PROPERTY_TASK_NODE);
        }

        @Override
        public NodeReference<TaskNode> getNodeReference(NodeResolver resolver, JavaExecuteTaskMethodNode node) {
            return node.taskNodeReference;
        }

        @Nullable
        @Override
        public Class<? extends IDENode> getFilterClass() {
            return JavaExecuteTaskMethodNode.class;
        }
    }
}
