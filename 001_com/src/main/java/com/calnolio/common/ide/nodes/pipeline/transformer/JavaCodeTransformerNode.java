package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.editor.tree.component.builder.StructureNodeEditorBuilder;
import com.calnolio.common.ide.editor.tree.item.IDETreeItem;
import com.calnolio.common.ide.editor.tree.item.NodeTreeItem;
import com.calnolio.common.ide.editor.tree.item.TreeItemBuilder;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.java.DynamicIDEJavaDataRowTransformer;
import com.calnolio.common.ide.java.DynamicIDEJavaEnvironment;
import com.calnolio.common.ide.java.IDEJavaExecutionContextImpl;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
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
import com.calnolio.common.ide.nodes.pipeline.java.DataInputRowClassGenerator;
import com.calnolio.common.ide.nodes.pipeline.java.DataOutputRowClassGenerator;
import com.calnolio.common.ide.nodes.pipeline.java.InputRowClassGenerator;
import com.calnolio.common.ide.nodes.pipeline.java.MemberGenerator;
import com.calnolio.common.ide.nodes.pipeline.java.OutputRowClassGenerator;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.ui.ReferringNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.java.SourceCodeTab;
import com.calnolio.common.ide.sections.java.TreeEditorTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.JavaCodeTransformerInputOutputTab;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.api.impl.InputDataRowImpl;
import com.calnolio.lisa.datawrapper.api.impl.OutputDataRowImpl;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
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
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_reflection.ReflectionUtil;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaCodeTransformerNode
        extends AbstractTransformerNode
        implements TransformerNode, ReferringNode, JavaSourceCodeHolder,
                   NodeConfigurationHolder<PrimitiveDatatypeUsageConfiguration>, TreeItemBuilder
{
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
    private final PrimitiveDatatypeUsageConfiguration datatypeConfiguration;

    private transient JavaCodeDelegate<JavaCodeTransformerNode> codeDelegate;
    
    private final static BoolRowBuilder primitiveDatatypeRow = new BoolRowBuilder(null, UIText.DE("Datentypen:"),
        Collections.singletonList(new BoolRowBuilder.BoolRow("propertyPrimitiveDatatypeUsage", UIText.DE("Primitive Datentypen nutzen"))));

    public JavaCodeTransformerNode(IDEContext context, NewNodeConfigurationContainer configurationContainer)
    {
        super(context, configurationContainer, AbstractPipelineEntryNode.OutputType.USER_DEFINED_EQUALS_INPUT);
        codeDelegate = new JavaCodeDelegate<>(this, JavaCodeTransformerNode.TransformerSourceCollector::new);
        datatypeConfiguration = new PrimitiveDatatypeUsageConfiguration(this);
    }

    public JavaCodeTransformerNode(ImportHandler importCreator, Map<String, ln.base_data.Data> propertyMap)
    {
        super(importCreator, propertyMap);
        codeDelegate = new JavaCodeDelegate<>(this, JavaCodeTransformerNode.TransformerSourceCollector::new,
                                                importCreator);
        datatypeConfiguration = new PrimitiveDatatypeUsageConfiguration(this, propertyMap);
    }

    public static void initEditControllerProperties()
    {
        AbstractTransformerNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_JAVA_TRANSFORMER_NODE,
                JavaCodeTransformerInputOutputTab.TAB_META_INFO,
                TreeEditorTab.TAB_META_INFO,
                SourceCodeTab.TAB_META_INFO,
                (context, edit) -> new DefaultRowBuilderTab(context, edit, (Data) UIText.DE("Erweitert"),
                        Collections.singletonList(primitiveDatatypeRow)),
                PipelineDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );
        PrimitiveDatatypeUsageConfiguration.registerPropertyChangeOperation();
        JavaSourceCodeHolder.registerPropertyChangeOperations();
    }

    @Override
    public @NotNull NodeTreeItem buildTree(@NotNull IDEContext context, IDETreeItem owningTreeItem,
        @NotNull AbstractIDENode node)
    {
        // set editor structure to the default AbstractIDENode structure
        final NodeTreeItem nodeTreeItem = new NodeTreeItem(context, node);
        nodeTreeItem.setComponentBuilder(StructureNodeEditorBuilder.DEFAULT);
        return nodeTreeItem;
    }

    @Override
    public @NotNull PropertyChangeSupport getPropertyChangeSupport()
    {
        return propertyChangeSupport;
    }

    @Override
    public PrimitiveDatatypeUsageConfiguration getNodeConfiguration()
    {
        return datatypeConfiguration;
    }

    @Override
    public NodeID getNodeMetaInfoID()
    {
        return IDENodeMetaInfo.NODE_ID_JAVA_TRANSFORMER_NODE;
    }
    
    @Override
    public void firePropertyChangeEvent(IDEContext context, String nullableMember, Object oldValue, Object newValue)
    {
        super.firePropertyChangeEvent(context, nullableMember, oldValue, newValue);
        codeDelegate.propertyChanged(context, nullableMember);
    }
    
    @Override
    public void providerPropertyChanged(IDEContext context, String propertyName, Object oldValue, Object newValue)
    {
        super.providerPropertyChanged(context, propertyName, oldValue, newValue);

        if ("inputParameterList".equals(propertyName) || "outputParameterList".equals(propertyName))
        {
            codeDelegate.propertyChanged(context, propertyName);
        }
    }

    @Override
    public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader)
            throws ScriptExecutionException
    {
        try
        {
            Class<?> transformerClass =
                    ((DynamicIDEJavaEnvironment.ProjectClassLoader) classLoader).loadClass(getUUID());
            final DynamicIDEJavaDataRowTransformer transformer = (DynamicIDEJavaDataRowTransformer) ReflectionUtil.newInstanceForClass(transformerClass);
            transformer.setProcessLogger(processLogger);

            return new IDEDataRowTransformer(processLogger)
            {
                @Override
                public void init(IDEExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException
                {
                    transformer.init(new IDEJavaExecutionContextImpl(context, processLogger, JavaCodeTransformerNode.this.getProjectNode()),
                            inputMetaData.toRT(), outputMetaData.toRT());
                }

                @Override
                public void flush(OutputDataRow outputRow) throws ScriptExecutionException
                {
                    transformer.flush(new OutputDataRowImpl(outputRow));
                }

                @Override
                public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException
                {
                    transformer.transform(new InputDataRowImpl(inputRow), new OutputDataRowImpl(outputRow));
                }

                @Override
                public void cleanup(Throwable t) throws Exception
                {
                    transformer.cleanup(t);
                }
            };
        }
        catch (ClassNotFoundException e)
        {
            throw new ScriptExecutionException(e);
        }
    }

    @Override
    public @NotNull NodeClassType getNodeClassType()
    {
        return NodeClassType.TRANSFORMER;
    }

    @Override
    public void invalidateGeneratedCode(IDEContext context)
    {
        codeDelegate.invalidateGeneratedCode(context);
    }

    @Override
    public void setCompilationResult(@NotNull JavaSourceCodeHolder.NotificationHelper notificationHelper, @NotNull NodeResolver nodeResolver, @NotNull CompilationResult result)
    {
        codeDelegate.setCompilationResult(notificationHelper, nodeResolver, result);
    }

    @Override
    public boolean isContextAvailableAsMember()
    {
        return true;
    }

    @Override
    public String getQualifiedClassName()
    {
        return getPackageName() + "." + getClassName(true);
    }

    public String getClassName(boolean withUUID)
    {
        if (withUUID)
        {
            return InternalIDEUtil.convertToJavaIdentifier(getNodeName().stringValue()) + "_" + InternalIDEUtil.convertToJavaIdentifier(getUUID().encode());
        }
        else
        {
            return InternalIDEUtil.convertToJavaIdentifier(getNodeName().stringValue());
        }
    }

    // DELEGATED TO CODE DELEGATE

    @Override
    public VarChar getSourceCode(NodeResolver resolver)
    {
        return codeDelegate.getSourceCode(resolver);
    }

    @Override
    public boolean isAutoGeneratedMethod(NodeResolver resolver, String methodName, List<String> paramList)
    {
        return codeDelegate.isAutoGeneratedMethod(resolver, methodName, paramList);
    }
    
    @Override
    public boolean isAutoGeneratedMember(String classUUID, String memberName, NodeResolver resolver)
    {
        return codeDelegate.isAutoGeneratedMember(classUUID, memberName, resolver);
    }

    @Override
    public String createJavaCodeForExport(NodeResolver resolver)
    {
        return codeDelegate.generateSourceCodeForExport(resolver);
    }

    @Override
    public @NotNull List<CompilerMessage> getCompilerMessages()
    {
        return codeDelegate.getCompilerMessages();
    }

    // OVERRIDDEN METHODS

    @Override
    public void setActivationFlag(IDEContext context, Bool activationFlag)
    {
        if (!getActivationFlag().equals(activationFlag))
        {
            super.setActivationFlag(context, activationFlag);

            getProjectNode().getJavaEnvironment().invalidate();
        }
    }

    @Override
    public void implicitActivationStateChanged(IDEContext context)
    {
        // The effective activation state follows the parent only while the explicit flag is set.
        if (getActivationFlag().booleanValue())
        {
            getProjectNode().getJavaEnvironment().invalidate();
        }

        super.implicitActivationStateChanged(context);
    }

    @Override
    public void finalizeCreation(IDEContext context)
    {
        super.finalizeCreation(context);
        
        JavaSourceCodeHolder.JavaMethodNodeCreator initMethodCreator = new JavaSourceCodeHolder.JavaMethodNodeCreator(Identifier.valueOf("doInit"),
                Text.valueOf("DataRowMetaData inputMetaData, DataRowMetaData outputMetaData"), Text.valueOf("ScriptExecutionException"),
                this);
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context, new CreateNodeAction(createDashboardDataKey(),
                initMethodCreator, false, false));
        
        JavaSourceCodeHolder.JavaMethodNodeCreator transformMethodCreator = new JavaSourceCodeHolder.JavaMethodNodeCreator(Identifier.valueOf("doTransform"),
                Text.valueOf("MyInputDataRow input, MyOutputDataRow output"), Text.valueOf("ScriptExecutionException"),
                VarChar.valueOf("output.load(input);\noutput.write();"),this);
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context, new CreateNodeAction(createDashboardDataKey(),
                transformMethodCreator, false, false));
        
        JavaSourceCodeHolder.JavaMethodNodeCreator flushMethodCreator = new JavaSourceCodeHolder.JavaMethodNodeCreator(Identifier.valueOf("doFlush"),
                Text.valueOf("MyOutputDataRow output"), Text.valueOf("ScriptExecutionException"),
                this);
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context, new CreateNodeAction(createDashboardDataKey(),
                flushMethodCreator, false, false));
        
        JavaSourceCodeHolder.JavaMethodNodeCreator cleanupMethodCreator = new JavaSourceCodeHolder.JavaMethodNodeCreator(Identifier.valueOf("cleanup"),
                Text.valueOf("Throwable t"), Text.valueOf("Exception"),
                this);
        context.getActionHandler().executeAfterUndoBeforeCurrentAction(context, new CreateNodeAction(createDashboardDataKey(),
                cleanupMethodCreator, false, false));

        codeDelegate.ownerMoved(context);
    }

    @Override
    public boolean useData()
    {
        return datatypeConfiguration.useData();
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferringAbility()
    {
        return PasteReferenceAction.NodeAccessType.TASK_REFERRING_ABILITY;
    }

    @Override
    protected void doKill(IDEContext context)
    {
        super.doKill(context);
        codeDelegate.kill(context);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager)
    {
        super.doValidate(result, externalAccessManager);
        codeDelegate.validateCompilation(result);
    }

    @Override
    protected void doUpdateConfig(IDEContext context)
    {
        codeDelegate.invalidateGeneratedCode(context);
        firePropertyChangeEvent(context, "transformerInputMetaDataColumnList", null, getInputMetaData().toColumnList());
    }

    @Override
    protected void reinitializeTransformer(IDEContext context, ImportHandler importCreator,
        Map<String, ln.base_data.Data> propertyMap)
    {
        codeDelegate.invalidateGeneratedCode(context);
    }

    @Override
    protected void nodePasted(IDEContext context, PasteContext pasteContext)
    {
        super.nodePasted(context, pasteContext);
        codeDelegate.ownerMoved(context);
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> allProps)
    {
        super.fillInAdditionalProperties(allProps);

        datatypeConfiguration.fillPropertyMap(allProps);
    }
    
    // STRUCTURE: INNER CLASSES
    
    private static class TransformerSourceCollector extends SourceCodeCollector<JavaCodeTransformerNode>
    {
        private final List<AutomaticMemberGenerator> memberGenerators =
                Collections.singletonList(new MemberGenerator(JavaVisibility.PRIVATE, "IDEJavaExecutionContext", "context"));
        private final List<SourceCodeGenerator> rowClassGenerators =
                Arrays.asList(
                        new InputRowClassGenerator(classNode::getInputMetaData),
                        new OutputRowClassGenerator(classNode::getOutputMetaData, classNode::getInputMetaData)
                );

        private final List<SourceCodeGenerator> dataRowClassGenerators =
                Arrays.asList(
                        new DataInputRowClassGenerator(classNode::getInputMetaData),
                        new DataOutputRowClassGenerator(classNode::getOutputMetaData, classNode::getInputMetaData)
                );

        private final List<AutomaticMethodGenerator> methodGenerators =
                Arrays.asList(
                        new InitMethodGenerator(classNode),
                        new TransformMethodGenerator(classNode),
                        new FlushMethodGenerator(classNode)
                );
        
        public TransformerSourceCollector(JavaCodeTransformerNode classNode)
        {
            super(classNode);
        }

        @Override
        protected @NotNull String getClassName(boolean withUUID)
        {
            return classNode.getClassName(withUUID);
        }

        @Override
        protected @Nullable String getSuperClassName(NodeResolver resolver)
        {
            return DynamicIDEJavaDataRowTransformer.class.getSimpleName();
        }

        @Override
        protected List<AutomaticMemberGenerator> getAutomaticMembers(NodeResolver resolver)
        {
            return memberGenerators;
        }

        @Override
        protected List<AutomaticMethodGenerator> getAutomaticMethods(@NotNull NodeResolver resolver)
        {
            List<AutomaticMethodGenerator> allMethodGenerators = new ArrayList<>(methodGenerators);
            ProviderNode providerNode = classNode.getProviderNode();
            if (providerNode != null)
            {
                allMethodGenerators.addAll(JavaTaskNode.createTaskParameterMethods(providerNode, resolver));
            }
            return allMethodGenerators;
        }

        @Override
        protected @NotNull List<String> getAutomaticImports(NodeResolver resolver)
        {
            return classNode.useData() ? JavaImport.DATA.getImportList() : JavaImport.DEFAULT.getImportList();
        }

        @Override
        protected @NotNull List<SourceCodeGenerator> getInnerClassGenerators()
        {
            return classNode.useData() ? dataRowClassGenerators : rowClassGenerators;
        }
    }
    
    private static class InitMethodGenerator implements AutomaticMethodGenerator
    {
        private final JavaSourceCodeHolder sourceCodeHolder;

        public InitMethodGenerator(JavaSourceCodeHolder sourceCodeHolder)
        {
            this.sourceCodeHolder = sourceCodeHolder;
        }

        @Override
        public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver)
        {
            if (filler.isForExternalEditor())
            {
                filler.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }
            
            filler.appendLine("public void init(IDEJavaExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) throws ScriptExecutionException {");
            filler.incIndent();
            
            JavaMethodNode.fillInMethodIntro(filler, sourceCodeHolder.getNodeName().stringValue() + ".init");
            
            filler.appendLine("this.context = context;");
            filler.appendLine("doInit(inputMetaData, outputMetaData);");
            
            JavaMethodNode.fillInMethodOutro(filler);
            
            filler.decIndent();
            filler.appendLine("}");
        }

        @Override
        public boolean ownsMethod(NodeResolver resolver, String methodName, List<String> params, boolean codeForExport)
        {
            return methodName.equals("init") && AutomaticMethodGenerator.checkParams(params,
                    "IDEJavaExecutionContext", "DataRowMetaData", "DataRowMetaData");
        }

    }

    private static class TransformMethodGenerator implements AutomaticMethodGenerator
    {
        private final JavaSourceCodeHolder sourceCodeHolder;

        public TransformMethodGenerator(JavaSourceCodeHolder sourceCodeHolder)
        {
            this.sourceCodeHolder = sourceCodeHolder;
        }

        @Override
        public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver)
        {
            if (filler.isForExternalEditor())
            {
                filler.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }

            filler.appendLine("public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {");
            filler.incIndent();
            
            JavaMethodNode.fillInMethodIntro(filler, sourceCodeHolder.getNodeName().stringValue() + ".transform");

            filler.appendLine("doTransform(new MyInputDataRow(input), new MyOutputDataRow(output));");
            
            JavaMethodNode.fillInMethodOutro(filler);
            
            filler.decIndent();
            filler.appendLine("}");
        }

        @Override
        public boolean ownsMethod(NodeResolver resolver, String methodName, List<String> params, boolean codeForExport)
        {
            return methodName.equals("transform") && AutomaticMethodGenerator.checkParams(params,
                    "InputDataRow", "OutputDataRow");
        }

    }
    
    private static class FlushMethodGenerator implements AutomaticMethodGenerator
    {
        private final JavaSourceCodeHolder sourceCodeHolder;

        public FlushMethodGenerator(JavaSourceCodeHolder sourceCodeHolder)
        {
            this.sourceCodeHolder = sourceCodeHolder;
        }

        @Override
        public void fillSourceCode(IDESourceCodeFiller filler, NodeResolver resolver)
        {
            if (filler.isForExternalEditor())
            {
                filler.appendLine("// AUTO GENERATED METHOD. DO NOT EDIT OR REMOVE!");
            }
            
            filler.appendLine("public void flush(OutputDataRow output) throws ScriptExecutionException {");
            filler.incIndent();
            
            JavaMethodNode.fillInMethodIntro(filler, sourceCodeHolder.getNodeName().stringValue() + ".flush");
            
            filler.appendLine("doFlush(new MyOutputDataRow(output));");
            
            JavaMethodNode.fillInMethodOutro(filler);
            
            filler.decIndent();
            filler.appendLine("}");
        }

        @Override
        public boolean ownsMethod(NodeResolver resolver, String methodName, List<String> params, boolean codeForExport)
        {
            return methodName.equals("flush") && AutomaticMethodGenerator.checkParams(params,
                    "OutputDataRow");
        }

    }

}
