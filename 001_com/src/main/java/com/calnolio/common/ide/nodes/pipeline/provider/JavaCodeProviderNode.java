package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.editor.tree.component.builder.StructureNodeEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.java.DynamicIDEJavaDataRowProvider;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.java.IDEJavaExecutionContextImpl;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PasteContext;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.java.AutomaticMemberGenerator;
import com.calnolio.common.ide.nodes.java.AutomaticMethodGenerator;
import com.calnolio.common.ide.nodes.java.IDESourceCodeFiller;
import com.calnolio.common.ide.nodes.java.JavaCodeDelegate;
import com.calnolio.common.ide.nodes.java.JavaImport;
import com.calnolio.common.ide.nodes.java.JavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.java.JavaTaskNode;
import com.calnolio.common.ide.nodes.java.JavaVisibility;
import com.calnolio.common.ide.nodes.java.PrimitiveDatatypeUsageConfiguration;
import com.calnolio.common.ide.nodes.java.SourceCodeCollector;
import com.calnolio.common.ide.nodes.java.SourceCodeGenerator;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.AbstractPipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.java.DataOutputRowClassGenerator;
import com.calnolio.common.ide.nodes.pipeline.java.MemberGenerator;
import com.calnolio.common.ide.nodes.pipeline.java.OutputRowClassGenerator;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.SourceCodeTab;
import com.calnolio.common.ide.sections.java.TreeEditorTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.OutputTab;
import com.calnolio.common.ide.sections.tasks.advancedconfiguration.AdvancedTaskConfigurationTab;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.api.impl.OutputDataRowImpl;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_reflection.ReflectionUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the user a possibility to write java-code for reading data.
 */
public class JavaCodeProviderNode extends AbstractProviderNode
        implements JavaSourceCodeHolder, ReferringNode, NodeConfigurationHolder<PrimitiveDatatypeUsageConfiguration>,
        TreeItemBuilder {
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private transient JavaCodeDelegate<JavaCodeProviderNode> codeDelegate;
    private final PrimitiveDatatypeUsageConfiguration datatypeConfiguration;

    public JavaCodeProviderNode(IDEContext context, NewNodeConfigurationContainer container) {
        super(context, container, AbstractPipelineEntryNode.OutputType.USER_DEFINED);
        codeDelegate = new JavaCodeDelegate<>(this, JavaCodeCollector::new);
        datatypeConfiguration = new PrimitiveDatatypeUsageConfiguration(this);
    }

    public JavaCodeProviderNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
        codeDelegate = new JavaCodeDelegate<>(this, JavaCodeCollector::new, importHandler);
        datatypeConfiguration = new PrimitiveDatatypeUsageConfiguration(this, properties);
    }

    public static void initEditControllerProperties() {
        AbstractProviderNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JAVA_PROVIDER_NODE,
                AdvancedTaskConfigurationTab.TAB_META_INFO, TreeEditorTab.TAB_META_INFO, SourceCodeTab.TAB_META_INFO,
                OutputTab.TAB_META_INFO, PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
        PrimitiveDatatypeUsageConfiguration.registerPropertyChangeOperation();
        JavaSourceCodeHolder.registerPropertyChangeOperations();
    }

    @NotNull
    @Override
    public NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem parent, @NotNull AbstractIDENode node) {
        NodeTreeItem treeItem = new NodeTreeItem(context, node);
        treeItem.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);
        return treeItem;
    }

    @NotNull
    @Override
    public PropertyChangeSupport getPropertyChangeSupport() {
        return propertyChangeSupport;
    }

    @Override
    public PrimitiveDatatypeUsageConfiguration getNodeConfiguration() {
        return datatypeConfiguration;
    }

    @Override
    public boolean useData() {
        return datatypeConfiguration.useData();
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_JAVA_PROVIDER_NODE;
    }

    @Override
    public void firePropertyChangeEvent(IDEContext context, String name, Object oldValue, Object newValue) {
        super.firePropertyChangeEvent(context, name, oldValue, newValue);
        codeDelegate.propertyChanged(context, name);
    }

    @Override
    public IDEDataRowProvider createDataRowProvider(ProcessLogger processLogElement, ClassLoader classLoader,
            DataProvider dataProvider) throws ScriptExecutionException {
        try {
            DynamicIDEJavaEnvironment.ProjectClassLoader projectClassLoader =
                    (DynamicIDEJavaEnvironment.ProjectClassLoader) classLoader;
            DynamicIDEJavaDataRowProvider ideDataRowProvider = (DynamicIDEJavaDataRowProvider) ReflectionUtil
                    .newInstanceForClass(projectClassLoader.loadClass(getUUID()), new Object[0]);
            ideDataRowProvider.setProcessLogger(processLogElement);
            return new IDEDataRowProvider(processLogElement) {

                @Override
                public void init(IDEExecutionContext context, DataRowMetaData outputMetaData)
                        throws ScriptExecutionException {
                    ideDataRowProvider.init(
                            new IDEJavaExecutionContextImpl(context, processLogElement, getProjectNode()),
                            outputMetaData.toRT());
                }

                @Override
                public void start(OutputDataRow output) throws ScriptExecutionException {
                    ideDataRowProvider.start(new OutputDataRowImpl(output));
                }

                @Override
                public void cleanup(Throwable t) throws Exception {
                    ideDataRowProvider.cleanup(t);
                }
            };
        } catch (ClassNotFoundException e) {
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    public void invalidateGeneratedCode(IDEContext context) {
        codeDelegate.invalidateGeneratedCode(context);
    }

    @Override
    public VarChar getSourceCode(NodeResolver nodeResolver) {
        return codeDelegate.getSourceCode(nodeResolver);
    }

    @Override
    public boolean isAutoGeneratedMethod(NodeResolver nodeResolver, String methodName, List<String> params) {
        return codeDelegate.isAutoGeneratedMethod(nodeResolver, methodName, params);
    }

    @Override
    public boolean isAutoGeneratedMember(String name, String type, NodeResolver nodeResolver) {
        return codeDelegate.isAutoGeneratedMember(name, type, nodeResolver);
    }

    @Override
    public String createJavaCodeForExport(NodeResolver nodeResolver) {
        return codeDelegate.generateSourceCodeForExport(nodeResolver);
    }

    @NotNull
    @Override
    public List<CompilerMessage> getCompilerMessages() {
        return codeDelegate.getCompilerMessages();
    }

    @Override
    public void setCompilationResult(@NotNull NotificationHelper helper, @NotNull NodeResolver nodeResolver,
            @NotNull CompilationResult result) {
        codeDelegate.setCompilationResult(helper, nodeResolver, result);
    }

    @Override
    public boolean isContextAvailableAsMember() {
        return true;
    }

    @Override
    public String getQualifiedClassName() {
        return getPackageName() + "." + getClassName(true);
    }

    public String getClassName(boolean includeUuid) {
        if (includeUuid) {
            return InternalIDEUtil.convertToJavaIdentifier(getNodeName().stringValue() + "_" + getUUID().encode());
        }
        return InternalIDEUtil.convertToJavaIdentifier(getNodeName().stringValue());
    }

    @Override
    public void setActivationFlag(IDEContext context, Bool newValue) {
        if (!getActivationFlag().equals(newValue)) {
            super.setActivationFlag(context, newValue);
            getProjectNode().getJavaEnvironment().invalidate();
        }
    }

    @Override
    public void implicitActivationStateChanged(IDEContext context) {
        // The effective activation state follows the parent only while the explicit flag is set.
        if (getActivationFlag().booleanValue()) {
            getProjectNode().getJavaEnvironment().invalidate();
        }
        super.implicitActivationStateChanged(context);
    }

    @Override
    public void finalizeCreation(IDEContext context) {
        super.finalizeCreation(context);
        // create child nodes
        JavaMethodNodeCreator doInitCreator = new JavaMethodNodeCreator(Identifier.valueOf("doInit"),
                Text.valueOf("DataRowMetaData outputMetaData"), Text.valueOf("ScriptExecutionException"), this);
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                new CreateNodeAction(createDashboardDataKey(), doInitCreator, false, false));

        JavaMethodNodeCreator doStartCreator = new JavaMethodNodeCreator(Identifier.valueOf("doStart"),
                Text.valueOf("MyOutputDataRow output"), Text.valueOf("ScriptExecutionException"), this);
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                new CreateNodeAction(createDashboardDataKey(), doStartCreator, false, false));

        JavaMethodNodeCreator cleanupCreator = new JavaMethodNodeCreator(Identifier.valueOf("cleanup"),
                Text.valueOf("Throwable t"), Text.valueOf("Exception"), this);
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context,
                new CreateNodeAction(createDashboardDataKey(), cleanupCreator, false, false));
        codeDelegate.ownerMoved(context);
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility() {
        return PasteReferenceAction.NodeAccessType.TASK_REFERRING_ABILITY;
    }

    @Override
    protected void doKill(IDEContext context) {
        super.doKill(context);
        codeDelegate.kill(context);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        datatypeConfiguration.fillPropertyMap(properties);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager eam) {
        super.doValidate(validationResult, eam);
        codeDelegate.validateCompilation(validationResult);
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext) {
        super.nodePasted(context, pasteContext);
        codeDelegate.ownerMoved(context);
    }

    private static class JavaCodeCollector extends SourceCodeCollector<JavaCodeProviderNode> {
        private final List<SourceCodeGenerator> rowClassGenerators;
        private final List<SourceCodeGenerator> dataRowClassGenerators;
        private final List<AutomaticMethodGenerator> methodGenerators;
        private final List<AutomaticMemberGenerator> memberGenerators;

        public JavaCodeCollector(JavaCodeProviderNode classNode) {
            super(classNode);
            rowClassGenerators = Collections.singletonList(new OutputRowClassGenerator(classNode::getOutputMetaData, null));
            dataRowClassGenerators = Collections
                    .singletonList(new DataOutputRowClassGenerator(classNode::getOutputMetaData, null));
            methodGenerators = Arrays.asList(new InitMethodGenerator(classNode), new StartMethodGenerator(classNode));
            memberGenerators = Collections
                    .singletonList(new MemberGenerator(JavaVisibility.PRIVATE, "IDEJavaExecutionContext", "context"));
        }

        @NotNull
        @Override
        protected String getClassName(boolean includeUuid) {
            return classNode.getClassName(includeUuid);
        }

        @Nullable
        @Override
        protected String getSuperClassName(NodeResolver nodeResolver) {
            return DynamicIDEJavaDataRowProvider.class.getSimpleName();
        }

        @Override
        protected List<AutomaticMemberGenerator> getAutomaticMembers(NodeResolver nodeResolver) {
            return memberGenerators;
        }

        @Override
        protected List<AutomaticMethodGenerator> getAutomaticMethods(@NotNull NodeResolver nodeResolver) {
            List<AutomaticMethodGenerator> result = new ArrayList<>(methodGenerators);
            result.addAll(JavaTaskNode.createTaskParameterMethods(classNode, nodeResolver));
            return result;
        }

        @NotNull
        @Override
        protected List<SourceCodeGenerator> getInnerClassGenerators() {
            return classNode.useData() ? dataRowClassGenerators : rowClassGenerators;
        }

        @NotNull
        @Override
        protected List<String> getAutomaticImports(NodeResolver nodeResolver) {
            return classNode.useData() ? JavaImport.DATA.getImportList() : JavaImport.DEFAULT.getImportList();
        }
    }

    private static class StartMethodGenerator implements AutomaticMethodGenerator {
        private final JavaSourceCodeHolder holder;

        public StartMethodGenerator(JavaSourceCodeHolder holder) {
            this.holder = holder;
        }

        @Override
        public void fillSourceCode(IDESourceCodeFiller codeFiller, NodeResolver nodeResolver) {
            if (codeFiller.isForExternalEditor()) {
                codeFiller.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }
            codeFiller.appendLine("public void start(OutputDataRow output) throws ScriptExecutionException {");
            codeFiller.incIndent();
            JavaMethodNode.fillInMethodIntro(codeFiller, holder.getNodeName().stringValue() + ".init");
            codeFiller.appendLine("doStart(new MyOutputDataRow(output));");
            JavaMethodNode.fillInMethodOutro(codeFiller);
            codeFiller.decIndent();
            codeFiller.appendLine("}");
        }

        @Override
        public boolean ownsMethod(NodeResolver nodeResolver, String methodName, List<String> parameterList,
                boolean includeAutoGenerated) {
            return methodName.equals("start") && AutomaticMethodGenerator.checkParams(parameterList, "OutputDataRow");
        }
    }

    private static class InitMethodGenerator implements AutomaticMethodGenerator {
        private final JavaSourceCodeHolder holder;

        public InitMethodGenerator(JavaSourceCodeHolder holder) {
            this.holder = holder;
        }

        @Override
        public void fillSourceCode(IDESourceCodeFiller codeFiller, NodeResolver nodeResolver) {
            if (codeFiller.isForExternalEditor()) {
                codeFiller.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }
            codeFiller.appendLine("public void init(IDEJavaExecutionContext context,"
                    + " DataRowMetaData outputMetaData) throws ScriptExecutionException {");
            codeFiller.incIndent();
            JavaMethodNode.fillInMethodIntro(codeFiller, holder.getNodeName().stringValue() + ".init");
            codeFiller.appendLine("this.context = context;");
            codeFiller.appendLine("doInit(outputMetaData);");
            JavaMethodNode.fillInMethodOutro(codeFiller);
            codeFiller.decIndent();
            codeFiller.appendLine("}");
        }

        @Override
        public boolean ownsMethod(NodeResolver nodeResolver, String methodName, List<String> parameterList,
                boolean includeAutoGenerated) {
            return methodName.equals("init")
                    && AutomaticMethodGenerator.checkParams(parameterList, "IDEJavaExecutionContext",
                            "DataRowMetaData");
        }
    }
}
