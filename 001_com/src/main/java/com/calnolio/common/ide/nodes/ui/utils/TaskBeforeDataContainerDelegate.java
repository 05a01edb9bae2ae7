/*
 * Adds a condition step to the optional-task delegate; OptionalTaskDataContainerDelegate.create
 * returns this class for TaskTiming.BEFORE. It keeps a flag, a map from output parameter names to
 * fixed values, and a lazily built list of TaskParameterValue made from the chosen task's output
 * parameters. The flag and map are saved under "keyConditionalExecution" and
 * "keyConditionValueList". When the task or its "outputParameterList" changes, a rebuilt list is
 * recorded through PropertyChangeAction. killLocalData resets all of this state.
 */
package com.calnolio.common.ide.nodes.ui.utils;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.map.ILinkedMap;
import com.calnolio.base.collection.map.RMap;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionNode;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * Additional methods needed for using a task before the main task can be executed.
 */
public class TaskBeforeDataContainerDelegate extends OptionalTaskDataContainerDelegate {

    /**
     * This is the only condition data that is saved. It is filled on load and by
     * conditionParameterValueListChanged, and it is passed to createTaskParameterList whenever the
     * list is built.
     */
    private final Map<Name, Data> conditionParameterMap = new HashMap<>();
    private Bool conditionForMainTaskEnabled = Bool.FALSE;
    /**
     * Transient, so this is skipped by Java serialization. It stays null until
     * getConditionParamaterValueList first builds it.
     */
    private transient List<TaskParameterValue> conditionParameterValueList;

    TaskBeforeDataContainerDelegate(ActionNode owner, TaskTiming taskTiming) {
        super(owner, taskTiming);
    }

    public Bool getConditionForMainTaskEnabled() {
        return conditionForMainTaskEnabled;
    }

    public void setConditionForMainTaskEnabled(Bool conditionForMainTaskEnabled) {
        this.conditionForMainTaskEnabled = conditionForMainTaskEnabled;
    }

    /**
     * Builds the list of conditions on which the main task will be executed.
     *
     * @param context the node editor's context
     * @return a list of the parameters of the task which calls the main task
     */
    public List<TaskParameterValue> getConditionParamaterValueList(IDEContext context) {
        // The list is built once and the same instance is returned on later calls.
        if (conditionParameterValueList == null) {
            NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
            TaskNode task = optionalTask.getNode(nodeResolver);
            if (task != null) {
                conditionParameterValueList = buildConditionParameterValues(nodeResolver, task);
            } else {
                // When no task node resolves, an empty mutable list is cached.
                conditionParameterValueList = new ArrayList<>();
            }
        }
        return conditionParameterValueList;
    }

    public void conditionParameterValueListChanged() {
        // The map is rebuilt from the list and keeps only entries that use a fixed value. For
        // example, A fixed to 5 plus an unfixed B leaves {A=5}. The list must already have been
        // built.
        conditionParameterMap.clear();
        conditionParameterValueList
                .stream()
                .filter(TaskParameterValue::isUseFixedValue)
                .forEach(tpv -> conditionParameterMap.put(tpv.getParameterName(), tpv.getFixedValue()));
    }

    public Map<Name, Data> getConditionParameterMap() {
        // This is a read-only view, so later changes to the map show through it.
        return Collections.unmodifiableMap(conditionParameterMap);
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propertyMap) {
        super.fillPropertyMap(propertyMap);
        // add values to the map
        propertyMap.put("keyConditionalExecution", conditionForMainTaskEnabled);
        // Entries are taken in the HashMap's iteration order and stored as a ReadableDataMap.
        propertyMap.put("keyConditionValueList", ReadableDataMap.valueOf(ILinkedMap.ofAll(JdkCollectionBridge.asYdkObjectIterable(conditionParameterMap.entrySet()).map(RMap.Entry::of))));
    }

    @Override
    public void initializeFromPropertyMap(ImportHandler importHandler, IDENodeListener listener, Map<String, Data> propertyMap) {
        super.initializeFromPropertyMap(importHandler, listener, propertyMap);
        conditionForMainTaskEnabled = AbstractIDENode.loadProperty(Bool.TYPE, propertyMap, "keyConditionalExecution");
        ReadableDataMap<?, ?> map = AbstractIDENode.loadProperty(ReadableDataMap.TYPE, propertyMap, "keyConditionValueList");
        // Loaded entries are added without clearing the map, so matching keys are overwritten and
        // other keys stay. Keys are cast to Name and values to Data.
        map.forEach(entry -> conditionParameterMap.put((Name) entry.key(), (Data) entry.value()));
    }

    @Override
    public void taskChanged(TaskTiming timing, IDEContext context, TaskNode task) {
        super.taskChanged(timing, context, task);
        // After the base handling, the list built for the new task is recorded under
        // "keyConditionValueList" within the current action.
        PropertyChangeAction.executeWithCurrentAction(context, owner, "keyConditionValueList", buildConditionParameterValues(context.getExternalAccessManager().getNodeResolver(), task));
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode changedNode, PropertyChangeEvent propertyChange) {
        super.nodeChanged(context, changedNode, propertyChange);
        // Only a change to this delegate's own task's output parameter list triggers a rebuild.
        if (optionalTask.pointsToNode(changedNode) && propertyChange.getPropertyName().equals("outputParameterList")) {
            PropertyChangeAction.executeWithCurrentAction(context, owner, "keyConditionValueList", buildConditionParameterValues(context.getExternalAccessManager().getNodeResolver(), (TaskNode) changedNode));
        }
    }

    @Override
    protected void killLocalData(IDEContext context, List<String> killedFlags) {
        super.killLocalData(context, killedFlags);
        conditionForMainTaskEnabled = Bool.FALSE;
        if (conditionParameterValueList != null) {
            // Each parameter value is killed before the list is emptied, and the list stays
            // non-null.
            conditionParameterValueList.forEach(tpv -> tpv.kill(context));
            conditionParameterValueList.clear();
        }
        killedFlags.add("keyConditionalExecution");
        killedFlags.add("keyConditionValueList");
    }

    private List<TaskParameterValue> buildConditionParameterValues(NodeResolver nodeResolver, TaskNode task) {
        // The list is built from the task's output parameters, not its inputs, using the current
        // condition map.
        return createTaskParameterList(nodeResolver, task, TaskParameterHandler::getOutputParameterList, conditionParameterMap);
    }

}
