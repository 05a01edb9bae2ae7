package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.data.DataTypeBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.java.DynamicIDEJavaTask;
import com.calnolio.common.ide.java.IDEJavaExecutionContextImpl;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.java.MemberGenerator;
import com.calnolio.common.ide.nodes.tasks.AbstractTaskNode;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.SourceCodeTab;
import com.calnolio.common.ide.sections.java.TreeEditorTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_reflection.ReflectionUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node implementation for a task written in Java-syntax.
 */
public class JavaTaskNode
        extends AbstractTaskNode
        implements JavaSourceCodeHolder, ReferringNode,
        NodeConfigurationHolder<PrimitiveDatatypeUsageConfiguration>,
        TreeItemBuilder {

    /** transient field to avoid serializing this data */
    private transient JavaCodeDelegate<JavaTaskNode> codeDelegate;
    private final PrimitiveDatatypeUsageConfiguration configuration;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    public JavaTaskNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container);
        codeDelegate = new JavaCodeDelegate<>(this, JavaClassCollector::new);
        configuration = new PrimitiveDatatypeUsageConfiguration(this);
    }

    public JavaTaskNode(ImportHandler importHandler, Map<String, Data> data) {
        super(importHandler, data);
        codeDelegate = new JavaCodeDelegate<>(this, JavaClassCollector::new, importHandler);
        configuration = new PrimitiveDatatypeUsageConfiguration(this, data);
    }

    public static void initEditControllerProperties() {
        AbstractTaskNode.initEditControllerProperties();
        JavaSourceCodeHolder.registerPropertyChangeOperations();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_TASK_NODE,
                AdvancedTaskConfigurationTab.TAB_META_INFO,
                TreeEditorTab.TAB_META_INFO,
                SourceCodeTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        PrimitiveDatatypeUsageConfiguration.registerPropertyChangeOperation();
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
        return new NodeTreeItem(context, node);
    }

    @NotNull
    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public PrimitiveDatatypeUsageConfiguration getNodeConfiguration() {
        return configuration;
    }

    @Override
    public void firePropertyChangeEvent(IDEContext context, String field, Object oldValue, Object newValue) {
        super.firePropertyChangeEvent(context, field, oldValue, newValue);
        codeDelegate.propertyChanged(context, field);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_TASK_NODE;
    }

    @Override
    public @NotNull TaskParameterUsage getTaskParameterUsage(@NotNull NodeResolver nodeResolver) {
        return TaskParameterUsage.INPUT_AND_OUTPUT;
    }

    @NotNull
    @Override
    public Task createTask(IDEExecutionContext ctx, ProcessLogger log, ClassLoader parentClassLoader) {
        return new Task(log, getNodeName().stringValue()) {
            @Override
            protected void doExecute(IDEExecutionContext context) throws ScriptExecutionException {
                try {
                    DynamicIDEJavaTask javaTask = ReflectionUtil.<DynamicIDEJavaTask>
                            newInstanceForClass(((DynamicIDEJavaEnvironment.ProjectClassLoader) parentClassLoader)
                            .<DynamicIDEJavaTask>loadClass(getUUID()));
                    javaTask.setProcessLogger(log);
                    javaTask.execute(new IDEJavaExecutionContextImpl(ctx, log, getProjectNode()));
                } catch (ClassNotFoundException e) {
                    throw new ScriptExecutionException(e);
                }
            }
        };
    }

    public String getClassName(boolean addUUID) {
        if (addUUID){
            return InternalIDEUtil.convertToJavaIdentifier(getNodeName().stringValue()+"_"+getUUID().encode());
        }
        return InternalIDEUtil.convertToJavaIdentifier(getNodeName().stringValue());
    }

    @Override
    public VarChar getSourceCode(NodeResolver resolver) {
        return codeDelegate.getSourceCode(resolver);
    }

    @Override
    public boolean isAutoGeneratedMethod(NodeResolver resolver, String methodName, List<String> typeList) {
        return codeDelegate.isAutoGeneratedMethod(resolver, methodName, typeList);
    }

    @Override
    public boolean isAutoGeneratedMember(String methodName, String typeList, NodeResolver resolver) {
        return codeDelegate.isAutoGeneratedMember(methodName,typeList,resolver);
    }

    @Override
    public String createJavaCodeForExport(NodeResolver resolver) {
        return codeDelegate.generateSourceCodeForExport(resolver);
    }

    @Override
    public @NotNull List<CompilerMessage> getCompilerMessages() {
        return codeDelegate.getCompilerMessages();
    }

    @Override
    public void invalidateGeneratedCode(IDEContext context) {
        codeDelegate.invalidateGeneratedCode(context);
    }

    @Override
    public void setCompilationResult(@NotNull NotificationHelper notificationHelper,
            @NotNull NodeResolver resolver, @NotNull CompilationResult result) {
        codeDelegate.setCompilationResult(notificationHelper, resolver, result);
    }

    @Override
    public String getQualifiedClassName() {
        return getPackageName() + "." + getClassName(true);
    }

    @Override
    public boolean isContextAvailableAsMember() {
        return true;
    }

    @Override
    public boolean useData() {
        return configuration.useData();
    }

    @Override
    public void setActivationFlag(IDEContext context, Bool activated) {
        if (!getActivationFlag().equals(activated)) {
            super.setActivationFlag(context, activated);
            getProjectNode().getJavaEnvironment().invalidate();
        }
    }

    @Override
    public void implicitActivationStateChanged(IDEContext context) {
        // The effective activation state follows the parent only while the explicit flag is set.
        if (getActivationFlag().booleanValue()){
            getProjectNode().getJavaEnvironment().invalidate();
        }
        super.implicitActivationStateChanged(context);
    }

    public static List<AutomaticMethodGenerator> createTaskParameterMethods(TaskNode taskNode, @NotNull NodeResolver resolver){
        List<AutomaticMethodGenerator> taskParameterMethods = new ArrayList<>();
        for (TaskParameter taskParameter : taskNode.getTaskParameterHandler(resolver).getInputParameterList()) {
            taskParameterMethods.add(new InputParameterGenerator(taskNode,taskParameter));
        }
        for (TaskParameter taskParameter : taskNode.getTaskParameterHandler(resolver).getOutputParameterList()) {
            taskParameterMethods.add(new OutputParameterGenerator(taskNode,taskParameter));
        }
        return taskParameterMethods;
    }

    @Override
    public void finalizeCreation(IDEContext context) {
        super.finalizeCreation(context);
        JavaMethodNodeCreator methodCreator = new JavaMethodNodeCreator(Identifier.valueOf("doExecute"),
                Text.NIL,
                Text.valueOf("ScriptExecutionException"),
                this
        );
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                new CreateNodeAction(createDashboardDataKey(), methodCreator, false, false));

        codeDelegate.ownerMoved(context);
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
        return PasteReferenceAction.NodeAccessType.TASK_REFERRING_ABILITY;
    }

    @Override protected void doKill(IDEContext context) {
        super.doKill(context);
        codeDelegate.kill(context);
    }

    @Override protected void fillInFurtherAdditionalProperties(Map<String, Data> properties) {
        configuration.fillPropertyMap(properties);
    }

    @Override protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
        codeDelegate.ownerMoved(context);
    }

    @Override
    protected void doFurtherValidation(ValidationResult result, IDEExternalAccessManager access) {
        codeDelegate.validateCompilation(result);
    }

    private static class JavaClassCollector extends SourceCodeCollector<JavaTaskNode> {

        private final List<AutomaticMemberGenerator> automaticMembers;
        private final List<AutomaticMethodGenerator> automaticMethods;

        public JavaClassCollector(JavaTaskNode node) {
            super(node);
            automaticMembers = Collections.<AutomaticMemberGenerator>singletonList(new MemberGenerator(JavaVisibility.PRIVATE, "IDEJavaExecutionContext", "context"));
            automaticMethods = Collections.<AutomaticMethodGenerator>singletonList(new ExecuteMethodGenerator(classNode));
        }

        @Override
        protected @NotNull String getClassName(boolean addUUID) {
            return classNode.getClassName(addUUID);
        }

        @Override
        protected @Nullable String getSuperClassName(NodeResolver resolver) {
            return DynamicIDEJavaTask.class.getSimpleName();
        }

        @Override
        protected List<AutomaticMemberGenerator> getAutomaticMembers(NodeResolver resolver) {
            return automaticMembers;
        }

        @Override
        protected List<AutomaticMethodGenerator> getAutomaticMethods(@NotNull NodeResolver resolver) {
            List<AutomaticMethodGenerator> allAutomaticMethods = new ArrayList<>(automaticMethods);
            allAutomaticMethods.addAll(JavaTaskNode.createTaskParameterMethods(classNode, resolver));
            return allAutomaticMethods;
        }

        @Override
        protected @NotNull List<String> getAutomaticImports(NodeResolver resolver) {
            if (classNode.useData()) {
                return JavaImport.DATA.getImportList();
            } else {
                return JavaImport.DEFAULT.getImportList();
            }
        }
    }

    public static class ExecuteMethodGenerator implements AutomaticMethodGenerator {

        private final JavaSourceCodeHolder nodeHolder;

        public ExecuteMethodGenerator(JavaSourceCodeHolder nodeHolder) {
            this.nodeHolder = nodeHolder;
        }


        @Override public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver) {
            if (filler.isForExternalEditor()){
                filler.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }
            filler.appendLine("public void execute(IDEJavaExecutionContext context) throws ScriptExecutionException {");
            filler.incIndent();
            JavaMethodNode.fillInMethodIntro(filler, nodeHolder.getNodeName().stringValue()+".init");
            filler.appendLine("this.context = context;");
            filler.appendLine("doExecute();");
            JavaMethodNode.fillInMethodOutro(filler);
            filler.decIndent();
            filler.appendLine("}");
        }

        @Override public boolean ownsMethod(NodeResolver nodeResolver, String name, List<String> paramTypes,
                boolean forImport) {
            return name.equals("execute") &&
                    AutomaticMethodGenerator.checkParams(paramTypes, "IDEJavaExecutionContext");
        }
    }

    private static class InputParameterGenerator implements AutomaticMethodGenerator {
        private final TaskNode taskNode;
        private final TaskParameter taskParameter;

        private InputParameterGenerator(TaskNode taskNode, TaskParameter taskParameter) {
            this.taskNode = taskNode;
            this.taskParameter = taskParameter;
        }

        @Override
        public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver) {
            if (taskParameter.getDataTypeBuilder() == null) {
                return;
            }
            UserDefinedDataType datatype = taskParameter.getDataTypeBuilder().getUserDefinedDataType(resolver);
            String dataType = filler.isUseData()? taskParameter.getDefaultValue().getClass().getSimpleName() : DataUtil.getJavaTypeName(datatype.getBaseDataType());

            if (filler.isForExternalEditor()){
                filler.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }
            filler.appendLine("private " + dataType + " "+ getterName() +"() throws IllegalDataException {");
            filler.incIndent();
            filler.appendLine("ln.base_data.other.UUID moduleID  = ln.base_data.other.UUID.fromString(\"" + ((AbstractIDENode) taskNode).getModuleNode().getUUID().encode() + "\");");
            filler.appendLine("ln.base_data.other.UUID taskNodeID = ln.base_data.other.UUID.fromString(\"" + taskNode.getUUID().encode() + "\");");

            if (filler.isUseData()) {
                filler.appendLine("return context.getDataInputParameter(" + "ln.base_data.text.Name" + ".valueOf(" + "\"" + taskParameter.getName().stringValue() + "\"), moduleID, taskNodeID);");
            }else {
                filler.appendLine("return (" + DataUtil.getJavaClassName(datatype.getBaseDataType()) + ") " + "context.getInputParameter(" + "ln.base_data.text.Name" + ".valueOf(" + "\"" + taskParameter.getName().stringValue() + "\"), moduleID, taskNodeID);");
            }

            filler.decIndent();
            filler.appendLine("}");
            filler.appendLine("");
        }

        private @NotNull String getterName() {
            return "get" + InternalIDEUtil.getCamelCaseName(InternalIDEUtil.convertToJavaIdentifier(taskParameter.getName().stringValue()));
        }

        @Override public boolean ownsMethod(NodeResolver nodeResolver, String name, List<String> paramTypes,
                boolean forImport) {
            return paramTypes.isEmpty() && name.equals(getterName());
        }
    }

    private static class OutputParameterGenerator implements AutomaticMethodGenerator {
        private final TaskNode taskNode;
        private final TaskParameter taskParameter;

        private OutputParameterGenerator(TaskNode taskNode, TaskParameter taskParameter) {
            this.taskNode = taskNode;
            this.taskParameter = taskParameter;
        }

        @Override
        public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver) {
            String dataTypeName = javaTypeName(resolver, filler.isUseData());
            if (dataTypeName == null) {
                return;
            }

            if (filler.isForExternalEditor()){
                filler.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }
            filler.appendLine("private void " + setterName() + "("+ dataTypeName + " value) throws IllegalDataException {");
            filler.incIndent();

            filler.appendLine("ln.base_data.other.UUID moduleID  = ln.base_data.other.UUID.fromString(\"" + ((AbstractIDENode) taskNode).getModuleNode().getUUID().encode() + "\");");
            filler.appendLine("ln.base_data.other.UUID taskNodeID = ln.base_data.other.UUID.fromString(\"" + taskNode.getUUID().encode() + "\");");

            if (filler.isUseData()) {
                filler.appendLine("context.setDataOutputParameter(" + "ln.base_data.text.Name" + ".valueOf(" + "\"" + taskParameter.getName().stringValue() + "\"), value, moduleID, taskNodeID);");
            }else {
                filler.appendLine("context.setOutputParameter(" + "ln.base_data.text.Name" + ".valueOf(" + "\"" + taskParameter.getName().stringValue() + "\"), value, moduleID, taskNodeID);");
            }

            filler.decIndent();
            filler.appendLine("}");
            filler.appendLine("");
        }

        private @NotNull String setterName() {
            return "set" + InternalIDEUtil.getCamelCaseName(InternalIDEUtil.convertToJavaIdentifier(taskParameter.getName().stringValue()));
        }

        private @Nullable String javaTypeName(NodeResolver resolver, boolean useData){
            DataTypeBuilder dtBuilder = taskParameter.getDataTypeBuilder();
            if (dtBuilder == null) {
                return null;
            }
            UserDefinedDataType datatype = dtBuilder.getUserDefinedDataType(resolver);
            return useData ? taskParameter.getDefaultValue().getClass().getSimpleName() : DataUtil.getJavaTypeName(datatype.getBaseDataType());
        }

        @Override public boolean ownsMethod(NodeResolver nodeResolver, String name, List<String> paramTypes,
                boolean forImport) {
            return AutomaticMethodGenerator.checkParams(paramTypes, javaTypeName(nodeResolver, forImport)) &&
                    name.equals(setterName());
        }
    }
}
