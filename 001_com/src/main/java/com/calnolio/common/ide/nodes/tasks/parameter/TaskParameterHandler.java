/*
 * Owns the input and output parameter lists of a task node and keeps them in step with IDE
 * editing, persistence and reference tracking. The lists are loaded from and saved to a property
 * map as lists of persisted parameter maps under two keys, and the static block registers
 * list-change operations under the same keys so that edits go through IDENodeEditController. When
 * an observed node is killed, renamed or changed, each parameter is asked for a modifier, and
 * those that are not no-ops run as one undoable compound action, followed by a property change
 * event carrying the refreshed list.
 */
package com.calnolio.common.ide.nodes.tasks.parameter;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.ChangeComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the edit functionality for task parameter lists.
 */
public class TaskParameterHandler implements IDENodeObserver {

    /**
     * Used both as persistence keys and as the property names of the registered change operations,
     * which applyParameterModifiers looks up with getPropertyChangeOperation.
     */
    public static final String INPUT_PARAMETER_LIST = "inputParameterList";
    public static final String OUTPUT_PARAMETER_LIST = "outputParameterList";

    static {
        // Registration happens at class initialisation, so the operations exist only once this
        // class has been loaded.
        IDENodeEditController.registerPropertyChangeOperation(new InputListChangeOperation());
        IDENodeEditController.registerPropertyChangeOperation(new OutputListChangeOperation());
    }

    /**
     * The owner of this handler. If a task node implements the {@link InputParameterChangeListener}
     * interface, it gets notified when its input parameter list changes.
     */
    private final IDENode node;
    /**
     * Returned directly by the getters, so the registered list operations and other callers work
     * on these same list objects.
     */
    private final List<TaskParameter> inputParameters = new ArrayList<>();
    private final List<TaskParameter> outputParameters = new ArrayList<>();

    public TaskParameterHandler(IDENode node) {
        this.node = node;
    }

    public <T extends AbstractIDENode & IDENodeListener> TaskParameterHandler(
        ImportHandler importHandler, T node, Map<String, Data> properties) {
        this.node = node;

        // Both keys must be present in properties and hold lists of persisted parameter maps,
        // because loadParameterList casts the values without a check.
        loadParameterList(importHandler, node, properties, INPUT_PARAMETER_LIST, inputParameters);
        loadParameterList(importHandler, node, properties, OUTPUT_PARAMETER_LIST, outputParameters);
    }

    /**
     * Gets the list of task input parameters.
     *
     * @return the input parameter list. The returned list is mutable.
     */
    public List<TaskParameter> getInputParameterList() {
        return inputParameters;
    }

    /**
     * Gets the list of task output parameters.
     *
     * @return the output parameter list. The returned list is mutable.
     */
    public List<TaskParameter> getOutputParameterList() {
        return outputParameters;
    }

    /**
     * Adds the current parameter lists to the given properties map.
     *
     * @param properties the properties map.
     */
    public void fillPropertiesMap(Map<String, Data> properties) {
        // Each list is stored as a ReadableDataList of each parameter's persisted map, the form
        // loadParameterList reads back.
        putParameterList(properties, INPUT_PARAMETER_LIST, inputParameters);
        putParameterList(properties, OUTPUT_PARAMETER_LIST, outputParameters);
    }

    public void validate(ValidationResult result) {
        // Only the first failing input parameter is reported, with a single error; an input
        // lacking both a name and a type gets only the name error.
        for (TaskParameter inputParameter : inputParameters) {
            if (inputParameter.getName().isNIL()) {
                result.error(UIText.DE("Bitte geben Sie für jede Eingabe einen Namen an!"));
                break;
            }
            if (inputParameter.getDataTypeBuilder() == null) {
                result.error(UIText.DE("Bitte geben Sie für jede Eingabe einen Datentyp an!"));
                break;
            }
        }

        // The same rule holds for outputs: checking ends at the first output that has no name or
        // no type.
        for (TaskParameter outputParameter : outputParameters) {
            if (outputParameter.getName().isNIL()) {
                result.error(UIText.DE("Bitte geben Sie für jede Ausgabe einen Namen an!"));
                return;
            }
            if (outputParameter.getDataTypeBuilder() == null) {
                result.error(UIText.DE("Bitte geben Sie für jede Ausgabe einen Datentyp an!"));
                break;
            }
        }
    }

    /**
     * Linear search by UUID; when nothing matches, allowMissing chooses between returning null and
     * throwing IllegalStateException with the UUID formatted through the data format context.
     */
    public TaskParameter getInputParameter(UUID parameterUUID, boolean allowMissing) {
        for (TaskParameter task : inputParameters) {
            if (task.getUUID().equals(parameterUUID)) {
                return task;
            }
        }
        if (allowMissing) {
            return null;
        }
        throw new IllegalStateException(node + " has no input parameter with UUID "
                                            + parameterUUID.format(BaseLocaleManager.getDataFormatContext()).stringValue());
    }

    /**
     * Inputs first, then outputs; each parameter kills its own type builder when that builder is a
     * ComplexProperty.
     */
    public void kill(IDEContext ideContext) {
        inputParameters.forEach(taskParameter -> taskParameter.kill(ideContext));
        outputParameters.forEach(taskParameter -> taskParameter.kill(ideContext));
    }

    @Override
    public void nodeKilled(IDEContext ideCallContext, IDENodeKillContext killContext) {
        // Inputs and outputs are processed separately, so each list gets its own compound action
        // and its own change event.
        applyParameterModifiers(ideCallContext, parameter -> parameter.nodeKilled(killContext), inputParameters,
                                INPUT_PARAMETER_LIST);
        applyParameterModifiers(ideCallContext, parameter -> parameter.nodeKilled(killContext), outputParameters,
                                OUTPUT_PARAMETER_LIST);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideCallContext, IDENodeKeyChangeContext keyChangeContext) {
        applyParameterModifiers(ideCallContext, parameter -> parameter.nodeKeyChanged(keyChangeContext),
                                inputParameters,
                                INPUT_PARAMETER_LIST);
        applyParameterModifiers(ideCallContext, parameter -> parameter.nodeKeyChanged(keyChangeContext),
                                outputParameters,
                                OUTPUT_PARAMETER_LIST);
    }

    @Override
    public void nodeChanged(IDEContext ideCallContext, @NotNull IDENode triggerNode, PropertyChangeEvent event) {
        applyParameterModifiers(ideCallContext, parameter -> parameter.nodeChanged(triggerNode, event), inputParameters,
                                INPUT_PARAMETER_LIST);
        applyParameterModifiers(ideCallContext, parameter -> parameter.nodeChanged(triggerNode, event), outputParameters,
                                OUTPUT_PARAMETER_LIST);
    }

    private void putParameterList(Map<String, Data> properties, String parameterListKey,
                                  List<TaskParameter> parameterList) {
        properties.put(parameterListKey, ReadableDataList
            .valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(parameterList)
                .map(TaskParameter::getPersistentRepresentation))));
    }

    private <T extends AbstractIDENode & IDENodeListener> void loadParameterList(
        ImportHandler importHandler, T node, Map<String, Data> properties, String parameterListKey,
        List<TaskParameter> parameterList) {
        // Each stored element becomes a TaskParameter owned by node and is appended in stored
        // order.
        Iterator<ReadableDataMap<Text, Data>> iterator = ((ReadableDataList<ReadableDataMap<Text, Data>>)properties.get(parameterListKey))
            .iterator();
        while (iterator.hasNext()) {
            parameterList.add(new TaskParameter(node, importHandler, iterator.next()));
        }
    }

    /**
     * Calls the object modifier creator on all parameters in the list.
     */
    private void applyParameterModifiers(IDEContext ideCallContext,
                                         Function<TaskParameter, ComplexProperty.ObjectModifier<TaskParameter>> getModifier,
                                         List<TaskParameter> parameterList,
                                         String parameterListPropertyName) {
        // One ChangeComplexListRowAction is collected for each parameter whose modifier is not a
        // no-op; with three parameters of which one reacts, the compound action holds a single row
        // action.
        CompoundAction modifierAction = new CompoundAction();
        for (TaskParameter parameter : parameterList) {
            ComplexProperty.ObjectModifier<TaskParameter> modifier = getModifier.apply(parameter);
            if (!modifier.isNoOp()) {
                modifierAction.addAction(new ChangeComplexListRowAction<>(node, parameterListPropertyName, parameter,
                                                                          modifier));
            }
        }

        // When no parameter reacts, nothing is executed and no event is fired. Otherwise the
        // actions run at once and are undone together with the current action, then listeners
        // receive the list read back through the registered operation, with null as the old value.
        if (!modifierAction.isEmpty()) {
            ideCallContext.getActionHandler().executeNowUndoAfterCurrentAction(ideCallContext, modifierAction);

            node.firePropertyChangeEvent(ideCallContext, parameterListPropertyName, null,
                                         IDENodeEditController.getPropertyChangeOperation(parameterListPropertyName)
                                             .getValue(ideCallContext, node));
        }
    }

    /**
     * Registered for INPUT_PARAMETER_LIST; reads the list through the task node's handler and,
     * after the base class stores a new list, notifies nodes that implement
     * InputParameterChangeListener.
     */
    private static class InputListChangeOperation extends AbstractListPropertyChangeOperation<TaskNode, TaskParameter> {

        @Override
        protected List<TaskParameter> getList(IDEContext ideContext, TaskNode node) {
            // The handler is fetched on each call using the context's resolver.
            return node.getTaskParameterHandler(ideContext.getExternalAccessManager().getNodeResolver())
                .getInputParameterList();
        }

        @Override
        protected void setList(IDEContext ideContext, TaskNode node, List<TaskParameter> list) {
            super.setList(ideContext, node, list);
            // The callback comes after super.setList, so the listener sees the new list already
            // stored.
            if (node instanceof InputParameterChangeListener) {
                ((InputParameterChangeListener)node).inputParameterListChanged(ideContext, list);
            }
        }

        @Override
        public String getPropertyName() {
            return INPUT_PARAMETER_LIST;
        }
    }

    /**
     * Works like the input operation but for OUTPUT_PARAMETER_LIST, with no listener callback
     * after a new list is set.
     */
    private static class OutputListChangeOperation extends AbstractListPropertyChangeOperation<TaskNode, TaskParameter> {

        @Override
        protected List<TaskParameter> getList(IDEContext ideContext, TaskNode node) {
            return node.getTaskParameterHandler(ideContext.getExternalAccessManager().getNodeResolver())
                .getOutputParameterList();
        }

        @Override
        public String getPropertyName() {
            return OUTPUT_PARAMETER_LIST;
        }
    }
}
