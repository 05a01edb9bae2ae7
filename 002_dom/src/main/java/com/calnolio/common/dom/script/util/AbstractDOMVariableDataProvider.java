package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueChangeTaskable;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.num.Int64;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URIPath;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.systemvariable.EmptySystemVariableInformation;
import calnolio.api.dashboard.systemvariable.SystemVariableInformation;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the data providers of the variables of a script or dashboard. Subclasses keep the values
 * ({@link #getVariableValue}, {@link #setVariableValue}, {@link #getScriptTableValue},
 * {@link #setScriptTableValue}) and tell the listeners of a changed value
 * ({@link #fireModelChanged}); this base keeps the listeners and starts the tasks that run when a
 * value changes (unless the value change handler is disabled).
 */
public abstract class AbstractDOMVariableDataProvider implements DOMVariableDataProvider {

	/**
	 * A concurrent map and copy-on-write lists let listeners be added or removed while
	 * fireModelChanged iterates, including by a listener during its own notification.
	 */
	private final Map<UUID, List<DataProviderListener>> listeners = new ConcurrentHashMap<>();
	private final ValueChangeActionHandler valueChangeActionHandler = new DefaultValueChangeActionHandler();
	/** the execution properties of the run; the value change tasks need them */
	@Nullable
	private Map<String, Object> executionPropertiesMap;

	protected AbstractDOMVariableDataProvider() {
	}

	protected abstract Data getVariableValue(UUID elementID);

	protected abstract void setVariableValue(UUID elementID, Data value);

	protected abstract ScriptTable getScriptTableValue(UUID elementID);

	protected abstract void setScriptTableValue(UUID elementID, ScriptTable table);

	// ----------------------------------------------------------------------------------------------
	// values

	@Override
	public Data getValue(UUID elementID) {
		return getVariableValue(elementID);
	}

	/**
	 * Sets the value; a variable that runs a task when its value changes starts it.
	 */
	@Override
	public void setValue(UUID elementID, Data value) {
		// The value is stored before the value change task starts, so the task sees the new value.
		setVariableValue(elementID, value);
		valueChanged(elementID);
	}

	@NotNull
	@Override
	public ScriptTable getScriptTable(UUID elementID) {
		return getScriptTableValue(elementID);
	}

	@Override
	public void setScriptTable(UUID elementID, ScriptTable table) {
		setScriptTableValue(elementID, table);
		valueChanged(elementID);
	}

	/**
	 * @return the table of a table variable, else the value of the variable
	 */
	@Override
	public Object getVariableValue(DashboardDataKey key) {
		// An ID with no variable is not a TableValueElement, so it is read as a plain value.
		return getVariable(key.getNodeUUID()) instanceof TableValueElement ? getScriptTable(key.getNodeUUID()) : getValue(key.getNodeUUID());
	}

	/**
	 * @return the values of all variables (tables as tables) by their element ID
	 */
	@Override
	public Map<UUID, Object> getValues() {
		// A HashMap: the values come in no particular order.
		Map<UUID, Object> values = new HashMap<>();
		for (Iterator<ScriptElement> iterator = getUIRootNode().getVariableIterator(); iterator.hasNext();) {
			ScriptElement variable = iterator.next();
			UUID id = variable.getElementID();
			values.put(id, variable instanceof TableValueElement ? getScriptTable(id) : getValue(id));
		}
		return values;
	}

	/**
	 * @return the variable with the element ID below the root node, or null
	 */
	@Nullable
	protected AbstractDOMNode getVariable(UUID elementID) {
		return getUIRootNode().getVariable(elementID);
	}

	/**
	 * @return the value as an input field shows it
	 */
	protected Object toDisplayableObject(Data value) {
		return DataUtil.toDisplayableObject(value);
	}

	private void valueChanged(UUID elementID) {
		AbstractDOMNode variable = getVariable(elementID);
		// The value change tasks run only within a run, which has execution properties.
		if (variable instanceof ValueChangeTaskable && executionPropertiesMap != null) {
			valueChangeActionHandler.executeValueChangeAction((ValueChangeTaskable) variable, this);
		}
	}

	// ----------------------------------------------------------------------------------------------
	// listeners

	@Override
	public void addDataProviderListener(UUID elementID, DataProviderListener listener) {
		// The list for an element is created atomically on first use. The same listener added
		// twice is notified twice; one remove takes out one of them.
		listeners.computeIfAbsent(elementID, id -> new CopyOnWriteArrayList<>()).add(listener);
	}

	@Override
	public void removeDataProviderListener(UUID elementID, DataProviderListener listener) {
		// The element's list stays in the map even when it becomes empty.
		List<DataProviderListener> elementListeners = listeners.get(elementID);
		if (elementListeners != null) {
			elementListeners.remove(listener);
		}
	}

	/**
	 * Tells the listeners of the element its new value (a table, or the value as an input field
	 * shows it), with the old one as source.
	 */
	@Override
	public void fireModelChanged(UUID elementID, Object oldValue) {
		List<DataProviderListener> elementListeners = listeners.getOrDefault(elementID, Collections.emptyList());
		// Without listeners the new value is not read at all.
		if (elementListeners.isEmpty()) {
			return;
		}
		// The new value is read now from the provider, so fire only after it is stored.
		Object newValue = getVariable(elementID) instanceof TableValueElement ? getScriptTable(elementID) : toDisplayableObject(getValue(elementID));
		for (DataProviderListener listener : elementListeners) {
			listener.valuesChanged(oldValue, newValue);
		}
	}

	@Override
	public void clearListeners() {
		listeners.clear();
	}

	@Override
	public void dispose() {
		// Here dispose and shutdown only drop the listeners.
		clearListeners();
	}

	@Override
	public void shutdown() {
		dispose();
	}

	// ----------------------------------------------------------------------------------------------
	// value change tasks and run

	@Override
	public void setExecutionPropertiesMap(Map<String, Object> executionPropertiesMap) {
		this.executionPropertiesMap = executionPropertiesMap;
		// The field gates valueChanged; the handler needs the properties for the tasks. Setting
		// null stops value changes from starting tasks.
		valueChangeActionHandler.setExecutionPropertiesMap(executionPropertiesMap);
	}

	/**
	 * Until {@link #enableValueChangeHandler()}, value changes start no tasks; with
	 * {@code runAsTask} they are started then.
	 */
	@Override
	public void disableValueChangeHandler(boolean runAsTask) {
		valueChangeActionHandler.pause(runAsTask);
	}

	@Override
	public void enableValueChangeHandler() {
		valueChangeActionHandler.resume(this);
	}

	/**
	 * The values stay where they are; subclasses that hold them back commit them.
	 */
	@Override
	public void scriptExecutionFinishedSuccessfully() {
	}

	/**
	 * @return the system variables of the run as the system variable fields of the document hold
	 *         them (see {@link #initSystemVariableValue})
	 */
	@Override
	public SystemVariableInformation getSystemVariableInformation() {
		// A new object each call. It reads the fields when its getters are called, not when it is
		// created.
		return new FieldSystemVariableInformation();
	}

	/**
	 * Reads each system variable from the first input field bound to it; one without a field is
	 * empty.
	 */
	private final class FieldSystemVariableInformation extends EmptySystemVariableInformation {

		@Nullable
		private Data getFieldValue(SystemVariableType type, DataType<?> dataType) {
			// Every getter walks all variables of the root node again.
			for (Iterator<ScriptElement> iterator = getUIRootNode().getVariableIterator(); iterator.hasNext();) {
				ScriptElement variable = iterator.next();
				if (variable instanceof InputFieldElement && ((InputFieldElement) variable).isSystemVariable()
				        && ((InputFieldElement) variable).getSystemVariableType() == type) {
					// The first matching field wins, and its value is converted to the requested
					// type.
					return dataType.convert(getValue(variable.getElementID()));
				}
			}
			return null;
		}

		private VarChar text(SystemVariableType type, VarChar empty) {
			Data value = getFieldValue(type, VarChar.TYPE);
			// No bound field falls back to the empty default of the base class.
			return value == null ? empty : (VarChar) value;
		}

		private URIPath path(SystemVariableType type, URIPath empty) {
			Data value = getFieldValue(type, URIPath.TYPE);
			return value == null ? empty : (URIPath) value;
		}

		@Override
		public VarChar getScriptName() {
			return text(SystemVariableType.SCRIPT_NAME, super.getScriptName());
		}

		@Override
		public VarChar getDatabaseName() {
			return text(SystemVariableType.DATABASE_NAME, super.getDatabaseName());
		}

		@Override
		public VarChar getUserName() {
			return text(SystemVariableType.USER, super.getUserName());
		}

		@Override
		public VarChar getSerialID() {
			return text(SystemVariableType.SERIAL_ID, super.getSerialID());
		}

		@Override
		public VarChar getRelease() {
			return text(SystemVariableType.RELEASE, super.getRelease());
		}

		@Override
		public Int64 getScriptOID() {
			Data value = getFieldValue(SystemVariableType.SCRIPT_OID, Int64.TYPE);
			return value == null ? super.getScriptOID() : (Int64) value;
		}

		@Override
		public URIPath getMasterPath() {
			return path(SystemVariableType.MASTER_URI_PATH, super.getMasterPath());
		}

		@Override
		public URIPath getGroupPath() {
			return path(SystemVariableType.GROUP_URI_PATH, super.getGroupPath());
		}

		@Override
		public URIPath getTimeLevelPath() {
			return path(SystemVariableType.TIME_LEVEL_URIPATH, super.getTimeLevelPath());
		}

		@Override
		public URIPath getAccountingAreaPath() {
			return path(SystemVariableType.ACCOUNTING_AREA_URI_PATH, super.getAccountingAreaPath());
		}

		@Override
		public Bool isBoolTypeSet(SystemVariableType type) {
			Data value = getFieldValue(type, Bool.TYPE);
			return value == null ? super.isBoolTypeSet(type) : (Bool) value;
		}
	}
}
