/*
 * Supplies shared edit-controller operations that connect a generic property editor to the setters
 * and getters of specific elements. Each operation pairs a getValue that reads the current
 * property with a setValue that applies a new one. The setValue call returns the names of the
 * properties it changed, so the controller knows what to refresh. The five instances are created
 * once and reused for every edit, which works because none of them keeps fields of its own.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.lisa.datawrapper.DataUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

class EditControllerOperations {
	static final AbstractDOMEditController.EditControllerOperation executeTaskOnChangeOperation = new ExecuteTaskOnChangeOperation();
	static final AbstractDOMEditController.EditControllerOperation placeholderOperation = new PlaceholderOperation();
	static final AbstractDOMEditController.EditControllerOperation inputFieldValueOperation = new InputFieldValueOperation();
	static final AbstractDOMEditController.EditControllerOperation taskOperation = new TaskOperation();
	static final AbstractDOMEditController.EditControllerOperation taskParameterMapOperation = new TaskParameterMapOperation();

	private EditControllerOperations() {
		// prevent instantiation
	}

	private static class ExecuteTaskOnChangeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TaskableValueElement, Boolean> {
		@Override
		public List<String> setValue(DOMUIContext context, TaskableValueElement entity, Boolean value) {
			// The changed-property names come straight from the element, not from a fixed name as
			// in the other operations here.
			return entity.setExecuteTaskOnValueChange(context, value);
		}

		@Override
		public Boolean getValue(DOMUIContext context, TaskableValueElement entity) {
			return entity.isExecuteTaskOnValueChange();
		}
	}

	private static class PlaceholderOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AbstractVariableElement, Boolean> {
		@Override
		public List<String> setValue(DOMUIContext context, AbstractVariableElement entity, Boolean value) {
			entity.setPlaceHolder(context, value);
			// The returned list always holds the single name isPlaceHolder, whatever the entity
			// changed internally.
			return Collections.singletonList("isPlaceHolder");
		}

		@Override
		public Boolean getValue(DOMUIContext context, AbstractVariableElement entity) {
			return entity.isPlaceHolder();
		}
	}

	/**
	 * Derives from the forced-property base class rather than the plain operation base used by the
	 * other operations in this class.
	 */
	private static class InputFieldValueOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<InputFieldElement, Object> {
		@Override
		public List<String> setValue(DOMUIContext context, InputFieldElement entity, Object value) {
			// The raw editor value is converted to the builder's data type before it is stored.
			// Without a data type builder, the value is set to null instead of being stored
			// unconverted.
			final DataTypeBuilder dtb = entity.getDataTypeBuilder();
			if (dtb != null) {
				entity.setValue(DataUtil.convertValue(dtb.getDataType(), value));
			} else {
				entity.setValue(null);
			}
			// Fires the change itself, because entity.setValue takes no context to notify with.
			entity.fireNodeChanged(context);
			return Collections.singletonList("value");
		}

		@Override
		public Object getValue(DOMUIContext context, InputFieldElement entity) {
			// Reads the data type from getValue(), so a null value has no displayable value.
			if (entity.getValue() == null) {
				return null;
			}
			// The data type comes from the stored value, while the displayed content comes from
			// getUsableValue.
			return DataUtil.toDisplayableFieldValue(entity.getValue().getDataType(), entity.getUsableValue());
		}
	}

	private static class TaskOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TaskableValueElement, TaskableElement> {
		@Override
		public List<String> setValue(DOMUIContext context, TaskableValueElement entity, TaskableElement value) {
			entity.setTask(context, value);
			return Collections.singletonList("Task");
		}

		@Override
		public TaskableElement getValue(DOMUIContext context, TaskableValueElement entity) {
			return entity.getTask();
		}
	}

	private static class TaskParameterMapOperation extends AbstractDOMEditController.AbstractEditControllerOperation<TaskableValueElement, Map<String, Data>> {
		@Override
		public List<String> setValue(DOMUIContext context, TaskableValueElement entity, Map<String, Data> value) {
			// Only fires a node change and reports keyTaskParameterMap. The map read back by
			// getValue comes from the entity's getTaskParameterValues.
			entity.fireNodeChanged(context);
			return Collections.singletonList("keyTaskParameterMap");
		}

		@Override
		public Map<String, Data> getValue(DOMUIContext context, TaskableValueElement entity) {
			return entity.getTaskParameterValues();
		}

		@Override
		public boolean isForcedProperty(TaskableValueElement entity, String property) {
			// Every property counts as forced for this operation, whatever the entity or property
			// name.
			return true;
		}
	}
}
