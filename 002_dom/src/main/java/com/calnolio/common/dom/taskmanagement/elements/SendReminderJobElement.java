/*
 * Declares a database-related job that e-mails reminders. It supplies only its German type name
 * and default priority, and all other behaviour is inherited from
 * AbstractDatabaseRelatedJobElement.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMUserActions;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class SendReminderJobElement extends AbstractDatabaseRelatedJobElement {

	/**
	 * Returned as the type name. The creation label is a separate UIText with the same words, so
	 * changing one does not change the other.
	 */
	public static final Data ELEMENT_NAME = UIText.DE("Wiedervorlagen per E-Mail senden");

	static final DOMUserActions.NewNodeConfiguration<SendReminderJobElement> NEW_NODE_CONFIGURATION =
			new DOMUserActions.NewNodeConfiguration<SendReminderJobElement>(SendReminderJobElement.class, (Data) UIText
					.DE("Wiedervorlagen per E-Mail senden"), TASK_ELEMENT_SYMBOL);

	public SendReminderJobElement() {
	}

	/**
	 * The base class does all XML loading.
	 */
	public SendReminderJobElement(DOMImportExportHandler importHandler, LNElement xmlElement) {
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
