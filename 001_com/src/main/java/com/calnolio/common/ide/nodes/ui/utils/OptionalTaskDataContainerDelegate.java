package com.calnolio.common.ide.nodes.ui.utils;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

/**
 * Basic delegate implementation for the {@link OptionalTaskDataContainer} interface
 */
public class OptionalTaskDataContainerDelegate extends TaskDataContainerDelegate implements OptionalTaskDataContainer<OptionalTaskDataContainerDelegate> {

    private Bool optionalTaskEnabled = Bool.FALSE;

    /**
     * Creates a new delegate for the specified notification point.
     *
     * @param owner    an {@link AbstractIDENode}
     * @param timing   the task timing of the main task
     */
    public <T extends AbstractIDENode & OptionalTaskDataContainer> OptionalTaskDataContainerDelegate(T owner, TaskTiming timing) {
        super(owner, node -> (OptionalTaskDataContainer) node, timing);
    }

    /**
     * Creates a new delegate for the specified notification point.
     *
     * @param node   an {@link ActionNode}
     * @param timing the task timing of the main task
     */
    protected OptionalTaskDataContainerDelegate(ActionNode node, TaskTiming timing) {
        super((AbstractIDENode) node, node1 -> (OptionalTaskDataContainer) ((IDEActionNode) node1).getNodeConfiguration(), timing);
    }

    /**
     * Gets (or creates) the delegate for the specified notification point.
     *
     * @param node          an {@link ActionNode}
     * @param timing        the task timing of the notification point
     * @param configuration the node editor's node configuration
     * @return the notification point's delegate
     */
    public static OptionalTaskDataContainerDelegate get(ActionNode node, TaskTiming timing, NodeConfiguration configuration) {
        // The node's own configuration supplies the delegate only if it is an
        // OptionalTaskDataContainer that lists this timing; otherwise a fresh delegate is made.
        if (configuration instanceof OptionalTaskDataContainer && ((OptionalTaskDataContainer) configuration).getSupportedTaskTimings().contains(timing)) {
            // The cast assumes the configuration hands out OptionalTaskDataContainerDelegate
            // instances.
            return (OptionalTaskDataContainerDelegate) ((OptionalTaskDataContainer) configuration).getOptionalTaskDelegate(timing);
        } else {
            return create(node, timing);
        }
    }

    /**
     * Creates a delegate for the specified notification point.
     *
     * @param node   an {@link ActionNode}
     * @param timing the task timing of the notification point
     * @return the new delegate
     */
    public static OptionalTaskDataContainerDelegate create(ActionNode node, TaskTiming timing) {
        // BEFORE needs the extra condition state, so it gets the subclass; every other timing gets
        // the plain delegate.
        if (timing == TaskTiming.BEFORE)
            return new TaskBeforeDataContainerDelegate(node, timing);
        return new OptionalTaskDataContainerDelegate(node, timing);
    }

    /**
     * Returns a collection of {@link TaskTiming TaskTimings} (notification points) which are optionally executable.
     *
     * @return the optionally executable notification points
     */
    @Override
    public Collection<TaskTiming> getSupportedTaskTimings() {
        return BEFORE_AFTER;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        super.fillPropertyMap(propertyMap);
        // The enabled flag is stored under the timing's own key, so BEFORE and AFTER flags never
        // collide.
        propertyMap.put(taskTiming.getEnabledPropertyKey(), optionalTaskEnabled);
    }

    @Override
    public void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener listener, Map<String, Data> propertyMap) {
        super.initializeFromPropertyMap(importHandler, listener, propertyMap);
        optionalTaskEnabled = AbstractIDENode.loadProperty(Bool.TYPE, propertyMap, taskTiming.getEnabledPropertyKey());
    }

    @Override
    public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
        // A disabled notification point is not validated, so an unset task there raises no error.
        if (optionalTaskEnabled.booleanValue()) {
            super.validate(validationResult, nodeResolver);
        }
    }

    @Override
    public List<String> killDeprecatedData(IDEContext context, NodeConfiguration configuration) {
        // While the configuration still supports this timing the data is kept and nothing is
        // reported as removed.
        if (configuration instanceof OptionalTaskDataContainer && ((OptionalTaskDataContainer) configuration).getSupportedTaskTimings().contains(taskTiming)) {
            return Collections.emptyList();
        } else {
            // Copied into a new list because the parent's result may be immutable and local keys
            // are appended below.
            List<String> killedFields = new ArrayList<>(super.killDeprecatedData(context, configuration));
            killLocalData(context, killedFields);
            return killedFields;
        }
    }

    @Override
    public Bool getOptionalTaskEnabled(TaskTiming timing) {
        // Each delegate serves exactly one timing; a mismatched timing is a caller error, checked
        // only with assertions on.
        assert taskTiming == timing;
        return optionalTaskEnabled;
    }

    @Override
    public void setOptionalTaskEnabled(IDEContext context, TaskTiming timing, Bool selected) {
        assert taskTiming == timing;
        // An unchanged value records nothing, so no empty undo step is added.
        if (!optionalTaskEnabled.equals(selected)) {
            optionalTaskEnabled = selected;
            // The change is recorded as a property change on the reference key so it can be undone
            // after the current action.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, owner, timing.getReferencePropertyKey(), null));
        }
    }

    @Override
    public OptionalTaskDataContainerDelegate getOptionalTaskDelegate(TaskTiming timing) {
        // The delegate is the end of the forwarding chain; calling this here would otherwise
        // recurse.
        throw new UnsupportedOperationException("Already inside the delegate.");
    }

    /**
     * Removes the notification point's data from the {@link ActionNode}.
     *
     * @param context     the node editor's context
     * @param killedFlags a list of not node-specific changeable fields
     */
    protected void killLocalData(IDEContext context, List<String> killedFlags) {
        // Resets the flag and reports its key so the caller knows which stored field was cleared.
        optionalTaskEnabled = Bool.FALSE;
        killedFlags.add(taskTiming.getEnabledPropertyKey());
    }

}
