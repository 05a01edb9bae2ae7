/*
 * Declares a database-related job that e-mails due tasks. It supplies only its German type name
 * and default priority, and everything else comes from AbstractDatabaseRelatedJobElement.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class SendMyTasksJobElement extends AbstractDatabaseRelatedJobElement {

	/**
	 * Used as the type name. The creation label below is built separately from the same text, so
	 * both must be edited together.
	 */
	public static final Data ELEMENT_NAME = UIText.DE("Fällige Aufgaben per E-Mail senden");

	static final DOMUserActions.NewNodeConfiguration<SendMyTasksJobElement> NEW_NODE_CONFIGURATION =
			new DOMUserActions.NewNodeConfiguration<SendMyTasksJobElement>(SendMyTasksJobElement.class, (Data) UIText
					.DE("Fällige Aufgaben per E-Mail senden"), TASK_ELEMENT_SYMBOL);

	public SendMyTasksJobElement() {
	}

	/**
	 * Loading from XML is done entirely by the base class.
	 */
	public SendMyTasksJobElement(DOMImportExportHandler importHandler, LNElement xmlElement) {
		super(importHandler, xmlElement);
	}

	@Override
	@NotNull
	protected Data doGetTypeName() {
		return ELEMENT_NAME;
	}

	@Override
	@NotNull
	protected JobPriority getJobPriority() {
		return JobPriority.DEFAULT;
	}
}
