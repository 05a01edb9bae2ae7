package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.elements.ui.TasksConfiguration;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default {@link ActionConfiguration} model implementation, which implements
 * the values, logic, and XML fragment needed to perform an action with a set
 * {@link SecurityType}, {@link #getSecurityText()} or
 * {@link #getSecurityTask()}. Also there is a
 * {@link #getTaskSecurityActionInput()} method to get the needed values to
 * start task.
 * <p>
 * It's the model. The controller is the {@link ActionConfiguration}.
 * </p>
 * The class implements the map which stores the values. To add a new value you
 * also have to create a new {@link ModelValue} and add it via
 * {@link #addValueHandler(ModelValue...)}.
 *
 */
public class DefaultActionConfiguration implements ActionConfiguration, Serializable {

    /**
     * Is the key used for the Feature, to determine if a feature has a security
     * protection,
     */
    public static final String IS_PROTECTED = "keyProtected";

    public static final String PROTECTED_TYPE = "keyProtectedType";

    public static final String SECURITY_TEXT = "keySecurityText";

    public static final String SECURITY_TASK = "keySecurityTask";

    public static final String SECURITY_TASK_INPUT = "keySecurityTaskInput";

    /**
     * Enum to identify security types.
     */
    public enum SecurityType {
        TEXT, TASK, NONE
    }

    private final Map<String, ModelValue> valueMap = new HashMap<>();

    DefaultActionConfiguration() {

        // The IS_PROTECTED value is computed from PROTECTED_TYPE, so its initial false is only a
        // placeholder.
        DependentValueHandler isProtected = new ProtectedValue(IS_PROTECTED, false);

        DependentValueHandler taskSecurityActionInput = new DependentValueHandler(
                SECURITY_TASK_INPUT,
                new HashMap<String, Data>());

        // The task depends on its input map, so the input map is a dependent of the task.
        DependentValueHandler securityTask = new DependentValueHandler(SECURITY_TASK, null,
                taskSecurityActionInput);

        DependentValueHandler securityText = new DependentValueHandler(SECURITY_TEXT, "");

        // The security type has the task and the text as dependents.
        DependentValueHandler securityType = new DependentValueHandler(PROTECTED_TYPE, SecurityType.NONE,
                securityTask, securityText);

        // Each key may be added only once; a duplicate makes addValueHandler throw.
        addValueHandler(isProtected, securityType, securityText, securityTask, taskSecurityActionInput);
    }

    DefaultActionConfiguration(DOMImportExportHandler handler, LNElement value) {
        this();
        loadXML(handler, value);
    }

    @Override
    public final void init(List<String> ids) {
        ids.addAll(valueMap.keySet());
    }

    @Override
    public final Object getValue(String id) {
        ModelValue modelValue;

        try {
            modelValue = valueMap.get(id);

            if (modelValue != null) {
                return modelValue.getValue();
            } else {
                // Unknown keys are an error rather than a null result, so callers must check
                // containsKey first.
                throw new IllegalArgumentException(String.format("Unknown key '%s'. Call method containsKey before!", id));
            }
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    /**
     * Method to set value with a known key.
     * <b>CAUTION:</b> method will throw
     * {@link IllegalArgumentException} if key is unknown.
     *
     * @param id    known key
     * @param value value to set with known key
     */
    final void setValueChecked(String id, @Nullable Object value) {
        ModelValue modelValue;

        try {
            modelValue = valueMap.get(id);

            if (modelValue != null) {

                modelValue.setValue(value);
            } else {
                throw new IllegalArgumentException(String.format("Unknown key '%s'. Call method containsKey before!", id));
            }
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    @Override
    public final void setValue(String id, @Nullable Object value, List<String> ids) {
        ModelValue modelValue;

        try {
            modelValue = valueMap.get(id);

            if (modelValue != null) {

                // This overload records the changed ids in the list; setValueChecked stores the
                // value without recording ids.
                modelValue.setValue(value, ids);
            } else {
                throw new IllegalArgumentException(String.format("Unknown key '%s'. Call method containsKey before!", id));
            }
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    @Override
    public final boolean containsKey(String id) {
        return valueMap.containsKey(id);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {

        // The security task may be null, and in that case null is added to the set.
        subjects.add(getSecurityTask());
    }

    @Override
    public List<String> nodeKilled(AbstractDOMNode node, List<String> ids) {

        try {
            // Only the security task is cleared here; setting it to null with ids records the
            // change.
            if (node.equals(getSecurityTask())) {
                valueMap.get(SECURITY_TASK).setValue(null, ids);
            }

            return ids;
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    @Override
    public List<String> subjectChanged(DOMNodeListener.Subject subject, List<String> ids) {
        final TaskableElement securityTask;

        securityTask = getSecurityTask();

        try {
            // The input map is refreshed only for the current security task, to match its input
            // parameters.
            if (securityTask != null && subject.equals(securityTask)) {
                TasksConfiguration.refreshParameterMap(getTaskSecurityActionInput(), securityTask.getTaskParameterHandler().getInputParameter());
            }

            return ids;
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    @Override
    public void validationMessages(List<Data> messages) {

        try {
            // Only one message is produced: a missing task is reported for TASK, and an empty text
            // is reported for TEXT.
            if (valueMap.get(PROTECTED_TYPE).getValue() == SecurityType.TASK && getSecurityTask() == null) {
                messages.add(UIText.DE("Bitte w\u00e4hlen Sie eine Aufgabe!"));
            } else if (valueMap.get(PROTECTED_TYPE).getValue() == SecurityType.TEXT && getSecurityText().equals("")) {
                messages.add(UIText.DE("Bitte setzen Sie einen Text!"));
            }
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    /**
     * @return type of {@link SecurityType} which parts about security
     */
    @NotNull
    public final SecurityType getSecurityType() {
        return (SecurityType) valueMap.get(PROTECTED_TYPE).getValue();
    }

    /**
     * @return {@link String} which belongs to the {@link ActionConfiguration}
     */
    @NotNull
    public final String getSecurityText() {
        return (String) valueMap.get(SECURITY_TEXT).getValue();
    }

    /**
     * @return {@link TaskableElement} which belongs to the {@link ActionConfiguration}
     */
    @Nullable
    public final TaskableElement getSecurityTask() {
        return (TaskableElement) valueMap.get(SECURITY_TASK).getValue();
    }

    /**
     * @return the input values for the {@link #getSecurityTask()}.
     * @see #getSecurityTask()
     */
    @NotNull
    public final Map<String, Data> getTaskSecurityActionInput() {
        return (Map<String, Data>) valueMap.get(SECURITY_TASK_INPUT).getValue();
    }

    /**
     * Method to add key for the value handler to the fill map.
     * <br>
     * CAUTION: No value could be overwritten. If key of
     * handler already exists, method will throw Exception to make user aware
     * for the mistake.
     * <br>
     * Child classes could add own handlers within there constructor.
     * Handler have to implement {@link ModelValue}
     *
     * @param handlers value handler to add to the map.
     */
    protected final void addValueHandler(ModelValue... handlers) {
        for (ModelValue valueHandler : handlers) {

            try {
                if (valueMap.containsKey(valueHandler.modelKey())) {
                    throw new IllegalArgumentException(String.format("Known key '%s'. ValueMap contains keys",
                            valueHandler.modelKey()));
                }
            } catch (IllegalArgumentException e) {
                throw wrapError(e);
            }

            valueMap.put(valueHandler.modelKey(), valueHandler);
        }
    }

    /**
     * The task reference is resolved later by the handler, so the task and its inputs are set only
     * once the referenced element has been resolved.
     */
    private void loadXML(DOMImportExportHandler handler, final LNElement element) {

        // load security type
        valueMap.get(PROTECTED_TYPE).setValue(SecurityType.valueOf(XMLUtil.getString(element, "securityType")));

        // load security text
        valueMap.get(SECURITY_TEXT).setValue(XMLUtil.getString(element, "securityText"));

        // load security task
        UUID taskID = XMLUtil.getUUIDOrNull(element, "securityTask");

        try {
            if (taskID != null) {
                handler.addReferenceSetter(
                        taskID,
                        new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
                            @Override
                            public void setReference(TaskableElement taskableElement) {
                                // The task must be set before the inputs are filled, because the
                                // inputs are read from the task's parameters.
                                valueMap.get(SECURITY_TASK).setValue(taskableElement);
                                TasksConfiguration.setXMLTaskParameters(getTaskSecurityActionInput(), element.getChildren("taskSecurityInput"), taskableElement.getTaskParameterHandler().getInputParameter());
                            }
                        });
            }
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }
    }

    @Override
    public LNElement getXMLElement(String tagName) {
        LNElement securityElement;
        TaskableElement task;

        //create elementTag name
        final LNElement ret;
        ret = new LNElement(tagName);

        //perform the SecurityType
        ret.setAttribute("securityType", XMLUtil.toString(getSecurityType().name()));

        //perform the SecurityText
        ret.setAttribute("securityText", XMLUtil.toString(getSecurityText()));

        // perform the SecurityTask if set
        task = getSecurityTask();
        try {
            if (task != null) {
                // Only the element id of the task is written; on load it is resolved back through
                // a reference setter.
                ret.setAttribute("securityTask", XMLUtil.toString(task.getElementID()));
            }
        } catch (IllegalArgumentException e) {
            throw wrapError(e);
        }

        final Map<String, Data> inputMap = getTaskSecurityActionInput();
        TasksConfiguration.getXMLTaskParameters(ret, "taskSecurityInput", inputMap);

        return ret;
    }

    // Returns the given exception unchanged
    private static IllegalArgumentException wrapError(IllegalArgumentException e) {
        return e;
    }


    //----------------- Dependent Values -----------------

    /**
     * Value which checks whether the {@link SecurityType} is {@link SecurityType#NONE}.
     * Returns the value of the comparision, so, if value differs from security type none, it is interpreted as <b>TRUE</b>
     * otherwise <b>FALSE</b>
     * <br>
     * In {@link #setValue(Object, List)} method it toggles the security type to NONE or TEXT.
     * It is also important to add the key of the element to the list of manipulated keys
     */
    private class ProtectedValue extends DependentValueHandler {
        ProtectedValue(String pKey, Object pTag) {
            super(pKey, pTag);
        }

        /**
         * @return TRUE if the security type is not NONE, otherwise FALSE
         */
        @Override
        public Object getValue() {
            // The value is derived from PROTECTED_TYPE each time, so the stored tag is never read.
            return valueMap.get(PROTECTED_TYPE).getValue() != SecurityType.NONE;
        }

        @Override
        public void setValue(@Nullable Object pSource, List<String> pKeys) {
            // The value passed in is ignored, and each call toggles the type: NONE becomes TEXT,
            // and any other type becomes NONE. For example, when the type is TASK, a call sets
            // NONE.
            SecurityType type = valueMap.get(PROTECTED_TYPE).getValue() == SecurityType.NONE ? SecurityType.TEXT : SecurityType.NONE;
            valueMap.get(PROTECTED_TYPE).setValue(type, pKeys);
            // The key is added explicitly because the derived value changes without a stored value
            // changing.
            pKeys.add(IS_PROTECTED);
        }
    }
}
