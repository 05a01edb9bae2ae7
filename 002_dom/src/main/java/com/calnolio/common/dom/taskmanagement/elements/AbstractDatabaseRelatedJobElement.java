/*
 * Base for jobs that run either against every database or against a chosen list of model keys. The
 * two settings are held in useAllModelKeys and modelKeys. They are read from XML attributes on
 * import and written back by doFillXMLElement. getExecutionParameters passes them to the job's
 * execution, and the nested edit controller routes the MODEL_KEYS and USE_ALL_DATABASES columns to
 * package-private setters that call nodeChanged. Validation reports a missing database only when
 * the all-databases flag is off and no key is selected.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.lisa.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;
import ln.imdb.string.ModelKey;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractDatabaseRelatedJobElement extends AbstractJobElement {

	public static final String USE_ALL_DATABASES = "useAllDatabases";
	public static final String MODEL_KEYS = "modelKeys";

	/**
	 * The data edit controller.
	 */
	private final DOMEditController editController = new DatabaseRelatedJobElementEditController<AbstractDatabaseRelatedJobElement>(
			this);

	/**
	 * Flag indicating whether this job is executed for all model keys
	 */
	private boolean useAllModelKeys;

	/**
	 * List of models keys this job should be executed for (if useAllModelKeys
	 * == false)
	 */
	private List<ModelKey> modelKeys;

	/**
	 * Constructor for Default settings.
	 */
	public AbstractDatabaseRelatedJobElement() {
		super();
		useAllModelKeys = true;
		modelKeys = new ArrayList<ModelKey>();
	}

	/**
	 * Constructor for importing.
	 */
	public AbstractDatabaseRelatedJobElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
		// Field initialisers have run by this point, so editController already exists; the XML
		// element then overwrites both database settings, with the all-databases flag defaulting
		// to true.
		loadDatabaseSettings(element);
	}

	@Override
	public Map<String, Object> getExecutionParameters() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(AbstractDatabaseRelatedJobElement.USE_ALL_DATABASES, useAllModelKeys);
		// Keys are passed only when a specific selection applies, and as a fresh ArrayList so
		// later edits to modelKeys do not change the parameter map.
		if (!useAllModelKeys) {
			params.put(AbstractDatabaseRelatedJobElement.MODEL_KEYS, new ArrayList<>(modelKeys));
		}
		return params;
	}

	@Override
	public DOMEditController getEditController() {
		return editController;
	}

	@Override
	public Object getDataItem(DOMUIContext context, int colNo) {
		return this;
	}

	public void updateModelKey(ModelKey oldModelKey, ModelKey newModelKey) {
		// A key is replaced only if it was present; remove drops only the first matching entry,
		// and the new key is appended at the end rather than taking the old position.
		if (modelKeys.remove(oldModelKey)) {
			modelKeys.add(newModelKey);
		}
	}

	/**
	 * Looks only at the explicit list, so a job set to all databases answers false unless the key
	 * is still stored; containsModelKey below also counts the flag.
	 */
	public boolean usesModelKey(ModelKey modelKey) {
		return modelKeys.contains(modelKey);
	}

	@Override
	public @NotNull
	Data getDebugDetails() {
		StringBuilder sb = new StringBuilder();
		sb.append("use all databases: ").append(useAllModelKeys).append("\n");
		if (!useAllModelKeys) {
			sb.append("databases: ").append(CollectionUtil.buildListString(modelKeys));
		}
		return TextBlock.safeValueOf(sb);
	}

	public boolean isUseAllModelKeys() {
		return useAllModelKeys;
	}

	public boolean containsModelKey(ModelKey modelKey) {
		return this.useAllModelKeys || modelKeys.contains(modelKey);
	}

	@Override
	protected void doValidateNode(List<Data> issues) {
		// A null list counts as empty, so an explicit selection with no keys produces one issue;
		// with the all-databases flag on, nothing is checked.
		if (!useAllModelKeys && (modelKeys == null || modelKeys.isEmpty())) {
			issues.add(UIText.DE("Bitte geben Sie eine Datenbank an."));
		}
	}

	void setUseAllModelKeys(DOMUIContext context, boolean isUseAllModelKeys) {
		// Returns early when the value is unchanged, so no change notification fires.
		if (useAllModelKeys == isUseAllModelKeys) {
			return;
		}
		useAllModelKeys = isUseAllModelKeys;
		nodeChanged(context);
	}

	void setModelKeys(DOMUIContext context, List<ModelKey> modelKeys) {
		// Stores the caller's list itself, not a copy, and notifies even if the content is
		// unchanged; the stored list is not cleared when the flag is switched.
		this.modelKeys = modelKeys;
		nodeChanged(context);
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		element.setAttribute(USE_ALL_DATABASES, XMLUtil.toString(useAllModelKeys));
		// Keys are written only when the flag is off; loadDatabaseSettings then starts
		// all-databases jobs with an empty list, so a selection kept while the flag was on does
		// not survive export and import.
		if (useAllModelKeys == false) {
			element.setAttribute(MODEL_KEYS,
					XMLUtil.toString(ModelKey.toPersistent(modelKeys.toArray(new ModelKey[modelKeys.size()]))));
		}
	}

	protected List<ModelKey> getModelKeys() {
		return modelKeys;
	}

	/**
	 * Loads the job element data from xml element.
	 */
	private void loadDatabaseSettings(LNElement element) {
		// A missing attribute means all databases, matching the default constructor.
		useAllModelKeys = XMLUtil.getBoolean(element, USE_ALL_DATABASES, true);
		modelKeys = new ArrayList<ModelKey>();
		if (XMLUtil.containsAttribute(element, MODEL_KEYS)) {
			modelKeys.addAll(Arrays.asList(ModelKey.fromPersistent(XMLUtil.getString(element, MODEL_KEYS))));
		}
	}

	/**
	 * Extends the job controller with the two database columns; any other column falls through to
	 * the parent controller.
	 */
	protected static class DatabaseRelatedJobElementEditController<T extends AbstractDatabaseRelatedJobElement>
			extends AbstractJobElement.JobElementEditController<T> {

		protected DatabaseRelatedJobElementEditController(T dataItem) {
			super(dataItem);
		}

		@Override
		protected Object doGetValue(DOMUIContext context, T item, String columnTechName) {
			if (Util.equals(columnTechName, MODEL_KEYS)) {
				return item.getModelKeys();
			} else if (Util.equals(columnTechName, USE_ALL_DATABASES)) {
				return item.isUseAllModelKeys();
			}
			return super.doGetValue(context, item, columnTechName);
		}

		@Override
		protected List<String> doSetValue(DOMUIContext context, T item, String columnTechName, Object value) {
			if (Util.equals(columnTechName, MODEL_KEYS)) {
				item.setModelKeys(context, (List<ModelKey>) value);
			} else if (Util.equals(columnTechName, USE_ALL_DATABASES)) {
				item.setUseAllModelKeys(context, ((Boolean) value).booleanValue());
			} else {
				return super.doSetValue(context, item, columnTechName, value);
			}
			// Reports the column just set as the only changed column.
			return Collections.singletonList(columnTechName);
		}

		@Override
		public boolean doIsForcedProperty(String name) {
			if (Util.equals(name, MODEL_KEYS)) {
				return true;
			} else {
				return super.doIsForcedProperty(name);
			}
		}

	}

}
