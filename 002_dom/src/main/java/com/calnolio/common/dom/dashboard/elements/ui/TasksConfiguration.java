/*
 * Holds the task options of a UI element in four slots (before and after the element's action,
 * after hide and before show), each with an execute flag, a TaskableElement and maps from
 * parameter name to Data. Callers reach the slots through string keys: containsKey guards getValue
 * and setValue, and setValue runs the private apply methods, which reset dependent values in
 * cascade and return every key they touched. For node events, register exposes the tasks as
 * subjects, nodeKilled clears a deleted task and subjectChanged re-types the parameter maps after
 * a task's parameters change. getXMLElement writes the state as attributes and child elements, and
 * initByXMLElement reads it back, setting tasks and their parameter maps only when the import
 * handler's reference setters receive the stored tasks.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.sections.TaskPanel;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.other.Unknown;
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * class for tasks and task parameters configuration at dom ui element options
 */
public class TasksConfiguration implements Serializable {

    /**
     * Every key accepted by getValue and setValue; containsKey checks against this set, so a new
     * key needs an entry here as well as a branch in both methods. The static block fills it once
     * with fourteen entries.
     */
    static final Set<String> taskKeys = new HashSet<>();
    /**
     * Property keys for getValue and setValue. The ACTION constants hold strings ending in Close,
     * and the XML attribute names in getXMLElement are separate literals, so renaming a key here
     * does not change the stored format.
     */
    public static final String EXECUTE_TASK_BEFORE_ACTION = "keyExecuteTaskBeforeClose";
    public static final String EXECUTE_TASK_CONDITIONAL_IF = "keyExecuteTaskIFClose";
    public static final String EXECUTE_TASK_AFTER_ACTION = "keyExecuteTaskAfterClose";
    public static final String TASK_BEFORE_ACTION = "keyTaskBeforeClose";
    public static final String TASK_AFTER_ACTION = "keyTaskAfterClose";
    public static final String TASK_INPUT_BEFORE_ACTION = "keyInputBeforeClose";
    public static final String TASK_INPUT_AFTER_ACTION = "keyInputAfterClose";
    public static final String TASK_OUTPUT_BEFORE_ACTION = "keyOutputBeforeClose";
    public static final String EXECUTE_TASK_AFTER_HIDE = "keyExecuteTaskAfterHide";
    public static final String EXECUTE_TASK_BEFORE_SHOW = "keyExecuteTaskBeforeShow";
    public static final String TASK_INPUT_BEFORE_SHOW = "keyInputBeforeShow";
    public static final String TASK_INPUT_AFTER_HIDE = "keyInputAfterHide";
    public static final String TASK_AFTER_HIDE = "keyTaskAfterHide";
    public static final String TASK_BEFORE_SHOW = "keyTaskBeforeShow";

    static {
        taskKeys.add(EXECUTE_TASK_BEFORE_ACTION);
        taskKeys.add(EXECUTE_TASK_CONDITIONAL_IF);
        taskKeys.add(EXECUTE_TASK_AFTER_ACTION);
        taskKeys.add(TASK_BEFORE_ACTION);
        taskKeys.add(TASK_AFTER_ACTION);
        taskKeys.add(TASK_INPUT_BEFORE_ACTION);
        taskKeys.add(TASK_INPUT_AFTER_ACTION);
        taskKeys.add(TASK_OUTPUT_BEFORE_ACTION);
        taskKeys.add(EXECUTE_TASK_AFTER_HIDE);
        taskKeys.add(TASK_INPUT_AFTER_HIDE);
        taskKeys.add(TASK_INPUT_BEFORE_SHOW);
        taskKeys.add(EXECUTE_TASK_BEFORE_SHOW);
        taskKeys.add(TASK_AFTER_HIDE);
        taskKeys.add(TASK_BEFORE_SHOW);
    }

    /**
     * Execute flags of the action slots; flipping one of the first and last through setValue also
     * clears that slot's task.
     */
    private boolean executeTaskBeforeAction = false;
    private boolean executeTaskConditionalIf = false;
    private boolean executeTaskAfterAction = false;

    /**
     * Selected tasks of the before- and after-action slots; null means none selected.
     */
    private TaskableElement taskBeforeAction = null;
    private TaskableElement taskAfterAction = null;

    /**
     * Parameter values keyed by parameter name. These three maps are not final: the apply methods
     * swap in new empty HashMaps, so a map obtained from a getter before such a reset no longer
     * reflects this object's state.
     */
    private Map<String, Data> taskInputBeforeAction = new HashMap<>();
    private Map<String, Data> taskInputAfterAction = new HashMap<>();
    private Map<String, Data> taskOutputBeforeAction = new HashMap<>();

    /**
     * Flags of the hide and show slots; initAfterHideAction and initBeforeShowAction set them to
     * whether a task was passed, without reporting affected keys.
     */
    private boolean executeTaskAfterHide = false;
    private boolean executeTaskBeforeShow = false;

    /**
     * Unlike the action slots, replacing these tasks through applyTaskAfterHide or
     * applyTaskBeforeShow leaves the flag and the input map untouched.
     */
    private TaskableElement taskAfterHide = null;
    private TaskableElement taskBeforeShow = null;
    /**
     * Final maps: setValue never replaces them, so their content changes only in place, through
     * the references handed out by getValue and the getters, TaskPanel.handleParameterChanges and
     * setXMLTaskParameters.
     */
    private final Map<String, Data> taskInputBeforeShow = new HashMap<>();
    private final Map<String, Data> taskInputAfterHide = new HashMap<>();

    /**
     * Adds the four current task references to the caller's set; a slot without a task contributes
     * null, and nothing is returned.
     */
    public void register(Set<DOMNodeListener.Subject> subjects) {
        subjects.add(taskAfterAction);
        subjects.add(taskBeforeAction);
        subjects.add(taskAfterHide);
        subjects.add(taskBeforeShow);
    }

    /**
     * True only for the five parameter-map keys, the four input maps and the before-action output
     * map; flag and task keys give false.
     */
    public static boolean isForcedProperty(String key) {
        return Util.equals(key, TASK_INPUT_BEFORE_ACTION) ||
                Util.equals(key, TASK_INPUT_AFTER_ACTION) ||
                Util.equals(key, TASK_INPUT_BEFORE_SHOW) ||
                Util.equals(key, TASK_INPUT_AFTER_HIDE) ||
                Util.equals(key, TASK_OUTPUT_BEFORE_ACTION);
    }

    /**
     * Called when a node was killed inside this configuration (e.g. by deleting
     * a script element from the active model). Resets UI.Element options
     * configuration to defaults after deleting the element.
     *
     * @param subject the node which was killed
     * @return keys for nodes which were affected by the nodes changes (e.g.
     * options were reset)
     */
    public List<String> nodeKilled(AbstractDOMNode subject) {
        // Each slot is tested on its own, so a task chosen for several slots is cleared from all
        // of them and the keys collect in one list. Clearing a before-action task also empties its
        // input map and, if the conditional flag was on, turns it off and empties the output map,
        // giving for example TASK_BEFORE_ACTION, TASK_INPUT_BEFORE_ACTION,
        // EXECUTE_TASK_CONDITIONAL_IF, TASK_OUTPUT_BEFORE_ACTION. Execute flags stay as they were,
        // so validateNode then reports the missing task.
        List<String> affectedProperties = new ArrayList<>();
        if (Util.equals(subject, taskAfterAction)) {
            applyTaskAfterAction(null, affectedProperties);
        }
        if (Util.equals(subject, taskBeforeAction)) {
            applyTaskBeforeAction(null, affectedProperties);
        }
        // Hide and show slots lose only the task; their flags and input maps are kept.
        if (Util.equals(subject, taskAfterHide)) {
            applyTaskAfterHide(null, affectedProperties);
        }
        if (Util.equals(subject, taskBeforeShow)) {
            applyTaskBeforeShow(null, affectedProperties);
        }
        return affectedProperties;
    }

    /**
     * This method is called when the parameters of this tasks configuration
     * changed. This method refreshes all parameter maps, which depend on
     * changed TaskParameter - objects. Therefore each old map entry
     * corresponding to a parameter which cannot be found anymore but existing
     * in list will removed. Otherwise it will be modified to be of the data
     * type given in the parameter.
     *
     * @param subject the subject which was changed (should be an instance of
     * TaskableElement)
     * @return true if the subject is one of the configured tasks
     */
    public boolean subjectChanged(DOMNodeListener.Subject subject) {
        // Slots are checked in this order and the first match wins, so a task used in more than
        // one slot refreshes only the maps of the first slot it sits in. A before-action task
        // refreshes both its input and its output map; the after-action slot has no output map.
        if (Util.equals(subject, taskBeforeAction)) {
            refreshParameterMap(taskInputBeforeAction, taskBeforeAction.getTaskParameterHandler().getInputParameter());
            refreshParameterMap(taskOutputBeforeAction, taskBeforeAction.getTaskParameterHandler().getOutputParameter());
            return true;
        } else if (Util.equals(subject, taskAfterAction)) {
            refreshParameterMap(taskInputAfterAction, taskAfterAction.getTaskParameterHandler().getInputParameter());
            return true;
        } else if (Util.equals(subject, taskBeforeShow)) {
            // Show and hide maps are updated by TaskPanel.handleParameterChanges instead of
            // refreshParameterMap, and the result is still true.
            TaskPanel.handleParameterChanges(taskBeforeShow, taskInputBeforeShow);
            return true;
        } else if (Util.equals(subject, taskAfterHide)) {
            TaskPanel.handleParameterChanges(taskAfterHide, taskInputAfterHide);
            return true;
        }
        return false;
    }

    /**
     * This method is called when the parameters of a {@link TaskableElement}
     * changed (e.g. parameter was added or removed or data id type was changed).
     * This method refreshes a given map (map with parameter name as keys)
     * corresponding to a new parameter list. The method has to be called from
     * the parent/container after these changes was made (e.g. in the
     * {@link #subjectChanged(DOMNodeListener.Subject)} method of a listener).
     * <p>
     * Therefore each old map entry corresponding to a parameter which cannot be
     * found anymore but existing in list will removed. Otherwise it will be
     * modified to be of the data type given in the parameter.
     *
     * @param map map with a data entry for each parameter
     * @param params parameter list of one task. Normally the parameters could
     * change only if the task itself was changed.
     */
    public static void refreshParameterMap(Map<String, Data> map, List<TaskParameter> params) {
        // Starts with every existing key marked for deletion and unmarks those that still match a
        // parameter. Example: map {a=x, b=y} with parameters a and c: a is unmarked and converted,
        // c is ignored because the map had no entry for it, so new parameters get no entry here,
        // and b is removed at the end, leaving only a with its converted value.
        Set<String> keysToDelete = new HashSet<>(map.keySet());
        // convert entries of parameters which still exist
        for (TaskParameter taskParameter : params) {
            // A parameter name repeated in params is handled once, since after the first match it
            // is no longer in keysToDelete.
            if (keysToDelete.contains(taskParameter.getName())) {
                keysToDelete.remove(taskParameter.getName());
                // Without a data type builder there is no type to convert into, so the entry is
                // dropped even though the parameter still exists.
                if (taskParameter.getDataTypeBuilder() == null) {
                    map.remove(taskParameter.getName());
                    continue;
                }
                Data data = map.get(taskParameter.getName());
                // An entry stored with a null value is converted from Unknown.NIL instead.
                if (data == null) {
                    data = Unknown.NIL;
                }
                // accept turns the old value into one of the parameter's current data type; the
                // result replaces the entry under the same name.
                Data copy = taskParameter.getDataTypeBuilder().getDataType().accept(data);
                map.put(taskParameter.getName(), copy);
            }
        }
        // remove elements of deleted parameters
        for (String key : keysToDelete) {
            map.remove(key);
        }
    }

    /**
     * Guard for getValue and setValue, which throw IllegalArgumentException for keys outside
     * taskKeys.
     */
    public static boolean containsKey(String key) {
        return taskKeys.contains(key);
    }

    /**
     * Sets the four slot flags to false through setValue, exactly as init does, and collects every
     * key that changed. Each flag that was true flips, is reported and has its task cleared with
     * the cascade of the matching apply method; the conditional flag is only reset indirectly,
     * when a before-action task gets cleared. If all four flags are already false, nothing changes
     * and the list is empty.
     */
    public List<String> collectTaskKeys() {
        List<String> affectedProperties = new ArrayList<>();
        affectedProperties.addAll(setValue(EXECUTE_TASK_BEFORE_ACTION, false));
        affectedProperties.addAll(setValue(EXECUTE_TASK_AFTER_ACTION, false));
        affectedProperties.addAll(setValue(EXECUTE_TASK_AFTER_HIDE, false));
        affectedProperties.addAll(setValue(EXECUTE_TASK_BEFORE_SHOW, false));
        return affectedProperties;
    }

    /**
     * Same steps as collectTaskKeys. Example: executeTaskAfterAction true with a task set gives
     * EXECUTE_TASK_AFTER_ACTION, TASK_AFTER_ACTION, TASK_INPUT_AFTER_ACTION; tasks in slots whose
     * flag is already false stay in place.
     */
    public List<String> init() {
        List<String> affectedProperties = new ArrayList<>();
        affectedProperties.addAll(setValue(EXECUTE_TASK_BEFORE_ACTION, false));
        affectedProperties.addAll(setValue(EXECUTE_TASK_AFTER_ACTION, false));
        affectedProperties.addAll(setValue(EXECUTE_TASK_AFTER_HIDE, false));
        affectedProperties.addAll(setValue(EXECUTE_TASK_BEFORE_SHOW, false));
        return affectedProperties;
    }

    /**
     * Flags come back boxed as Boolean, tasks as TaskableElement or null, and maps as the field
     * itself rather than a copy, so changes to a returned map change this configuration. A null
     * key throws NullPointerException from key.equals before any branch.
     */
    public Object getValue(String key) {
        if (key.equals(EXECUTE_TASK_BEFORE_ACTION)) {
            return executeTaskBeforeAction;
        }
        if (key.equals(EXECUTE_TASK_CONDITIONAL_IF)) {
            return executeTaskConditionalIf;
        }
        if (key.equals(EXECUTE_TASK_AFTER_ACTION)) {
            return executeTaskAfterAction;
        }
        if (key.equals(TASK_BEFORE_ACTION)) {
            return taskBeforeAction;
        }
        if (key.equals(TASK_AFTER_ACTION)) {
            return taskAfterAction;
        }
        if (key.equals(TASK_INPUT_BEFORE_ACTION)) {
            return taskInputBeforeAction;
        }
        if (key.equals(TASK_INPUT_AFTER_ACTION)) {
            return taskInputAfterAction;
        }
        if (key.equals(TASK_INPUT_BEFORE_SHOW)) {
            return taskInputBeforeShow;
        }
        if (key.equals(TASK_INPUT_AFTER_HIDE)) {
            return taskInputAfterHide;
        }
        if (key.equals(TASK_OUTPUT_BEFORE_ACTION)) {
            return taskOutputBeforeAction;
        }
        if (key.equals(EXECUTE_TASK_AFTER_HIDE)) {
            return executeTaskAfterHide;
        }
        if (key.equals(EXECUTE_TASK_BEFORE_SHOW)) {
            return executeTaskBeforeShow;
        }
        if (key.equals(TASK_AFTER_HIDE)) {
            return taskAfterHide;
        }
        if (key.equals(TASK_BEFORE_SHOW)) {
            return taskBeforeShow;
        }
        // Reached only for keys outside taskKeys, which containsKey would have rejected.
        throw new IllegalArgumentException(String.format("Unknown key '%s'. Call method containsKey before!", key));
    }

    /**
     * Set a new value for one of the keys. Returns the list of affected keys.
     *
     * @param key the key of the value
     * @param value the new value
     * @return list of affected properties
     */
    public List<String> setValue(String key, Object value) {
        // value is cast to the type of the addressed field: Boolean for flags, TaskableElement for
        // tasks, Map<String, Data> for parameter maps. A wrong type throws ClassCastException, and
        // null for a flag throws NullPointerException when unboxed into the apply method's boolean
        // parameter. The map cast is unchecked, so wrong entry types show up only on later use.
        List<String> affectedProperties = new ArrayList<>();
        // Example: flag false and no task, set to true, gives only EXECUTE_TASK_BEFORE_ACTION; any
        // change of this flag, on or off, also clears the task, since applyExecuteTaskBeforeAction
        // calls applyTaskBeforeAction with null.
        if (key.equals(EXECUTE_TASK_BEFORE_ACTION)) {
            applyExecuteTaskBeforeAction((Boolean) value, affectedProperties);
            return affectedProperties;
        }
        // Switching the conditional flag either way replaces the output map with a new empty one.
        if (key.equals(EXECUTE_TASK_CONDITIONAL_IF)) {
            applyExecuteTaskConditionalIf((Boolean) value, affectedProperties);
            return affectedProperties;
        }
        if (key.equals(EXECUTE_TASK_AFTER_ACTION)) {
            applyExecuteTaskAfterAction((Boolean) value, affectedProperties);
            return affectedProperties;
        }
        if (key.equals(TASK_BEFORE_ACTION)) {
            applyTaskBeforeAction((TaskableElement) value, affectedProperties);
            return affectedProperties;
        }
        if (key.equals(TASK_AFTER_ACTION)) {
            applyTaskAfterAction((TaskableElement) value, affectedProperties);
            return affectedProperties;
        }
        // The given map becomes the field without copy or type conversion, and the key is reported
        // even if the map equals the old one.
        if (key.equals(TASK_INPUT_BEFORE_ACTION)) {
            applyTaskInputBeforeAction((Map<String, Data>) value, affectedProperties);
            return affectedProperties;
        }
        if (key.equals(TASK_INPUT_AFTER_ACTION)) {
            applyTaskInputAfterAction((Map<String, Data>) value, affectedProperties);
            return affectedProperties;
        }
        if (key.equals(TASK_OUTPUT_BEFORE_ACTION)) {
            applyTaskOutputBeforeAction((Map<String, Data>) value, affectedProperties);
            return affectedProperties;
        }
        // Show and hide input maps are final: the value is ignored and only the key comes back, in
        // an immutable singleton list, unlike the ArrayList of the other branches.
        if (key.equals(TASK_INPUT_BEFORE_SHOW)) {
            return Collections.singletonList(TASK_INPUT_BEFORE_SHOW);
        }
        if (key.equals(TASK_INPUT_AFTER_HIDE)) {
            return Collections.singletonList(TASK_INPUT_AFTER_HIDE);
        }
        if (key.equals(EXECUTE_TASK_AFTER_HIDE)) {
            applyExecuteTaskAfterHide((Boolean) value, affectedProperties);
            return affectedProperties;
        }
        if (key.equals(EXECUTE_TASK_BEFORE_SHOW)) {
            applyExecuteTaskBeforeShow((Boolean) value, affectedProperties);
            return affectedProperties;
        }
        // Hide and show tasks are replaced without touching their flags or input maps;
        // initAfterHideAction and initBeforeShowAction set task and flag together but report
        // nothing.
        if (key.equals(TASK_AFTER_HIDE)) {
            applyTaskAfterHide((TaskableElement) value, affectedProperties);
            return affectedProperties;
        }
        if (key.equals(TASK_BEFORE_SHOW)) {
            applyTaskBeforeShow((TaskableElement) value, affectedProperties);
            return affectedProperties;
        }
        throw new IllegalArgumentException(String.format("Unknown key '%s'. Call method containsKey before!", key));
    }

    public boolean isExecuteTaskBeforeAction() {
        return executeTaskBeforeAction;
    }

    public boolean isExecuteTaskConditionalIf() {
        return executeTaskConditionalIf;
    }

    public boolean isExecuteTaskAfterAction() {
        return executeTaskAfterAction;
    }

    public Map<String, Data> getTaskInputBeforeShow() {
        return taskInputBeforeShow;
    }

    public Map<String, Data> getTaskInputAfterHide() {
        return taskInputAfterHide;
    }

    @Nullable
    public TaskableElement getTaskAfterHide() {
        return taskAfterHide;
    }

    @Nullable
    public TaskableElement getTaskBeforeShow() {
        return taskBeforeShow;
    }

    public TaskableElement getTaskBeforeAction() {
        return taskBeforeAction;
    }

    public TaskableElement getTaskAfterAction() {
        return taskAfterAction;
    }

    public Map<String, Data> getTaskInputBeforeAction() {
        return taskInputBeforeAction;
    }

    public Map<String, Data> getTaskInputAfterAction() {
        return taskInputAfterAction;
    }

    public Map<String, Data> getTaskOutputBeforeAction() {
        return taskOutputBeforeAction;
    }

    /**
     * validates the internal field state. Adds localized messages if required
     * fields are not initialized.
     *
     * @param messages adds messages to this list not null
     */
    public void validateNode(List<Data> messages) {
        // Only the four slots with a task field are checked; the conditional flag has no task of
        // its own and is not validated. One German UIText is appended per slot whose flag is on
        // but whose task is null; existing list entries are left alone.
        if (executeTaskAfterAction && taskAfterAction == null) {
            messages.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus, die nach dem Beenden ausgeführt werden soll!"));
        }
        if (executeTaskBeforeAction && taskBeforeAction == null) {
            messages.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus, die vor dem Beenden ausgeführt werden soll!"));
        }
        if (executeTaskAfterHide && taskAfterHide == null) {
            messages.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus, die nach dem Ausblenden der Szene ausgeführt werden soll!"));
        }
        if (executeTaskBeforeShow && taskBeforeShow == null) {
            messages.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus, die vor dem Einblenden der Szene ausgeführt werden soll!"));
        }
    }

    /**
     * The five flags are always written, under attribute names of their own, Close instead of
     * Action and executeTaskIf for the conditional flag, which initByXMLElement reads back by the
     * same literals.
     */
    public LNElement getXMLElement(String name) {
        LNElement e = new LNElement(name);

        e.setAttribute("executeTaskBeforeClose", XMLUtil.toString(executeTaskBeforeAction));
        e.setAttribute("executeTaskIf", XMLUtil.toString(executeTaskConditionalIf));
        e.setAttribute("executeTaskAfterClose", XMLUtil.toString(executeTaskAfterAction));
        e.setAttribute("executeTaskAfterHide", XMLUtil.toString(executeTaskAfterHide));
        e.setAttribute("executeTaskBeforeShow", XMLUtil.toString(executeTaskBeforeShow));


        // A slot's task ID and parameter children are written only when a task is set, so maps of
        // an empty slot are not exported. The output map goes out only together with the
        // before-action task.
        if (taskBeforeAction != null) {
            e.setAttribute("taskBeforeClose", XMLUtil.toString(taskBeforeAction.getElementID()));
            getXMLTaskParameters(e, "taskInputBeforeClose", taskInputBeforeAction);
            getXMLTaskParameters(e, "taskOutputBeforeClose", taskOutputBeforeAction);
        }
        if (taskAfterAction != null) {
            e.setAttribute("taskAfterClose", XMLUtil.toString(taskAfterAction.getElementID()));
            getXMLTaskParameters(e, "taskInputAfterClose", taskInputAfterAction);
        }
        if (taskAfterHide != null) {
            e.setAttribute("taskAfterHide", XMLUtil.toString(taskAfterHide.getElementID()));
            getXMLTaskParameters(e, "taskInputAfterHide", taskInputAfterHide);
        }
        if (taskBeforeShow != null) {
            e.setAttribute("taskBeforeShow", XMLUtil.toString(taskBeforeShow.getElementID()));
            getXMLTaskParameters(e, "taskInputBeforeShow", taskInputBeforeShow);
        }
        return e;
    }

    /**
     * A null element leaves every field as it is. Missing flag attributes read as false.
     */
    public void initByXMLElement(DOMImportExportHandler importExportHandler, LNElement element) {
        if (element != null) {

            executeTaskBeforeAction = XMLUtil.getBoolean(element, "executeTaskBeforeClose", false);
            executeTaskConditionalIf = XMLUtil.getBoolean(element, "executeTaskIf", false);
            executeTaskAfterAction = XMLUtil.getBoolean(element, "executeTaskAfterClose", false);
            executeTaskAfterHide = XMLUtil.getBoolean(element, "executeTaskAfterHide", false);
            executeTaskBeforeShow = XMLUtil.getBoolean(element, "executeTaskBeforeShow", false);

            // The task is not looked up here: a reference setter is registered for the stored
            // UUID, and only its setReference, given the TaskableElement, assigns the slot and
            // fills the maps.
            UUID elementID = XMLUtil.getUUIDOrNull(element, "taskBeforeClose");
            if (elementID != null) {
                importExportHandler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
                    @Override
                    public void setReference(TaskableElement taskableDOMElement) {
                        // Assigned directly, bypassing applyTaskBeforeAction, so no maps are reset
                        // and no keys are reported. The maps are filled after the task is set
                        // because its parameter lists decide which XML children are kept; existing
                        // entries are not cleared first.
                        taskBeforeAction = taskableDOMElement;
                        setXMLTaskParameters(taskInputBeforeAction, element.getChildren("taskInputBeforeClose"), taskBeforeAction.getTaskParameterHandler().getInputParameter());
                        setXMLTaskParameters(taskOutputBeforeAction, element.getChildren("taskOutputBeforeClose"), taskBeforeAction.getTaskParameterHandler().getOutputParameter());
                    }
                });
            }

            elementID = XMLUtil.getUUIDOrNull(element, "taskAfterClose");
            if (elementID != null) {
                importExportHandler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
                    @Override
                    public void setReference(TaskableElement taskableDOMElement) {
                        taskAfterAction = taskableDOMElement;
                        setXMLTaskParameters(taskInputAfterAction, element.getChildren("taskInputAfterClose"), taskAfterAction.getTaskParameterHandler().getInputParameter());
                    }
                });
            }

            elementID = XMLUtil.getUUIDOrNull(element, "taskAfterHide");
            if (elementID != null) {
                importExportHandler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
                    @Override
                    public void setReference(TaskableElement taskableDOMElement) {
                        // Goes through initAfterHideAction with force false: if the slot already
                        // holds a task, that task stays and the parameters are read against it. If
                        // the slot was empty, the flag is set to whether a task was given,
                        // overriding the executeTaskAfterHide attribute read above.
                        initAfterHideAction(taskableDOMElement, false);
                        setXMLTaskParameters(taskInputAfterHide, element.getChildren("taskInputAfterHide"), taskAfterHide.getTaskParameterHandler().getInputParameter());
                    }
                });
            }

            elementID = XMLUtil.getUUIDOrNull(element, "taskBeforeShow");
            if (elementID != null) {
                importExportHandler.addReferenceSetter(elementID, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {
                    @Override
                    public void setReference(TaskableElement taskableDOMElement) {
                        // Same handling as the hide slot, through initBeforeShowAction.
                        initBeforeShowAction(taskableDOMElement, false);
                        setXMLTaskParameters(taskInputBeforeShow, element.getChildren("taskInputBeforeShow"), taskBeforeShow.getTaskParameterHandler().getInputParameter());
                    }
                });
            }
        }
    }

    /**
     * Appends one child named paramname per map entry, carrying the parameter name and the value
     * encoded with Encodings.encodeToXML; an empty map adds nothing, and child order follows the
     * HashMap iteration.
     */
    public static void getXMLTaskParameters(LNElement e, String paramname, Map<String, Data> values) {
        for (Map.Entry<String, Data> stringDataEntry : values.entrySet()) {
            LNElement c = new LNElement(paramname);
            c.setAttribute("parameterName", XMLUtil.toString(stringDataEntry.getKey()));
            c.setAttribute("data", Encodings.encodeToXML(stringDataEntry.getValue()));

            e.addChild(c);
        }
    }

    /**
     * Restores entries from child elements, keeping only those whose parameterName matches a
     * parameter with a data type builder; children for unknown or untyped parameters are dropped.
     * Without a data attribute the value becomes the NIL of the parameter's type; otherwise the
     * decoded value is stored as it is, without the accept conversion refreshParameterMap applies.
     * Later children with the same name overwrite earlier ones, and entries already in the map
     * stay.
     */
    public static void setXMLTaskParameters(Map<String, Data> taskParameters, List<LNElement> elements, List<TaskParameter> inputParameter) {
        for (LNElement elem : elements) {
            String parameterName = XMLUtil.getString(elem, "parameterName");
            for (TaskParameter parameter : inputParameter) {
                if (!Util.equals(parameter.getName(), parameterName)) {
                    continue;
                }
                // A same-named parameter without a builder is skipped, and the search goes on to
                // later parameters with that name.
                if (parameter.getDataTypeBuilder() == null) {
                    continue;
                }
                Data data;
                if (XMLUtil.containsAttribute(elem, "data")) {
                    data = Encodings.decodeFromXML(XMLUtil.getString(elem, "data"));
                } else {
                    data = parameter.getDataTypeBuilder().getDataType().NIL();
                }
                taskParameters.put(parameter.getName(), data);
                // Stops at the first usable parameter, so each child fills at most one entry.
                break;
            }
        }
    }

    // =============== init fields without rising events =================
    public void initBeforeShowAction(TaskableElement taskable, boolean force) {
        // Sets the task only if the slot is empty or force is true, and derives the flag from it:
        // a task makes it true, null makes it false. No keys are reported and the input map is
        // untouched. Example: the slot holds A; init with B and force false does nothing, with
        // force true B replaces A.
        if (this.taskBeforeShow == null || force) {
            this.taskBeforeShow = taskable;
            this.executeTaskBeforeShow = taskable != null;
        }
    }

    public void initAfterHideAction(TaskableElement taskable, boolean force) {
        // Same rule as initBeforeShowAction for the hide slot; with force true and null the slot
        // is emptied and its flag turned off.
        if (this.taskAfterHide == null || force) {
            this.taskAfterHide = taskable;
            this.executeTaskAfterHide = taskable != null;
        }
    }

    // ========== apply methods with list of affected properties ============
    private void applyExecuteTaskBeforeAction(boolean executeTaskBeforeAction, List<String> affectedProperties) {
        // Nothing happens when the flag already has the value; otherwise the flag changes, its key
        // is reported first and the task is cleared, which in turn may report the task, input,
        // conditional and output keys.
        if (this.executeTaskBeforeAction != executeTaskBeforeAction) {
            this.executeTaskBeforeAction = executeTaskBeforeAction;
            affectedProperties.add(EXECUTE_TASK_BEFORE_ACTION);
            applyTaskBeforeAction(null, affectedProperties);
        }
    }

    private void applyExecuteTaskConditionalIf(boolean executeTaskConditionalIf, List<String> affectedProperties) {
        // On change, TASK_OUTPUT_BEFORE_ACTION is reported after EXECUTE_TASK_CONDITIONAL_IF,
        // together with a new empty output map.
        if (this.executeTaskConditionalIf != executeTaskConditionalIf) {
            this.executeTaskConditionalIf = executeTaskConditionalIf;
            affectedProperties.add(EXECUTE_TASK_CONDITIONAL_IF);
            applyTaskOutputBeforeAction(new HashMap<>(), affectedProperties);
        }
    }

    private void applyExecuteTaskAfterAction(boolean executeTaskAfterAction, List<String> affectedProperties) {
        // Same pattern for the after-action slot, which has no conditional flag or output map to
        // reset.
        if (this.executeTaskAfterAction != executeTaskAfterAction) {
            this.executeTaskAfterAction = executeTaskAfterAction;
            affectedProperties.add(EXECUTE_TASK_AFTER_ACTION);
            applyTaskAfterAction(null, affectedProperties);
        }
    }

    private void applyExecuteTaskAfterHide(boolean executeTaskAfterHide, List<String> affectedProperties) {
        // Hide and show flags follow the pattern, but clearing their task leaves the input map
        // alone.
        if (this.executeTaskAfterHide != executeTaskAfterHide) {
            this.executeTaskAfterHide = executeTaskAfterHide;
            affectedProperties.add(EXECUTE_TASK_AFTER_HIDE);
            applyTaskAfterHide(null, affectedProperties);
        }
    }

    private void applyExecuteTaskBeforeShow(boolean executeTaskBeforeShow, List<String> affectedProperties) {
        if (this.executeTaskBeforeShow != executeTaskBeforeShow) {
            this.executeTaskBeforeShow = executeTaskBeforeShow;
            affectedProperties.add(EXECUTE_TASK_BEFORE_SHOW);
            applyTaskBeforeShow(null, affectedProperties);
        }
    }

    private void applyTaskBeforeAction(@Nullable TaskableElement taskBeforeAction, List<String> affectedProperties) {
        // Compared with Util.equals, so setting the same task again reports nothing. A different
        // task, or null, gets a new empty input map and forces the conditional flag off; the
        // output map is reset only if that flag was on.
        if (!Util.equals(this.taskBeforeAction, taskBeforeAction)) {
            this.taskBeforeAction = taskBeforeAction;
            affectedProperties.add(TASK_BEFORE_ACTION);
            applyTaskInputBeforeAction(new HashMap<>(), affectedProperties);
            applyExecuteTaskConditionalIf(false, affectedProperties);
        }
    }

    private void applyTaskAfterAction(@Nullable TaskableElement taskAfterAction, List<String> affectedProperties) {
        // Same as applyTaskBeforeAction, without a conditional flag or output map.
        if (!Util.equals(this.taskAfterAction, taskAfterAction)) {
            this.taskAfterAction = taskAfterAction;
            affectedProperties.add(TASK_AFTER_ACTION);
            applyTaskInputAfterAction(new HashMap<>(), affectedProperties);
        }
    }

    private void applyTaskAfterHide(@Nullable TaskableElement taskAfterHide, List<String> affectedProperties) {
        // Only the task and its key change here.
        if (!Util.equals(this.taskAfterHide, taskAfterHide)) {
            this.taskAfterHide = taskAfterHide;
            affectedProperties.add(TASK_AFTER_HIDE);
        }
    }

    private void applyTaskBeforeShow(@Nullable TaskableElement taskBeforeShow, List<String> affectedProperties) {
        if (!Util.equals(this.taskBeforeShow, taskBeforeShow)) {
            this.taskBeforeShow = taskBeforeShow;
            affectedProperties.add(TASK_BEFORE_SHOW);
        }
    }

    private void applyTaskInputBeforeAction(@NotNull Map<String, Data> taskInputBeforeAction, List<String> affectedProperties) {
        // No equality check: the key is always reported, and the caller's map becomes the field
        // without a copy.
        this.taskInputBeforeAction = taskInputBeforeAction;
        affectedProperties.add(TASK_INPUT_BEFORE_ACTION);
    }

    private void applyTaskInputAfterAction(@NotNull Map<String, Data> taskInputAfterAction, List<String> affectedProperties) {
        this.taskInputAfterAction = taskInputAfterAction;
        affectedProperties.add(TASK_INPUT_AFTER_ACTION);
    }

    private void applyTaskOutputBeforeAction(@NotNull Map<String, Data> taskOutputBeforeAction, List<String> affectedProperties) {
        this.taskOutputBeforeAction = taskOutputBeforeAction;
        affectedProperties.add(TASK_OUTPUT_BEFORE_ACTION);
    }
    // ==================== inner classes =======================

    /**
     * enumerates all configurations used by this configurator class
     */
    public enum Configuration {
        /**
         * Groups the four key names of one slot: flag, task, input map and output map. Only
         * TASK_BEFORE has an output map; the others carry an empty string in place of that key.
         */
        TASK_BEFORE(EXECUTE_TASK_BEFORE_ACTION, TASK_BEFORE_ACTION,
                TASK_INPUT_BEFORE_ACTION, TASK_OUTPUT_BEFORE_ACTION),
        TASK_AFTER(EXECUTE_TASK_AFTER_ACTION, TASK_AFTER_ACTION,
                TASK_INPUT_AFTER_ACTION, ""),
        /**
         * The outer constant is qualified because inside this enum the simple name TASK_AFTER_HIDE
         * refers to the enum constant itself; the same holds for TASK_BEFORE_SHOW below.
         */
        TASK_AFTER_HIDE(EXECUTE_TASK_AFTER_HIDE, TasksConfiguration.TASK_AFTER_HIDE,
                TASK_INPUT_AFTER_HIDE, ""),
        TASK_BEFORE_SHOW(EXECUTE_TASK_BEFORE_SHOW, TasksConfiguration.TASK_BEFORE_SHOW,
                TASK_INPUT_BEFORE_SHOW, "");

        private final String execute;
        private final String task;
        private final String taskInput;
        private final String taskOutput;

        Configuration(String execute, String task, String taskInput,
                      String taskOutput) {
            this.execute = execute;
            this.task = task;
            this.taskInput = taskInput;
            this.taskOutput = taskOutput;
        }

        public String getTaskInput() {
            return taskInput;
        }

        public String getExecute() {
            return execute;
        }

        public String getTask() {
            return task;
        }

        public String getTaskOutput() {
            return taskOutput;
        }
    }
}
