/*
 * Passes SMTPConnectionElement as the single selectable type to ConnectionElementField, taking a
 * DOMDPSectionModel as its model, and narrows getSelectedItem to that type.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.connections.SMTPConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;

/**
 * Selection field for SMTP connection elements
 * 
 */
public class SMTPConnectionElementField extends ConnectionElementField {

	public SMTPConnectionElementField(DOMUIContext uiContext, DOMDPSectionModel model, String pathLocal) {
		super(uiContext, model, pathLocal, SMTPConnectionElement.class);
	}

	@Override
	public SMTPConnectionElement getSelectedItem() {
		// A null selection casts to null without error.
		return (SMTPConnectionElement) super.getSelectedItem();
	}
}
