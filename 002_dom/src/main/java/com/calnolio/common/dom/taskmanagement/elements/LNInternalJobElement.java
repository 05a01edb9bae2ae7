/*
 * Defines the job type shown as "CalnoLio.Intern", a database-related job element that adds
 * nothing but its type name, its new-node entry and its priority. Everything else comes from
 * AbstractDatabaseRelatedJobElement.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class LNInternalJobElement extends AbstractDatabaseRelatedJobElement {
	// ------------------------------ FIELDS ------------------------------
	public static final Data ELEMENT_NAME = UIText.DE("CalnoLio.Intern");

	/**
	 * Offers this job type in new-node menus, with the shared job element symbol and the same text
	 * as ELEMENT_NAME.
	 */
	static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION
			= new DOMUserActions.NewNodeConfiguration<LNInternalJobElement>(LNInternalJobElement.class,
			UIText.DE("CalnoLio.Intern"),
			TASK_ELEMENT_SYMBOL);

	// --------------------------- CONSTRUCTORS ---------------------------

	public LNInternalJobElement() {
	}

	/**
	 * XML import is left entirely to the superclass; this class stores no extra attributes.
	 */
	public LNInternalJobElement(DOMImportExportHandler importer, LNElement xmlElement) {
		super(importer, xmlElement);
	}

	// -------------------------- OTHER METHODS --------------------------

	@NotNull
	protected Data doGetTypeName() {
		// The constant is shared, so each instance reports the same type name.
		return ELEMENT_NAME;
	}

	@NotNull
	protected JobPriority getJobPriority() {
		// Fixed to DEFAULT, so this job never ranks as locking the database or shutting down the
		// server.
		return JobPriority.DEFAULT;
	}
}
