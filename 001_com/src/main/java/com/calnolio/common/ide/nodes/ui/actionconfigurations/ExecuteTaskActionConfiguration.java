/*
 * Configures the execute-task action with a task delegate fixed at MAIN timing and a confirmation
 * delegate. The task delegate holds the task reference and its parameter values. Every
 * TaskDataContainer method is forwarded to the task delegate, while the confirmation delegate is
 * handed out whole. Persistence, validation, cleanup and node-change reactions run on the task
 * delegate first, then on the confirmation delegate. Translation import and export use only the
 * ConfirmationDataContainer defaults. Construction mirrors the other action configurations: a
 * fresh or migrated build from an action node, or a restore from a property map through a
 * short-lived import handler.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.ConfirmationDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.nodes.ui.utils.TaskDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.utils.TaskParameterValue;
import com.calnolio.common.ide.nodes.ui.utils.TaskTiming;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * An action configuration for the execute task action.
 *
 * Contains a task with N (where N can be 0) parameters and an optional confirmation
 */
public class ExecuteTaskActionConfiguration implements IDEActionConfiguration, TaskDataContainer, ConfirmationDataContainer<ConfirmationDataContainerDelegate> {

    /**
     * The union of the task and confirmation node classes, because this configuration holds both
     * kinds of data.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(TaskDataContainer.SUPPORTED_NODE_CLASSES, ConfirmationDataContainer.SUPPORTED_NODE_CLASSES);

    public static final ActionConfigurationBuilder BUILDER = ExecuteTaskActionConfiguration::new;

    public static final ActionConfigurationTranslator TRANSLATOR = ExecuteTaskActionConfiguration::new;

    public static final ActionConfigurationRestorer RESTORER = ExecuteTaskActionConfiguration::new;

    private final TaskDataContainerDelegate taskDelegate;
    private final ConfirmationDataContainerDelegate confirmationDelegate;

    /**
     * The task delegate is always created anew and ignores oldConfig, while the confirmation
     * delegate receives it. The lambda maps a node back to its configuration by casting, so it
     * fails unless the node is an IDEActionNode whose configuration implements TaskDataContainer.
     * The intersection cast requires actionNode to be both an AbstractIDENode and a
     * NodeConfigurationHolder.
     */
    private ExecuteTaskActionConfiguration(ActionNode actionNode, IDEActionConfiguration oldConfig) {
        this.taskDelegate = new TaskDataContainerDelegate((AbstractIDENode) actionNode,
                node -> (TaskDataContainer) ((IDEActionNode) node).getNodeConfiguration(), TaskTiming.MAIN);
        this.confirmationDelegate = ConfirmationDataContainerDelegate.get((AbstractIDENode & NodeConfigurationHolder) actionNode, oldConfig);
    }

    private ExecuteTaskActionConfiguration(ActionNode actionNode) {
        this(actionNode, null);
    }

    /**
     * The import handler must already be set up, because both delegates resolve references from
     * propMap during construction.
     */
    private ExecuteTaskActionConfiguration(ActionNode actionNode, ImportHandler preinitializedImportHandler, Map<String, Data> propMap) {
        this(actionNode);
        taskDelegate.initializeFromPropertyMap(preinitializedImportHandler, this, propMap);
        confirmationDelegate.initializeFromPropertyMap(preinitializedImportHandler, this, propMap);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propMap) {
        taskDelegate.fillPropertyMap(propMap);
        confirmationDelegate.fillPropertyMap(propMap);
    }

    @Override
    public void validate(ValidationResult results, NodeResolver nodeResolver) {
        taskDelegate.validate(results, nodeResolver);
        confirmationDelegate.validate(results, nodeResolver);
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
        // Kept as a lambda over the static helper, so the creator does not capture this instance.
        return (context, node, propMap) -> createConfiguration(context, node, propMap);
    }

    /**
     * The try-with-resources block closes the import handler as soon as the constructor returns,
     * so all reference resolution must finish inside the constructor. The node is cast to
     * IDEActionNode, and the root to ProjectNode.
     */
    private static ExecuteTaskActionConfiguration createConfiguration(IDEContext context, IDENode node, Map<String, Data> propMap) {
        ProjectNode projectNode = (ProjectNode) context.getIDEPanel().propRootNode().get();
        try (PartialImportHandler importHandler = new PartialImportHandler(projectNode, context.getExternalAccessManager().getNodeResolver())) {
            return new ExecuteTaskActionConfiguration((IDEActionNode) node, importHandler, propMap);
        }
    }

    @Override
    public ConfirmationDataContainerDelegate getConfirmationContainerDelegate() {
        return confirmationDelegate;
    }

    /**
     * The timing is passed through unchanged; the delegate was built for MAIN only.
     */
    @Override
    public NodeReference<TaskNode> getTask(TaskTiming taskTiming) {
        return taskDelegate.getTask(taskTiming);
    }

    @Override
    public void taskChanged(TaskTiming taskTiming, IDEContext context, TaskNode taskNode) {
        taskDelegate.taskChanged(taskTiming, context, taskNode);
    }

    /**
     * The method name's spelling is part of the TaskDataContainer contract, so this override must
     * keep it.
     */
    @Override
    public List<TaskParameterValue> getTaskParamaterValueList(IDEContext context, TaskTiming taskTiming) {
        return taskDelegate.getTaskParamaterValueList(context, taskTiming);
    }

    @Override
    public void taskParameterValueListChanged(TaskTiming taskTiming) {
        taskDelegate.taskParameterValueListChanged(taskTiming);
    }

    @Override
    public Map<Name, Data> getParameterMap(TaskTiming taskTiming) {
        return taskDelegate.getParameterMap(taskTiming);
    }

    /**
     * Returns the task delegate's deprecated keys followed by the confirmation delegate's keys.
     */
    @NotNull
    @Override
    public List<String> killDeprecatedData(IDEContext context, IDEActionConfiguration oldConfig) {
        List<String> results = new ArrayList<>();
        results.addAll(taskDelegate.killDeprecatedData(context, oldConfig));
        results.addAll(confirmationDelegate.killDeprecatedData(context, oldConfig));
        return results;
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        taskDelegate.nodeKilled(context, killContext);
        confirmationDelegate.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        taskDelegate.nodeKeyChanged(context, keyChangeContext);
        confirmationDelegate.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent pce) {
        taskDelegate.nodeChanged(context, changedNode, pce);
        confirmationDelegate.nodeChanged(context, changedNode, pce);
    }

    /**
     * Explicitly picks ConfirmationDataContainer's default, so only the confirmation text takes
     * part in translation export.
     */
    @Override
    public void fillTranslationExportObject(TranslatableIDENode actionNode, IDETranslationExportObject export) {
        ConfirmationDataContainer.super.fillTranslationExportObject(actionNode, export);
    }

    /**
     * Uses the same default as the export hook, so import and export cover the same confirmation
     * text.
     */
    @Override
    public void updateTranslations(TranslatableIDENode actionNode, IDETranslationImportObject translations) {
        ConfirmationDataContainer.super.updateTranslations(actionNode, translations);
    }

}
