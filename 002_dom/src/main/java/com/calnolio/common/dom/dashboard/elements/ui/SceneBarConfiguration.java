/*
 * Holds the settings of a scene's action bar: which buttons it shows, keyboard shortcuts, and the
 * task run on reset or save together with that task's input values. Editors change it through the
 * typed setters or through the key-based setValue and getValue, which report changed keys as
 * strings so a caller can refresh the matching nodes. register, nodeKilled and subjectChanged tie
 * the two task references to the DOM listener system, so that deleting or editing a task updates
 * this configuration. getXMLElement and initByXMLElement write and read the same attribute and
 * child names, with task references resolved later through the import handler.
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
import ln.base_encode.Encodings;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class SceneBarConfiguration implements Serializable {

	/**
	 * Only the ten keys added in the static block are here, so containsKey answers false for the
	 * two parameter-value constants, which serve as XML child names rather than as keys.
	 */
	static final Set<String> KNOWN_KEYS = new HashSet<>();

	public static final String SHOW_RESET = "keyShowReset";
	public static final String SHOW_SAVE = "keyShowSave";
	public static final String TASK_ON_RESET = "keyTaskOnReset";
	public static final String TASK_ON_SAVE = "keyTaskOnSave";
	public static final String TASK_INPUT_ON_SAVE = "keyTaskInputOnSave";
	public static final String TASK_INPUT_ON_RESET = "keyTaskInputOnReset";
	public static final String QUIT_ON_SAVE = "keyQuitOnSave";
	public static final String BACK_ON_ESCAPE = "keyBackOnEscape";
	public static final String SAVE_ON_ENTER = "keySaveOnEnter";
	public static final String SHOW_BAR = "keyShowBar";
	public static final String TASK_PARAMETER_ON_SAVE_VALUE = "TaskParameterOnSaveValue";
	public static final String TASK_PARAMETER_ON_RESET_VALUE = "TaskParameterOnResetValue";

	static {
		KNOWN_KEYS.add(SHOW_RESET);
		KNOWN_KEYS.add(SHOW_SAVE);
		KNOWN_KEYS.add(TASK_ON_RESET);
		KNOWN_KEYS.add(TASK_ON_SAVE);
		KNOWN_KEYS.add(TASK_INPUT_ON_SAVE);
		KNOWN_KEYS.add(TASK_INPUT_ON_RESET);
		KNOWN_KEYS.add(QUIT_ON_SAVE);
		KNOWN_KEYS.add(BACK_ON_ESCAPE);
		KNOWN_KEYS.add(SAVE_ON_ENTER);
		KNOWN_KEYS.add(SHOW_BAR);
	}

	/**
	 * Every flag starts false except showBar, so a fresh configuration shows the bar with no
	 * buttons.
	 */
	private boolean showReset = false;
	private boolean showSave = false;
	private boolean quitOnSave = false;
	private boolean backOnEsc = false;
	private boolean saveOnEnter = false;
	private boolean showBar = true;

	private TaskableElement taskOnResetAction = null;
	private TaskableElement taskOnSaveAction = null;

	// TaskParameter handling for reset and save actions
	private final Map<String, Data> taskInputOnSave = new HashMap<>();
	private final Map<String, Data> taskInputOnReset = new HashMap<>();

	public boolean isShowReset() {
		return showReset;
	}

	public boolean isShowSave() {
		return showSave;
	}

	public boolean isBackOnEsc() {
		return backOnEsc;
	}

	public boolean isSaveOnEnter() {
		return saveOnEnter;
	}

	public Map<String, Data> getTaskInputOnSave() {
		return taskInputOnSave;
	}

	public Map<String, Data> getTaskInputOnReset() {
		return taskInputOnReset;
	}

	public TaskableElement getTaskOnResetAction() {
		return taskOnResetAction;
	}

	public TaskableElement getTaskOnSaveAction() {
		return taskOnSaveAction;
	}

	/**
	 * Switching the flag either way also drops the reset task. changedNodes then gets
	 * TASK_ON_RESET, if a task was set, followed by SHOW_RESET.
	 */
	public void setShowReset(boolean showReset, List<String> changedNodes) {
		if (!Util.equals(this.showReset, showReset)) {
			this.showReset = showReset;
			setTaskOnResetAction(null, changedNodes);
			changedNodes.add(SHOW_RESET);
		}
	}

	/**
	 * Works like setShowReset for the save button: any change of the flag clears the save task
	 * before SHOW_SAVE is recorded.
	 */
	public void setShowSave(boolean showSave, List<String> changedNodes) {
		if (!Util.equals(this.showSave, showSave)) {
			this.showSave = showSave;
			setTaskOnSaveAction(null, changedNodes);
			changedNodes.add(SHOW_SAVE);
		}
	}

	/**
	 * Returns a one-element list with the key when the value changed and an empty list when it did
	 * not. The other three boolean setters below follow the same pattern.
	 */
	public List<String> setQuitOnSave(boolean quitOnSave) {
		if (!Util.equals(this.quitOnSave, quitOnSave)) {
			this.quitOnSave = quitOnSave;
			return Collections.singletonList(QUIT_ON_SAVE);
		}
		return Collections.emptyList();
	}

	public List<String> setBackOnEsc(boolean backOnEsc) {
		if (!Util.equals(this.backOnEsc, backOnEsc)) {
			this.backOnEsc = backOnEsc;
			return Collections.singletonList(BACK_ON_ESCAPE);
		}
		return Collections.emptyList();
	}

	public List<String> setSaveOnEnter(boolean saveOnEnter) {
		if (!Util.equals(this.saveOnEnter, saveOnEnter)) {
			this.saveOnEnter = saveOnEnter;
			return Collections.singletonList(SAVE_ON_ENTER);
		}
		return Collections.emptyList();
	}

	public List<String> setShowBar(boolean showBar) {
		if (!Util.equals(this.showBar, showBar)) {
			this.showBar = showBar;
			return Collections.singletonList(SHOW_BAR);
		}
		return Collections.emptyList();
	}

	/**
	 * Appends TASK_ON_RESET only when the stored reference really changes, so passing null while
	 * no task is set records nothing.
	 */
	public void setTaskOnResetAction(@Nullable TaskableElement action, List<String> changedNodes) {
		if (!Util.equals(taskOnResetAction, action)) {
			this.taskOnResetAction = action;
			changedNodes.add(TASK_ON_RESET);
		}
	}

	public void setTaskOnSaveAction(@Nullable TaskableElement action, List<String> changedNodes) {
		if (!Util.equals(taskOnSaveAction, action)) {
			this.taskOnSaveAction = action;
			changedNodes.add(TASK_ON_SAVE);
		}
	}

	/**
	 * Adds both task references as subjects, whether or not they are set.
	 */
	public void register(Set<DOMNodeListener.Subject> subjects) {
		subjects.add(taskOnResetAction);
		subjects.add(taskOnSaveAction);
	}

	/**
	 * Clears whichever task reference matches the killed node. consumed comes from the last
	 * matching branch, so if one element is both tasks the result reflects the save side.
	 */
	public boolean nodeKilled(AbstractDOMNode e) {
		boolean consumed = false;
		if (Util.equals(e, taskOnResetAction)) {
			List<String> changed = new ArrayList<String>();
			setTaskOnResetAction(null, changed);
			consumed = !changed.isEmpty();
		}
		if (Util.equals(e, taskOnSaveAction)) {
			List<String> changed = new ArrayList<String>();
			setTaskOnSaveAction(null, changed);
			consumed = !changed.isEmpty();
		}
		return consumed;
	}

	/**
	 * Compares identity hash codes rather than equality. The reset task is checked first, so when
	 * one element serves as both tasks only the reset parameter map is refreshed.
	 */
	public boolean subjectChanged(DOMNodeListener.Subject subject) {
		if (System.identityHashCode(subject) == System.identityHashCode(taskOnResetAction)) {
			TaskPanel.handleParameterChanges(taskOnResetAction, taskInputOnReset);
			return true;
		}
		if (System.identityHashCode(subject) == System.identityHashCode(taskOnSaveAction)) {
			TaskPanel.handleParameterChanges(taskOnSaveAction, taskInputOnSave);
			return true;
		}
		return false;
	}

	public static boolean containsKey(String key) {
		return KNOWN_KEYS.contains(key);
	}

	/**
	 * The value is cast to the type the key expects: a TaskableElement for the task keys and a
	 * Boolean for the flags. A null Boolean fails on unboxing. The two task-input keys change
	 * nothing and only report their own key, because the maps are edited directly.
	 */
	public List<String> setValue(String key, Object value) {
		List<String> changed = new ArrayList<>();
		
		if (key.equals(TASK_ON_RESET)) {
			setTaskOnResetAction((TaskableElement) value, changed);
			return changed;
		}
		if (key.equals(TASK_ON_SAVE)) {
			setTaskOnSaveAction((TaskableElement) value, changed);
			return changed;
		}
	
		if (key.equals(SHOW_RESET)) {
			setShowReset((Boolean) value, changed);
			return changed;
		}
		if (key.equals(SHOW_SAVE)) {
			setShowSave((Boolean) value, changed);
			return changed;
		}
		if (key.equals(BACK_ON_ESCAPE)) {
			return setBackOnEsc((Boolean) value);
		}
		 if (key.equals(SAVE_ON_ENTER)) {
			return setSaveOnEnter((Boolean) value);
		}
		if (key.equals(QUIT_ON_SAVE)) {
			return setQuitOnSave((Boolean) value);
		}
		if (key.equals(SHOW_BAR)) {
			return setShowBar((Boolean) value);
		}
		if (key.equals(TASK_INPUT_ON_RESET)) {
			return Collections.singletonList(TASK_INPUT_ON_RESET);
		}
		if (key.equals(TASK_INPUT_ON_SAVE)) {
			return Collections.singletonList(TASK_INPUT_ON_SAVE);
		}

		throw new IllegalArgumentException(String.format("Unknown key '%s'. Call method containsKey before!", key));
	}

	/**
	 * Flags come back boxed as Boolean, and the task-input keys return the live maps rather than
	 * copies.
	 */
	public Object getValue(String key) {
		if (key.equals(SHOW_RESET)) {
			return isShowReset();
		}
		if (key.equals(SHOW_SAVE)) {
			return isShowSave();
		}
		if (key.equals(TASK_ON_RESET)) {
			return getTaskOnResetAction();
		}
		if (key.equals(TASK_ON_SAVE)) {
			return getTaskOnSaveAction();
		}
		if (key.equals(TASK_INPUT_ON_RESET)) {
			return taskInputOnReset;
		}
		if (key.equals(TASK_INPUT_ON_SAVE)) {
			return taskInputOnSave;
		}
		if (key.equals(BACK_ON_ESCAPE)) {
			return isBackOnEsc();
		}
		if (key.equals(SAVE_ON_ENTER)) {
			return isSaveOnEnter();
		}
		if (key.equals(QUIT_ON_SAVE)) {
			return quitOnSave;
		}
		if (key.equals(SHOW_BAR)) {
			return showBar;
		}
		throw new IllegalArgumentException(String.format("Unknown key '%s'. Call method containsKey before!", key));
	}

	/**
	 * Adds one message for each visible button that has no task, so zero, one or two errors may be
	 * appended.
	 */
	public void validateNode(List<Data> errors) {
		if (isShowReset() && taskOnResetAction == null) {
			errors.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus, die beim Zurücksetzen ausgeführt werden soll!"));
		}
		if (isShowSave() && taskOnSaveAction == null) {
			errors.add(UIText.DE("Bitte wählen Sie eine Aufgabe aus, die beim Speichern ausgeführt werden soll!"));
		}
	}

	// XML

	public LNElement getXMLElement(String baseNodeName) {
		// The six flags are always written, even when they hold their defaults.
		LNElement baseNode = new LNElement(baseNodeName);

		baseNode.setAttribute("showReset", XMLUtil.toString(showReset));
		baseNode.setAttribute("showSave", XMLUtil.toString(showSave));
		baseNode.setAttribute("quitOnSave", XMLUtil.toString(quitOnSave));
		baseNode.setAttribute("backOnEsc", XMLUtil.toString(backOnEsc));
		baseNode.setAttribute("saveOnEnter", XMLUtil.toString(saveOnEnter));
		baseNode.setAttribute("showBar", XMLUtil.toString(showBar));

		// Parameter values are written only while a task is set, so a configuration without a
		// reset task saves no reset inputs even if the map still holds some.
		if (taskOnResetAction != null) {
			baseNode.setAttribute("taskOnReset", XMLUtil.toString(taskOnResetAction.getElementID()));
			writeTaskParameters(baseNode, taskInputOnReset, "TaskParameterOnResetValue");
		}

		if (taskOnSaveAction != null) {
			baseNode.setAttribute("taskOnSave", XMLUtil.toString(taskOnSaveAction.getElementID()));
			writeTaskParameters(baseNode, taskInputOnSave, "TaskParameterOnSaveValue");
		}

		return baseNode;
	}

	/**
	 * A null node leaves every field unchanged. Fields missing from the XML fall back to false,
	 * including showBar, whose field default is true. A missing task ID leaves the current task
	 * reference and map as they were.
	 */
	public void initByXMLElement(DOMImportExportHandler setterHandler, final LNElement baseNode) {
		if (baseNode == null) {
			return;
		}
		showReset = XMLUtil.getBoolean(baseNode, "showReset", false);
		showSave = XMLUtil.getBoolean(baseNode, "showSave", false);
		quitOnSave = XMLUtil.getBoolean(baseNode, "quitOnSave", false);
		backOnEsc = XMLUtil.getBoolean(baseNode, "backOnEsc", false);
		saveOnEnter = XMLUtil.getBoolean(baseNode, "saveOnEnter", false);
		showBar = XMLUtil.getBoolean(baseNode, "showBar", false);

		final UUID elmOnResetID = XMLUtil.getUUIDOrNull(baseNode, "taskOnReset");
		if (elmOnResetID != null) {
			// The task may not exist yet while the XML is being read, so the reference and its
			// parameter values are only set once the handler resolves the ID. The parameter map
			// stays unfilled until then.
			setterHandler.addReferenceSetter(elmOnResetID, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {

				@Override
				public void setReference(TaskableElement reference) {
					taskOnResetAction = reference;
					readTaskParameters(baseNode, taskOnResetAction, taskInputOnReset, "TaskParameterOnResetValue");
				}
			});
		}

		final UUID elmOnSaveID = XMLUtil.getUUIDOrNull(baseNode, "taskOnSave");
		if (elmOnSaveID != null) {
			setterHandler.addReferenceSetter(elmOnSaveID, new DOMImportExportHandler.DefaultReferenceSetter<TaskableElement>() {

				@Override
				public void setReference(TaskableElement reference) {
					taskOnSaveAction = reference;
					readTaskParameters(baseNode, taskOnSaveAction, taskInputOnSave, "TaskParameterOnSaveValue");
				}
			});
		}
	}

	/**
	 * For each stored value element, finds the task's input parameter with the same name and
	 * decodes its Data child into the map. Names with no matching parameter are dropped, and
	 * existing entries are overwritten rather than cleared first. Example: a child named count
	 * that matches an input parameter count yields inputMap entry count mapped to the decoded
	 * value.
	 */
	private void readTaskParameters(LNElement baseNode, TaskableElement element, Map<String, Data> inputMap, String xmlChild) {
		List<LNElement> parameterValueElements = baseNode.getChildren(xmlChild);
		List<TaskParameter> inputParameter = element.getTaskParameterHandler().getInputParameter();
		for (LNElement parameterValueElement : parameterValueElements) {
			String parameterName = XMLUtil.getString(parameterValueElement, "parameterName");
			for (TaskParameter taskParameter : inputParameter) {
				if (Util.equals(taskParameter.getName(), parameterName)) {
					// Parameters without a data type builder are skipped, and the search goes on
					// to any further parameter with the same name.
					if (taskParameter.getDataTypeBuilder() == null) {
						continue;
					}
					LNElement dataElement = parameterValueElement.getChild("Data");
					Data d = Encodings.decodeFromXML(XMLUtil.getString(dataElement, "data"));
					inputMap.put(taskParameter.getName(), d);
					break;
				}
			}
		}
	}

	/**
	 * Writes one child per map entry in HashMap iteration order, each holding the parameter name
	 * and a Data child that contains the encoded value.
	 */
	private void writeTaskParameters(final LNElement baseNode, Map<String, Data> inputMap, final String xmlChild) {
		for (Map.Entry<String, Data> entry : inputMap.entrySet()) {
			final LNElement parameterValueElement = new LNElement(xmlChild);
			parameterValueElement.setAttribute("parameterName", XMLUtil.toString(entry.getKey()));

			final LNElement d = new LNElement("Data");
			d.setAttribute("data", Encodings.encodeToXML(entry.getValue()));
			parameterValueElement.addChild(d);

			baseNode.addChild(parameterValueElement);
		}
	}

}
