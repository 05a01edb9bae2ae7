/*
 * Adds an error-handling mode, a parameterized flag and a task parameter handler to a task node's
 * conditional-execution settings. Export to the property map, kill and the node-killed,
 * key-changed and changed callbacks each run the superclass step first and then forward to the
 * parameter handler. Two property-change operations, registered once in the static block, read and
 * write the flag and the mode through the holder's getTaskConfiguration. Switching the flag off
 * removes every input and output parameter row in one compound action.
 */
package com.calnolio.common.ide.nodes.tasks;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.source.api.ErrorHandling;

import org.jetbrains.annotations.NotNull;

public class TaskConfiguration extends ConditionalExecutionConfiguration {
    /**
     * Everything the superclass supports plus UserDefinedDataIDENode.
     */
    public final static NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(ConditionalExecutionConfiguration.SUPPORTED_NODE_CLASSES, UserDefinedDataIDENode.class);

    /**
     * These keys serve both as property-map keys and as the property names of the change
     * operations below.
     */
    public static final String PROPERTY_ERROR_HANDLING = "keyErrorHandlingProperty";
    public static final String PROPERTY_PARAMETERIZED = "keyParameterizedProperty";

    /**
     * These defaults hold only for new configurations; the import constructor overwrites both from
     * the map.
     */
    private ErrorHandling errorHandling = ErrorHandling.RAISE_ERROR;

    private Bool parameterized = Bool.FALSE;

    /**
     * Kept so row-removal actions can address the holder node when parameters are cleared.
     */
    private final TaskConfigurationHolder configurationHolder;
    private final TaskParameterHandler taskParameterHandler;

    /**
     * The intersection bound lets one object serve as the IDE node for the superclass and the
     * parameter handler and as the holder used for row removal.
     */
    public <T extends AbstractIDENode & TaskConfigurationHolder> TaskConfiguration(final T holder) {
        super(holder);
        this.configurationHolder = holder;
        taskParameterHandler = new TaskParameterHandler(holder);
    }

    public <T extends AbstractIDENode & TaskConfigurationHolder> TaskConfiguration(final T holder, final ImportHandler importHandler, final Map<String, Data> propertyMap) {
        super(holder, importHandler, propertyMap);
        this.configurationHolder = holder;
        this.taskParameterHandler = new TaskParameterHandler(importHandler, holder, propertyMap);

        // The mode is stored as the enum constant's name; an absent key fails with a
        // NullPointerException, and an unknown name makes valueOf throw IllegalArgumentException.
        errorHandling = ErrorHandling.valueOf(((Text) propertyMap.get(PROPERTY_ERROR_HANDLING)).stringValue());

        // Read back exactly as fillPropertyMap stored it.
        parameterized = (Bool) propertyMap.get(PROPERTY_PARAMETERIZED);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> holder) {
        // Superclass keys first, then the parameter handler's, then this class's two keys.
        super.fillPropertyMap(holder);

        taskParameterHandler.fillPropertiesMap(holder);

        // The name is written so the import constructor can rebuild the value with valueOf;
        // RAISE_ERROR, for example, is stored as the text "RAISE_ERROR".
        holder.put(PROPERTY_ERROR_HANDLING, Text.valueOf(errorHandling.name()));
        holder.put(PROPERTY_PARAMETERIZED, parameterized);
    }

    @Override
    public void kill(IDEContext ctx) {
        super.kill(ctx);

        taskParameterHandler.kill(ctx);
    }

    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext killContext) {
        super.nodeKilled(ctx, killContext);
        taskParameterHandler.nodeKilled(ctx, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ctx, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ctx, keyChangeContext);
        taskParameterHandler.nodeKeyChanged(ctx, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode changedNode, PropertyChangeEvent evt) {
        super.nodeChanged(ctx, changedNode, evt);
        taskParameterHandler.nodeChanged(ctx, changedNode, evt);
    }

    @Override
    public void validate(final ValidationResult validationResult, final NodeResolver nodeResolver) {
        super.validate(validationResult, nodeResolver);

        // Zero or one output parameter passes, and two or more only add a warning; the handler's
        // own checks run in every case.
        if (getTaskParameterHandler().getOutputParameterList().size() > 1) {
            validationResult.warning(UIText.DE("Bitte maximal einen Ausgabewert konfigurieren."));
        }

        getTaskParameterHandler().validate(validationResult);
    }

    public TaskParameterHandler getTaskParameterHandler() {
        return taskParameterHandler;
    }

    public ErrorHandling getErrorHandling() {
        return errorHandling;
    }

    /**
     * Returns false and does nothing when the value is unchanged, which tells the calling
     * operation that no change took place.
     */
    private boolean setParameterized(IDEContext ctx, Bool parameterized) {
        if (this.parameterized.equals(parameterized))
            return false;
        this.parameterized = parameterized;

        // When the task is no longer parameterized, the parameters are deleted
        if (parameterized.isFalse()) {
            // Output rows are removed before input rows, each list from its last index down to 0,
            // so every earlier index still points at the same row once later rows are gone; three
            // outputs give removals at 2, 1, 0.
            CompoundAction compoundAction = new CompoundAction();
            for (int i = taskParameterHandler.getOutputParameterList().size() - 1; i >= 0; i--) {
                compoundAction.addAction(new RemoveComplexListRowAction<>(configurationHolder, "outputParameterList", i));
            }
            for (int i = taskParameterHandler.getInputParameterList().size() - 1; i >= 0; i--) {
                compoundAction.addAction(new RemoveComplexListRowAction<>(configurationHolder, "inputParameterList", i));
            }
            // All removals are handed to the action handler as one compound action.
            ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx, compoundAction);
        }

        return true;
    }

    private Bool getParameterized() {
        return parameterized;
    }

    /**
     * Identity comparison is enough for enum constants.
     */
    private boolean setErrorHandling(ErrorHandling errorHandling) {
        if (this.errorHandling == errorHandling)
            return false;
        this.errorHandling = errorHandling;
        return true;
    }

    /**
     * Reads and writes the flag on whichever configuration the holder returns for the context's
     * node resolver; the boolean from setParameterized reports whether a change was made.
     */
    private static class ParameterizedOperation extends AbstractPropertyChangeOperation<TaskConfigurationHolder, Bool> {
        @Override
        protected boolean doSetValue(IDEContext ctx, TaskConfigurationHolder node, Bool oldValue, Bool newValue) {
            return node.getTaskConfiguration(ctx.getExternalAccessManager().getNodeResolver()).setParameterized(ctx, newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_PARAMETERIZED;
        }

        @Override
        public Bool getValue(IDEContext ctx, TaskConfigurationHolder node) {
            return node.getTaskConfiguration(ctx.getExternalAccessManager().getNodeResolver()).getParameterized();
        }
    }

    /**
     * Same pattern as ParameterizedOperation, applied to the error-handling mode.
     */
    private static class ErrorHandlingOperation extends AbstractPropertyChangeOperation<TaskConfigurationHolder, ErrorHandling> {
        @Override
        protected boolean doSetValue(IDEContext ctx, TaskConfigurationHolder node, ErrorHandling oldValue, ErrorHandling newValue) {
            return node.getTaskConfiguration(ctx.getExternalAccessManager().getNodeResolver()).setErrorHandling(newValue);
        }

        @Override
        public String getPropertyName() {
            return PROPERTY_ERROR_HANDLING;
        }

        @Override
        public ErrorHandling getValue(IDEContext ctx, TaskConfigurationHolder node) {
            return node.getTaskConfiguration(ctx.getExternalAccessManager().getNodeResolver()).getErrorHandling();
        }
    }

    static {
        // Runs once when the class is initialised, so both operations are registered before any
        // change through them can be dispatched.
        IDENodeEditController.registerPropertyChangeOperation(
                new ParameterizedOperation(),
                new ErrorHandlingOperation());
    }
}
