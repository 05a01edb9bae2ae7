package com.calnolio.common.dom.taskmanagement.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taskmanagement.elements.AbstractDatabaseRelatedJobElement;
import com.calnolio.common.dom.taskmanagement.elements.AbstractJobElement;

import ln.imdb.string.ModelKey;

/**
 * Section of a job: whether it is active and, for jobs on databases, on which. The kinds of job with more values
 * have their own sections below this one.
 */
public class JobDPSection extends TaskManagementDPSection {

	public JobDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(uiContext, model, mode);
		addCheckBox("Aktiviert", AbstractJobElement.ACTIVATED);
		// The database fields are only added for jobs on databases.
		if (model.getCurrentNode() instanceof AbstractDatabaseRelatedJobElement) {
			addDatabaseFields(AbstractDatabaseRelatedJobElement.USE_ALL_DATABASES, AbstractDatabaseRelatedJobElement.MODEL_KEYS);
		}
	}

	/** Whether the job works on all databases, else the list of their model keys. */
	protected final void addDatabaseFields(String allDatabasesKey, String modelKeysKey) {
		addCheckBox("Alle Datenbanken", allDatabasesKey);
		// Only the first model key parsed from the text is kept.
		addField("Datenbanken:", listField(modelKeysKey, ModelKey::toString, text -> ModelKey.fromPersistent(text)[0]));
	}
}
