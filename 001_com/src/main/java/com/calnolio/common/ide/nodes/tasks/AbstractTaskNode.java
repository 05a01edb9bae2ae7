package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterUsage;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.source.api.ErrorHandling;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * The root abstract representation for task nodes.
 */
public abstract class AbstractTaskNode extends AbstractIDENode implements TaskNode, TaskConfigurationHolder {
    /** The set of node classes supported by task configuration. */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES = TaskConfiguration.SUPPORTED_NODE_CLASSES;

    /** The activation flag of this node. */
    private Bool activationFlag = Bool.TRUE;

    /** The container managing task configuration of this node. */
    private TaskConfiguration taskConfiguration;

    /**
     * Creates a new node with the given context and configuration.
     *
     * @param context
     * 		the node context.
     * @param config
     * 		the configuration.
     */
    protected AbstractTaskNode(IDEContext context, NewNodeConfigurationContainer config) {
        super(context, config);
        // Task configuration is ready before any subclass constructor body runs, so subclasses can
        // use it there.
        taskConfiguration = new TaskConfiguration(this);
    }

    /**
     * Creates a new node using the data of the specified property map.
     *
     * @param importHandler
     * 		the import handler.
     * @param propertyMap
     * 		the property map.
     */
    protected AbstractTaskNode(ImportHandler importHandler, Map<String, Data> propertyMap) {
        super(importHandler, propertyMap);
        taskConfiguration = new TaskConfiguration(this, importHandler, propertyMap);
        // The activation flag starts as Bool.TRUE but is replaced by whatever loadProperty returns
        // for the "activated" key.
        activationFlag = (Bool) loadProperty((DataType) Bool.TYPE, propertyMap, "activated");
    }

    /**
     * Initializes the edit controller of this task type.
     */
    public static void initEditControllerProperties() {
        ActivatableIDENode.registerPropertyChangeOperation();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    public final NodeClassType getNodeClassType() {
        return NodeClassType.TASK;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Subclasses extend this and must call super, otherwise references in the task
        // configuration are not updated.
        this.taskConfiguration.nodeKilled(context, killContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeInformation) {
        this.taskConfiguration.nodeKeyChanged(context, keyChangeInformation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent event) {
        this.taskConfiguration.nodeChanged(context, changedNode, event);
        // Any change to a referenced node queues a new validation of this task, even when the task
        // configuration ignores that change.
        context.getNodeManager().scheduleValidation(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doKill(IDEContext context) {
        // Only the task configuration is released here; the containers added by subclasses are not
        // released in this method.
        this.taskConfiguration.kill(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return TaskConfiguration.SUPPORTED_NODE_CLASSES;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public TaskConfiguration getTaskConfiguration(@NotNull NodeResolver nodeResolver) {
        // The resolver is ignored, and the same configuration instance is always returned.
        return taskConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public TaskParameterUsage getTaskParameterUsage(@NotNull NodeResolver resolver) {
        // not active by default. Subclasses must decide.
        return TaskParameterUsage.NONE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ErrorHandling getErrorHandling(@NotNull NodeResolver resolver) {
        return taskConfiguration.getErrorHandling();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setActivationFlag(IDEContext context, Bool activationFlag) {
        // The value is stored without a null check or a change notification.
        this.activationFlag = activationFlag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Bool getActivationFlag() {
        return activationFlag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isExecutable(DataProvider dataProvider, @NotNull NodeResolver nodeResolver) {
        return taskConfiguration.isExecutable(dataProvider);
    }

    /**
     * Fills in all the additional data of this node into the specified map.
     *
     * @param propertyMap
     *        the map to fill in.
     */
    @Override
    protected final void fillInAdditionalProperties(Map<String, Data> propertyMap) {
        // fill in additional data provided by subclasses.
        fillInFurtherAdditionalProperties(propertyMap);
        // fill in task configuration data.
        this.taskConfiguration.fillPropertyMap(propertyMap);
        // Written last, so the "activated" value overwrites the same key if a subclass or the task
        // configuration used it.
        propertyMap.put("activated", activationFlag);
    }

    /**
     * Adds additional subclass specific properties to the specified map.
     * This method is not intended to be implemented by direct clients of this class but by subclasses.
     *
     * @param propertyMap
     * 		the map to add the properties to.
     */
    protected void fillInFurtherAdditionalProperties(Map<String, Data> propertyMap) {
        // empty by default. Further properties are provided by subclasses.
    }

    /**
     * Executes this abstract task's validation above
     * the base requirements that is contained in the
     * parent class {@link AbstractIDENode}.
     *
     * @param vr
     *            the {@code ValidationResult} to add problems to and whose <i>valid</i> state may be
     *            changed.
     * @param externalAccessManager
     *            the external access manager allowing access to external information
     *            like other IDE nodes.
     */
    @Override
    protected final void doValidate(ValidationResult vr, IDEExternalAccessManager externalAccessManager) {
        // Task configuration problems come first, and the subclass checks always run, even when
        // the configuration is already invalid.
        taskConfiguration.validate(vr, externalAccessManager.getNodeResolver());
        doFurtherValidation(vr, externalAccessManager);
    }

    /**
     * Executes further validation based on the requirements of this abstract task.
     * This method is not intended to be implemented by direct clients of this class but by sub class implementations.
     *
     * @param vr
     *            the {@code ValidationResult} to add problems to and whose <i>valid</i> state may be
     *            changed.
     * @param externalAccessManager
     *            the external access manager allowing access to external information
     *            like other IDE nodes.
     */
    protected void doFurtherValidation(ValidationResult vr, IDEExternalAccessManager externalAccessManager) {
        // empty by default. Further validations are provided by subclasses.
    }
}
