/*
 * Adds to an abstract value element an optional task that can run when the value changes, together
 * with override values for the task's input parameters, keyed by parameter name. The nested
 * edit-controller class maps property keys to operations that read and write these settings
 * through the package-private setters, both of which call nodeChanged. On export the flag, the
 * task's element ID and the overrides are written as XML. On import the task is resolved later
 * through a reference setter, and only overrides that match an input parameter with a data type
 * builder are restored. subjectChanged and onNodeRemoved refresh or clear the task state when the
 * task changes or is removed.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.style.StylableElementImpl;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.AvailableComponentStatesEditControllerOperation;
import com.calnolio.common.dom.dashboard.elements.ui.AvailableLookAndFeelTypesEditControllerOperation;
import com.calnolio.common.dom.dashboard.elements.ui.DefaultUIComponentLayoutConfiguration;
import com.calnolio.common.dom.dashboard.elements.ui.DefaultUIComponentLayoutConfigurationEditControllerOperations;
import com.calnolio.common.dom.dashboard.sections.TaskPanel;
import com.calnolio.common.dom.script.elements.ExecutionContextEnhancer;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameter;
import com.calnolio.common.dom.script.elements.transformers.DefaultExecutionContextEnhancer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

public abstract class TaskableValueElement<T extends Object> extends AbstractValueElement<T>
		implements ValueChangeTaskable, DashboardComponentElement,
		DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder {

	/**
	 * Property keys and the operation registered for each; the map is filled once in the static
	 * initializer and only exposed as an unmodifiable view.
	 */
	public static class TaskableElementEditController {
		public static final String TASK = "Task";
		public static final String EXECUTE_TASK_ON_VALUE_CHANGE = "executeTaskOnValueChange";

		public static final String TASK_PARAMETER_VALUE_MAP = "keyTaskParameterMap";
		
		private static final Map<String, AbstractDOMEditController.EditControllerOperation> operations = new HashMap<>();

		static {
			operations.put(EXECUTE_TASK_ON_VALUE_CHANGE, EditControllerOperations.executeTaskOnChangeOperation);
			operations.put(TASK, EditControllerOperations.taskOperation);
			operations.put(TASK_PARAMETER_VALUE_MAP, EditControllerOperations.taskParameterMapOperation);
			// The look-and-feel and component-state keys are given as literals and backed by
			// shared INSTANCE operations from the dashboard UI package.
			operations.put("keyAvailableLookAndFeelTypes", AvailableLookAndFeelTypesEditControllerOperation.INSTANCE);
			operations.put("keyAvailableComponentStateTypes", AvailableComponentStatesEditControllerOperation.INSTANCE);
		}

		static Map<String, AbstractDOMEditController.EditControllerOperation> getOperations() {
			return Collections.unmodifiableMap(operations);
		}

		/**
		 * Registers the style and default-layout operations for the element with the edit
		 * controller by delegating to their owning classes.
		 */
		static void registerOperations(TaskableValueElement actElement, AbstractDOMEditController actEditController) {
			StylableElementImpl.registerEditControllerOperations(actElement, actEditController);
			DefaultUIComponentLayoutConfiguration.registerEditControllerOperations(actElement, actEditController);
		}
	}

	/**
	 * When true, validateNode requires a task; clearing the flag through
	 * setExecuteTaskOnValueChange also drops the task.
	 */
	private boolean executeTaskOnValueChange;
	private TaskableElement task;
	/**
	 * Override values of task input parameters by name; getTaskParameterValues returns this same
	 * instance, and it is also handed to the execution context enhancer and to TaskPanel on
	 * parameter changes.
	 */
	private final Map<String, Data> taskParameterValues = new HashMap<>();
	
	protected TaskableValueElement() {
		super();
	}

	protected TaskableValueElement(DOMImportExportHandler actExportImportHandler, LNElement actXmlElement) {
		super(actExportImportHandler, actXmlElement);
	}

	@Override
	public final boolean isExecuteTaskOnValueChange() {
		return this.executeTaskOnValueChange;
	}

	@Override
	public TaskableElement getTask() {
		return this.task;
	}

	@Override
	public ExecutionContextEnhancer createExecutionContextEnhancer() {
		// The enhancer is built from the task and override map current at call time; a null task
		// is passed on as is.
		return new DefaultExecutionContextEnhancer(this.task, this.taskParameterValues);
	}

	public void subjectChanged(DOMNodeListener.Subject actChangedSubject) {
		// Matches the notifying subject against the task by identity hash; any other subject is
		// ignored.
		if (System.identityHashCode(actChangedSubject) == System.identityHashCode(this.task)) {
			// Enhanced the task's input parameter?
			TaskPanel.handleParameterChanges(this.task, this.taskParameterValues);
		}
	}

	@Override
	public void validateNode(List<Data> validationMessages) {
		super.validateNode(validationMessages);

		// Only an enabled flag without a task is reported; a task without the flag passes this
		// check.
		if (this.executeTaskOnValueChange && this.task==null) {
			validationMessages.add(UIText.DE("Bitte w\u00e4hlen Sie eine Aufgabe, die bei der Werte\u00e4nderung ausgef\u00fchrt werden soll!"));
		}
	}

	@Override
	protected void doFillXMLElement(LNElement rootElement) {
		super.doFillXMLElement(rootElement);

		// The flag is always written, but the task reference and overrides only when a task is
		// set, so the overrides of a cleared task are not exported.
		rootElement.setAttribute("executeTaskOnValueChange", XMLUtil.toString(this.executeTaskOnValueChange));

		if (this.task!=null) {
			rootElement.setAttribute("taskReference", XMLUtil.toString(this.task.getElementID()));

			// Each override becomes a ChangedTaskParameterValue element with the parameter name
			// and a Data child whose data attribute holds the XML-encoded value, the layout
			// importXML reads back.
			for (Map.Entry<String, Data> act : this.taskParameterValues.entrySet()) {
				LNElement changedParamValElement = new LNElement("ChangedTaskParameterValue");
				changedParamValElement.setAttribute("parameterName", XMLUtil.toString(act.getKey()));

				LNElement storableData = new LNElement("Data");
				storableData.setAttribute("data", Encodings.encodeToXML(act.getValue()));
				changedParamValElement.addChild(storableData);
				rootElement.addChild(changedParamValElement);
			}
		}
	}

	/**
	 * Contributes the task as the subject this element follows for change notifications.
	 */
	void collectSubjects(Set<DOMNodeListener.Subject> actSubjects) {
		actSubjects.add(this.task);
	}

	void importXML(DOMImportExportHandler actExportImportHandler, final LNElement actXmlRootElement) {
		// A missing attribute leaves the flag false.
		this.executeTaskOnValueChange = XMLUtil.getBoolean(actXmlRootElement, "executeTaskOnValueChange", false);

		UUID taskId = XMLUtil.getUUIDOrNull(actXmlRootElement, "taskReference");

		// The task is not looked up here; the import handler later calls setReference with the
		// referenced element or calls referenceNotFound.
		if (taskId!=null) {
			actExportImportHandler.addReferenceSetter(taskId, new DOMImportExportHandler.ReferenceSetter<TaskableElement>() {
				@Override
				public void setReference(TaskableElement actNewReference) {
					TaskableValueElement.this.task = actNewReference;

					// Overrides are read from the captured root element only once the task is
					// known, because they are checked against its input parameters.
					List<LNElement> changedParameterValues = actXmlRootElement.getChildren("ChangedTaskParameterValue");

					List<TaskParameter> computeParams = TaskableValueElement.this.task.getTaskParameterHandler().getInputParameter();
											
					for (LNElement act : changedParameterValues) {
						String paramName = XMLUtil.getString(act, "parameterName");

						// An override is kept only if an input parameter with the same name has a
						// data type builder; the first such parameter wins and unmatched names are
						// dropped. Example: stored names a and b with only a declared as an input
						// parameter yields one entry, for a.
						for (TaskParameter param : computeParams) {
							if (Util.equals(param.getName(), paramName)) {
								if (param.getDataTypeBuilder()!=null) {
									LNElement dataElement = act.getChild("Data");
									
									TaskableValueElement.this.taskParameterValues.put(
										param.getName(),
										Encodings.decodeFromXML(XMLUtil.getString(dataElement, "data")));
									break;
								}
							}
						}
					}
				}

				@Override
				public void referenceNotFound() {
					// An unresolved reference disables the feature entirely, so validation does
					// not report the missing task.
					TaskableValueElement.this.task = null;
					TaskableValueElement.this.executeTaskOnValueChange = false;
				}
			});
		}
	}

	/**
	 * Returns the live map, not a copy; changes made through it affect what is exported and what
	 * the next enhancer receives.
	 */
	Map<String, Data> getTaskParameterValues() {
		return this.taskParameterValues;
	}

	/**
	 * Clears the task and returns true when the removed node is the task. The flag stays set, so
	 * validateNode reports the missing task until a new one is chosen or the flag is cleared.
	 */
	boolean onNodeRemoved(AbstractDOMNode actNode) {
		if (System.identityHashCode(actNode) == System.identityHashCode(this.task)) {
			this.task = null;
			return true;
		}

		return false;
	}

	/**
	 * Replaces the task without touching the override map or the flag, then notifies through
	 * nodeChanged.
	 */
	void setTask(DOMUIContext actCtx, TaskableElement actTask) {
		this.task = actTask;
		nodeChanged(actCtx);
	}

	/**
	 * Returns the changed property keys, or an empty list without notification when the flag
	 * already has the requested value. Example: switching from true to false returns
	 * executeTaskOnValueChange and Task and clears the task; switching from false to true returns
	 * only the first key.
	 */
	List<String> setExecuteTaskOnValueChange(DOMUIContext actCtx, boolean actExecuteTaskOnValueChange) {
		if (this.executeTaskOnValueChange != actExecuteTaskOnValueChange) {
			List<String> changedProperties = new ArrayList<>();
			this.executeTaskOnValueChange = actExecuteTaskOnValueChange;
			changedProperties.add(TaskableElementEditController.EXECUTE_TASK_ON_VALUE_CHANGE);

			if (!actExecuteTaskOnValueChange) {
				this.task = null;
				changedProperties.add(TaskableElementEditController.TASK);
			}

			nodeChanged(actCtx);

			return changedProperties;
		}

		return Collections.emptyList();
	}
}
