/*
 * Defines an IDE node that configures and runs a script program. It holds references to a start
 * task and to a configuration theater and an execution theater, plus a help configuration, an
 * execute-task configuration and a version text. A new node starts with every reference unset. The
 * import constructor restores each setting from a properties map, and fillInAdditionalProperties
 * writes them back under the same keys. Edits by property name go through the change operations
 * registered in initEditControllerProperties. When a referenced node is killed or rekeyed, the
 * matching property is cleared or updated through the IDE action handler. run checks the start
 * task, then either opens the execution dialog when a dashboard exists or hands a wrapped task to
 * the execution engine.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.apps.AppDeploymentClass;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.rest.IMDBModuleNode;
import com.calnolio.common.ide.nodes.tasks.ErrorHandlingTaskWrapper;
import com.calnolio.common.ide.nodes.tasks.TaskGroupNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.mainclasses.ScriptMainClassConfigurationTab;
import com.calnolio.common.ide.sections.mainclasses.rowbuilder.MainClassRowKey;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptMainClass extends IMDBModuleNodesHolderMainClass implements ProgramExecutable, HelpConfigurationHolder,
        NodeConfigurationHolder<ExecuteTaskConfiguration> {
    /**
     * One shared, immutable-by-use set of the node classes this main class can hold: task nodes,
     * theaters and module nodes; getSupportedNodeClasses returns this same instance every time.
     */
    private static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(TaskNode.class,
            IDETheater.class, IMDBModuleNode.class);

    /**
     * Serves both as the name of the registered change operation and as the properties-map key
     * that initByUUID reads and fillPropertiesMap writes for the start task reference.
     */
    public static final String PROPERTY_START_TASK = "startTask";
    /**
     * Exposes the start task reference to the generic reference change operation, so the edit
     * controller can set or clear it by PROPERTY_START_TASK; the resolver argument is not needed
     * because the field is returned directly.
     */
    private static final class StartTaskOperation extends
            AbstractNodeReferencePropertyChangeOperation<ScriptMainClass, TaskNode> {

        StartTaskOperation() {
            super(PROPERTY_START_TASK);
        }

        @Override
        public NodeReference<TaskNode> getNodeReference(NodeResolver nodeResolver, ScriptMainClass node) {
            return node.startTaskReference;
        }
    }

    public static final String PROPERTY_CONFIGURATION_THEATER = "configurationTheater";
    /**
     * Same pattern as StartTaskOperation, bound to the configuration theater reference.
     */
    private static final class ConfigurationTheaterOperation
            extends AbstractNodeReferencePropertyChangeOperation<ScriptMainClass, IDETheater> {

        ConfigurationTheaterOperation() {
            super(PROPERTY_CONFIGURATION_THEATER);
        }

        @Override
        public NodeReference<IDETheater> getNodeReference(NodeResolver nodeResolver, ScriptMainClass node) {
            return node.configurationTheaterReference;
        }

    }

    public static final String PROPERTY_EXECUTION_THEATER = "executionTheater";

    /**
     * Same pattern as StartTaskOperation, bound to the execution theater reference.
     */
    private static final class ExecutionTheaterOperation extends
            AbstractNodeReferencePropertyChangeOperation<ScriptMainClass, IDETheater> {

        ExecutionTheaterOperation() {
            super(PROPERTY_EXECUTION_THEATER);
        }

        @Override
        public NodeReference<IDETheater> getNodeReference(NodeResolver nodeResolver, ScriptMainClass node) {
            return node.executionTheaterReference;
        }
    }

    /**
     * Each reference is created with this node as owner and is final, so the operation classes
     * above, the kill and rekey handlers and saving all work on the same instance.
     */
    private final NodeReference<TaskNode> startTaskReference = new NodeReference<>(this);
    private final NodeReference<IDETheater> configurationTheaterReference = new NodeReference<>(this);
    private final NodeReference<IDETheater> executionTheaterReference = new NodeReference<>(this);
    private final HelpConfiguration<ScriptMainClass> helpConfiguration;
    /**
     * Text.NIL until set; it only matters when the deployment classes include the import wizard
     * class, which is when validation requires it and fillFileHeader writes it.
     */
    private Text fwhVersion;

    private final ExecuteTaskConfiguration executeTaskConfiguration;

    /**
     * New-node constructor: the references stay unset and the version is NIL, so validation will
     * report the missing start task until one is chosen.
     */
    public ScriptMainClass(IDEContext context, NewNodeConfigurationContainer nodeContainer) {
        super(context, nodeContainer);
        this.helpConfiguration = new HelpConfiguration<>(this);
        this.executeTaskConfiguration = new ExecuteTaskConfiguration(this);
        this.fwhVersion = Text.NIL;
    }

    /**
     * Import constructor: the superclass reads its own properties first, then each reference is
     * restored by UUID under its property key and the version under the literal "fwhVersion".
     */
    public ScriptMainClass(ImportHandler importHandler, Map<String, Data> propertiesMap) {
        super(importHandler, propertiesMap);
        this.helpConfiguration = new HelpConfiguration<>(importHandler, this, propertiesMap);
        this.executeTaskConfiguration = new ExecuteTaskConfiguration(this, importHandler, propertiesMap);
        startTaskReference.initByUUID(importHandler, propertiesMap, PROPERTY_START_TASK, this);
        configurationTheaterReference.initByUUID(importHandler, propertiesMap, PROPERTY_CONFIGURATION_THEATER, this);
        executionTheaterReference.initByUUID(importHandler, propertiesMap, PROPERTY_EXECUTION_THEATER, this);
        this.fwhVersion = loadProperty(Text.TYPE, propertiesMap, "fwhVersion");
    }

    /**
     * Its value equals the literal "fwhVersion" used directly when loading, saving and filling the
     * file header, so the editable property and the stored value share one key.
     */
    public static final String PROPERTY_FWH_VERSION = "fwhVersion";

    /**
     * Calls the parent registration first so inherited properties are registered as well, then
     * adds the three reference operations and a getter/setter operation for the version.
     */
    public static void initEditControllerProperties() {
        IMDBModuleNodesHolderMainClass.initEditControllerProperties();

        IDENodeEditController.registerPropertyChangeOperation(
                new StartTaskOperation(),
                new ConfigurationTheaterOperation(),
                new ExecutionTheaterOperation(),
                new DefaultPropertyChangeOperation<>(PROPERTY_FWH_VERSION,
                        (ScriptMainClass smc) -> smc.getFwhVersion(),
                        (ScriptMainClass smc, Text version) -> smc.setFwhVersion(version))
        );

        // Tab order for this node type: its configuration tab, a row-builder tab titled
        // "Benutzeroberfläche" (user interface) with the execute-task, both theater and help rows,
        // then the description tab.
        IDENodeEditController
                .registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS,
                        ScriptMainClassConfigurationTab.TAB_META_INFO,
                        (c, m) -> new DefaultRowBuilderTab(c, m, UIText.DE("Benutzeroberfläche"),
                                Arrays.asList(
                                        MainClassRowKey.EXECUTE_TASK,
                                        MainClassRowKey.CONFIGURATION_THEATER,
                                        MainClassRowKey.EXECUTION_THEATER,
                                        MainClassRowKey.HELP)
                        ),
                        IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS;
    }

    /**
     * After the parent's handling, each reference that points to the killed node is set to null;
     * the checks are independent, so a node used in several roles clears each of them. The start
     * task goes through executeNowUndoAfterCurrentAction, the theaters through the
     * executeWithCurrentAction helper, and the execute-task configuration gets the event last.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext nodeKillContext) {
        super.nodeKilled(context, nodeKillContext);
        if (startTaskReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new PropertyChangeAction(context, this, PROPERTY_START_TASK, null));
        }
        if (configurationTheaterReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_CONFIGURATION_THEATER, null);
        }
        if (executionTheaterReference.pointsToNode(nodeKillContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_EXECUTION_THEATER, null);
        }
        executeTaskConfiguration.nodeKilled(context, nodeKillContext);
    }

    /**
     * Compares against the old key because the references still hold it; each match queues a
     * NodeKeyUpdateAction for that property, then the execute-task configuration handles the same
     * change.
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext nodeKeyChangeContext) {
        super.nodeKeyChanged(context, nodeKeyChangeContext);

        if (startTaskReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new NodeKeyUpdateAction(this, PROPERTY_START_TASK, nodeKeyChangeContext));
        }
        if (configurationTheaterReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new NodeKeyUpdateAction(this, PROPERTY_CONFIGURATION_THEATER, nodeKeyChangeContext));
        }
        if (executionTheaterReference.pointsToNode(nodeKeyChangeContext.getOldNodeKey())) {
            context.getActionHandler()
                    .executeNowUndoAfterCurrentAction(context,
                            new NodeKeyUpdateAction(this, PROPERTY_EXECUTION_THEATER, nodeKeyChangeContext));
        }
        executeTaskConfiguration.nodeKeyChanged(context, nodeKeyChangeContext);

    }

    /**
     * Changes to other nodes need no reaction here.
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.SCRIPT_MAIN;
    }

    /**
     * Returns without doing anything when the start task is deactivated or not executable. The
     * node logger is created before the dashboard check, so a user abort while creating it ends
     * run with ScriptExecutionAbortedException in either branch.
     */
    @Override
    public void run(IDEExecutionContext context, ProcessLogger logger, @NotNull NodeResolver nodeResolver)
            throws ScriptExecutionException {
        TaskNode startTask = startTaskReference.getNode(nodeResolver);
        assert startTask != null;

        if (!startTask.isActivated()) {
            // Nicht ausführen, wenn Knoten deaktiviert ist.
            return;
        } else if (!startTask.isExecutable(context.getDataProvider(),
                context.getExternalAccessManager().getNodeResolver())) {
            // Executability is judged with the context's data provider and the external access
            // manager's resolver, not the nodeResolver argument.
            return;
        }

        ProcessLogger nodeLogger = createNodeLogger(logger, startTask);

        // With a dashboard the dialog must be shown on the Swing event thread, so calls from other
        // threads post it with invokeLater and run returns before it appears; headless, the task
        // runs at once through the engine.
        if (isDashboardAvailable(context)) {
            if (LNSwingUtilities.isEventDispatchThread()) {
                IDEProgramExecutionDialogCreator.showIDEProgramExecutionDialog(
                        context, nodeResolver, getProjectNode(), this);
            } else {
                LNSwingUtilities.invokeLater(() -> IDEProgramExecutionDialogCreator.showIDEProgramExecutionDialog(
                        context, nodeResolver, getProjectNode(), this));
            }
        } else {
            executeTask(context, startTask, nodeLogger);
        }

    }

    /**
     * Null when no theater is chosen, so callers get no key from an unset reference.
     */
    @Nullable
    public DashboardDataKey getConfigurationTheaterNodeKey() {
        return configurationTheaterReference.isSet() ? configurationTheaterReference.createDashboardDataKey() : null;
    }

    @Nullable
    public DashboardDataKey getExecutionTheaterNodeKey() {
        return executionTheaterReference.isSet() ? executionTheaterReference.createDashboardDataKey() : null;
    }

    @Override
    @Nullable
    public IDETheater getExecutionTheaterNode(NodeResolver nodeResolver) {
        return executionTheaterReference.getNode(nodeResolver);
    }

    @Override
    public ProgramType getProgramType() {
        return ProgramType.SCRIPT;
    }

    @Override
    public TaskNode getStartTask(NodeResolver nodeResolver) {
        return startTaskReference.getNode(nodeResolver);
    }

    @Override
    public ExecuteTaskConfiguration getNodeConfiguration() {
        return executeTaskConfiguration;
    }

    /**
     * A task group reuses the caller's logger; any other task gets a child process named after the
     * task. A UserAbortedException from logProcess is rethrown as ScriptExecutionAbortedException
     * so it fits run's throws clause.
     */
    private static ProcessLogger createNodeLogger(ProcessLogger logger, final TaskNode startTask)
            throws ScriptExecutionAbortedException {
        try {
            if (startTask instanceof TaskGroupNode) {
                return logger;
            } else {
                return logger.logProcess(startTask.getNodeName());
            }
        } catch (UserAbortedException uae) {
            throw new ScriptExecutionAbortedException(uae);
        }
    }

    /**
     * Builds the task with the project class loader and wraps it with the error handling
     * configured on the start task, so failures are handled by that wrapper inside the engine.
     */
    private void executeTask(final IDEExecutionContext context, final TaskNode startTask,
            final ProcessLogger nodeLogger) throws ScriptExecutionException {
        ErrorHandlingTaskWrapper task = new ErrorHandlingTaskWrapper(
                nodeLogger,
                startTask.createTask(context, nodeLogger, context.getProjectClassLoader()),
                startTask.getErrorHandling(context.getExternalAccessManager().getNodeResolver()));

        context.getTaskExecutionEngine().executeTask(task);
    }

    /**
     * Headless is recognised only by identity with the HEAD_LESS handler constant.
     */
    private boolean isDashboardAvailable(IDEExecutionContext context) {
        return context.getDashboardHandler() != DashboardHandler.HEAD_LESS;
    }

    /**
     * This getter and the setter below are private and used by the version operation registered in
     * initEditControllerProperties.
     */
    private Text getFwhVersion() {
        return fwhVersion;
    }

    private void setFwhVersion(Text fwhVersion) {
        this.fwhVersion = fwhVersion;
    }

    @NotNull
    @Override
    public Data getExecutableName() {
        return getNodeName();
    }

    @Override
    public HelpConfiguration<ScriptMainClass> getHelpConfiguration() {
        return helpConfiguration;
    }

    /**
     * The version goes into the file header only for the import wizard deployment class; otherwise
     * the header is left unchanged.
     */
    @Override
    public void fillFileHeader(IDEFileHeader fileHeader) {
        if (this.getDeploymentClasses().contains(AppDeploymentClass.FINANCIAL_WAREHOUSE_IMPORT_WIZARD)) {
            fileHeader.putOptionalData("fwhVersion", fwhVersion);
        }
    }

    /**
     * Writes every reference under the key the import constructor reads; the version is always
     * written, even as NIL.
     */
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> propertiesMap) {
        super.fillInAdditionalProperties(propertiesMap);
        startTaskReference.fillPropertiesMap(PROPERTY_START_TASK, propertiesMap);
        configurationTheaterReference.fillPropertiesMap(PROPERTY_CONFIGURATION_THEATER, propertiesMap);
        executionTheaterReference.fillPropertiesMap(PROPERTY_EXECUTION_THEATER, propertiesMap);
        helpConfiguration.fillPropertiesMap(propertiesMap);
        executeTaskConfiguration.fillPropertyMap(propertiesMap);
        propertiesMap.put("fwhVersion", fwhVersion);
    }

    /**
     * Reports an error when no start task is chosen ("please choose a task to execute") and, for
     * the import wizard class only, when the version is NIL ("please specify the supported
     * version").
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccess) {
        super.doValidate(validationResult, externalAccess);
        if (!startTaskReference.isSet()) {
            validationResult.error(UIText.DE("Bitte wählen Sie eine Aufgabe, die ausgeführt werden soll!"));
        }
        if (this.getDeploymentClasses().contains(AppDeploymentClass.FINANCIAL_WAREHOUSE_IMPORT_WIZARD)) {
            if (fwhVersion.isNIL()) {
                validationResult.error(UIText.DE("Bitte geben Sie die unterstützte Version für das CalnoLio.Financial Warehouse an!"));
            }
        }
        helpConfiguration.validate(validationResult);
        executeTaskConfiguration.validate(validationResult, externalAccess.getNodeResolver());
    }

    /**
     * When the import wizard class is removed, a non-NIL version is reset to NIL through a
     * property change action; the isNIL check skips an action that would change nothing.
     */
    @Override
    protected void deploymentClassesChanged(final IDEContext context) {
        super.deploymentClassesChanged(context);
        if (!this.getDeploymentClasses().contains(AppDeploymentClass.FINANCIAL_WAREHOUSE_IMPORT_WIZARD)) {
            if (!fwhVersion.isNIL()) {
                PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_FWH_VERSION, Text.NIL);
            }
        }
    }
}
