/*
 * Stores one task reference and that task's fixed parameter values for a single TaskTiming chosen
 * at construction, and keeps them in step with the referenced task. Loaded properties fill a
 * name-to-value map. getTaskParamaterValueList turns the task's input parameters into a cached
 * list of TaskParameterValue entries, pairing each parameter with its stored value when there is
 * one. After the list is edited, taskParameterValueListChanged copies the entries marked as fixed
 * back into the map. The listener callbacks turn task removal, key changes and parameter changes
 * into actions on the owner, then drop the cache so the next query rebuilds it.
 */
package com.calnolio.common.ide.nodes.ui.utils;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.datatype.UserDefinedDataIDENode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.TaskDataContainer;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TaskDataContainerDelegate implements DataContainerDelegate, TaskDataContainer, IDENodeListener {

    /**
     * Task nodes and user-defined data nodes, returned by getSupportedNodeClasses.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(TaskNode.class, UserDefinedDataIDENode.class);

    protected final AbstractIDENode owner;
    protected final TaskTiming taskTiming;
    /**
     * Created with the owner; it may resolve to no node, which validate reports as an error.
     */
    protected final NodeReference<TaskNode> optionalTask;
    /**
     * Fixed values keyed by parameter name; fillPropertyMap writes it out and findParameterValue
     * reads it.
     */
    private final Map<Name, Data> parameterValues = new HashMap<>();

    /**
     * Maps a node to its container so NodeKeyUpdateAction can reach this timing's task reference
     * on whichever node it updates.
     */
    private final Function<AbstractIDENode, TaskDataContainer> containerResolver;

    /**
     * Lazily built in {@link #getTaskParamaterValueList(IDEContext, TaskTiming)}; null until then.
     */
    private transient List<TaskParameterValue> cachedParameterValues;

    public TaskDataContainerDelegate(AbstractIDENode owner, Function<AbstractIDENode, TaskDataContainer> containerResolver, TaskTiming taskTiming) {
        this.optionalTask = new NodeReference<>(owner);
        this.taskTiming = taskTiming;
        this.owner = owner;
        this.containerResolver = containerResolver;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> dataMap) {
        optionalTask.fillPropertiesMap(taskTiming.getReferencePropertyKey(), dataMap);
        @SuppressWarnings("unchecked")
        ObjectIterable parameterEntries = JdkCollectionBridge.asYdkObjectIterable(parameterValues.entrySet()).map(RMap.Entry::of);
        dataMap.put(taskTiming.getParameterListPropertyKey(), ReadableDataMap.valueOf(ILinkedMap.ofAll(parameterEntries)));
    }

    @Override
    public void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener listener, Map<String, Data> properties) {
        optionalTask.initByUUID(importHandler, properties, taskTiming.getReferencePropertyKey(), listener);
        ReadableDataMap<?, ?> parameterMap = (ReadableDataMap) AbstractIDENode.loadProperty(ReadableDataMap.TYPE, properties, taskTiming.getParameterListPropertyKey());
        // Entries are added on top of what the map already holds, because it is not cleared first;
        // keys are cast to Name and values to Data.
        parameterMap.forEach(entry -> parameterValues.put((Name) entry.key(), (Data) entry.value()));
        // Dropping the cache makes the next list query pick up the loaded values.
        cachedParameterValues = null;
    }

    @Override
    public void validate(ValidationResult result, NodeResolver nodeResolver) {
        TaskNode task = optionalTask.getNode(nodeResolver);
        // An unresolvable reference gives an error with the timing's message, while a deactivated
        // task gives only a warning naming the task.
        if (task == null) {
            result.error(taskTiming.getErrorMessage());
        } else if (!task.isActivated()) {
            result.warning(UIText.textDE("Die Aufgabe '%1' ist deaktiviert!").param("%1", Text.safeValueOf(task.toString())).build());
        }
    }

    @Override
    public NodeReference<TaskNode> getTask(TaskTiming taskTiming) {
        assert this.taskTiming == taskTiming;
        return optionalTask;
    }

    @Override
    public void taskChanged(TaskTiming taskTiming, final IDEContext context, TaskNode taskNode) {
        assert this.taskTiming == taskTiming;
        // Records the parameter list property of the owner within the current action, built from
        // the new task's input parameters and reusing stored values whose names match.
        PropertyChangeAction.executeWithCurrentAction(context, owner, taskTiming.getParameterListPropertyKey(),
                buildParameterValues(context.getExternalAccessManager().getNodeResolver(), taskNode));
        cachedParameterValues = null;
    }

    @Override
    public List<TaskParameterValue> getTaskParamaterValueList(final IDEContext context, TaskTiming taskTiming) {
        assert taskTiming == this.taskTiming : "Task data container delegate was queried using task timing " + taskTiming
                + "; supported task timing is " + this.taskTiming;
        // Built on demand; the list is dropped and rebuilt when the task or its parameters
        // change.
        if (cachedParameterValues == null) {
            NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
            // With no resolvable task an empty mutable list is cached, so later calls return that
            // same list until the cache is reset.
            TaskNode task = optionalTask.getNode(nodeResolver);
            if (task != null) {
                cachedParameterValues = buildParameterValues(nodeResolver,task);
            } else {
                cachedParameterValues = new ArrayList<>();
            }
        }
        // The cached list itself is returned, so the caller's edits change the entries that
        // taskParameterValueListChanged reads back.
        return cachedParameterValues;
    }

    @Override
    public void taskParameterValueListChanged(TaskTiming timing) {
        assert timing == this.taskTiming;
        // Reads the cached list, so it relies on getTaskParamaterValueList having built it since
        // the last reset. The map is cleared first, so entries not set to use a fixed value are
        // dropped. For example, entry a fixed to 5 and entry b not fixed leave only a→5 in the
        // map.
        parameterValues.clear();
        cachedParameterValues.stream().filter(TaskParameterValue::isUseFixedValue).forEach(item -> parameterValues.put(item.getParameterName(), item.getFixedValue()));
    }

    @Override
    public Map<Name, Data> getParameterMap(TaskTiming taskTiming) {
        // A read-only view that follows later changes to the map; the timing argument is not used.
        return Collections.unmodifiableMap(parameterValues);
    }

    @Override
    public void kill(IDEContext context) {
        killDeprecatedData(context, null);
    }

    /**
     * Clears the task reference, kills each cached entry and drops the cache. It returns the
     * reference key and the parameter list key of this timing, but not the enabled key.
     */
    public List<String> killDeprecatedData(IDEContext context, @Nullable NodeConfiguration configuration) {
        optionalTask.kill(context.getExternalAccessManager().getNodeResolver());
        if (cachedParameterValues != null) {
            cachedParameterValues.forEach(p -> p.kill(context));
            cachedParameterValues.clear();
            cachedParameterValues = null;
        }
        return Arrays.asList(taskTiming.getReferencePropertyKey(), taskTiming.getParameterListPropertyKey());
    }

    @Override
    public void nodeKilled(final IDEContext context, IDENodeKillContext killContext) {
        if (optionalTask.pointsToNode(killContext.getDashboardDataKey())) {
            // The reference property is set to null by an action that runs now and is undone
            // together with the current action.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, owner, taskTiming.getReferencePropertyKey(), null));
            cachedParameterValues = null;
        }
    }

    @Override
    public void nodeKeyChanged(final IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        if (optionalTask.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // The action's getter resolves the container of the node it is given and then its task
            // reference, so the key update reaches the matching reference.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context, new NodeKeyUpdateAction<>(owner, node -> containerResolver.apply(node).getTask(taskTiming), keyChangeContext));
        }
    }

    @Override
    public void nodeChanged(final IDEContext ideContext, final @NotNull IDENode node, PropertyChangeEvent evt) {
        // The list is rebuilt only when the changed node is the referenced task and the changed
        // property is inputParameterList.
        if (optionalTask.pointsToNode(node) && evt.getPropertyName().equals("inputParameterList")) {
            PropertyChangeAction.executeWithCurrentAction(ideContext, owner, taskTiming.getParameterListPropertyKey(),
                    buildParameterValues(ideContext.getExternalAccessManager().getNodeResolver(), (TaskNode) node));
            cachedParameterValues = null;
        }
        // Validation is scheduled for every notification, including unrelated ones, so for example
        // the deactivation warning is refreshed.
        ideContext.getNodeManager().scheduleValidation(owner);
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    /**
     * Produces one entry per parameter, in the order the getter returns them; a null task gives an
     * immutable empty list.
     */
    protected final List<TaskParameterValue> createTaskParameterList(NodeResolver nodeResolver, TaskNode taskNode,
                                                                     Function<TaskParameterHandler, List<TaskParameter>> getParameters, Map<Name, Data> existingValueMap) {
        if (taskNode == null) {
            return Collections.emptyList();
        }

        ArrayList<TaskParameterValue> result = new ArrayList<>();

        List<TaskParameter> params = getParameters.apply(taskNode.getTaskParameterHandler(nodeResolver));
        for (TaskParameter param : params) {
            // The parameter's resolved type is used to convert a stored value, or to supply the
            // NIL value of its base type.
            UserDefinedDataType fixedValueDataType = param.getDataTypeBuilder().getUserDefinedDataType(nodeResolver);
            TaskParameterValue existingParameterValue = findParameterValue(existingValueMap, param.getName());
            if (existingParameterValue != null) {
                // A stored value is passed through accept for the parameter's current type, and
                // the entry stays marked as fixed.
                existingParameterValue.setFixedValue(fixedValueDataType.accept(existingParameterValue.getFixedValue()));
                result.add(existingParameterValue);
            } else {
                // With no stored value the entry is not fixed and holds NIL of the base data type.
                result.add(new TaskParameterValue(param.getName(), fixedValueDataType.getBaseDataType()));
            }
        }

        return result;
    }

    /**
     * Uses input parameters only, with this delegate's stored map as the source of existing
     * values.
     */
    private List<TaskParameterValue> buildParameterValues(NodeResolver nodeResolver, @NotNull TaskNode taskNode) {
        return createTaskParameterList(
                nodeResolver,
                taskNode,
                TaskParameterHandler::getInputParameterList,
                parameterValues
        );
    }

    @Nullable
    private TaskParameterValue findParameterValue(Map<Name, Data> existingValueMap, Name name) {
        if (existingValueMap.containsKey(name)) {
            // Any name present in the map gives a new entry flagged to use the stored value; an
            // absent name gives null.
            return new TaskParameterValue(name, Bool.TRUE, existingValueMap.get(name));
        }
        return null;
    }
}
