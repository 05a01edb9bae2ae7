/*
 * Configures a ConnectionElementField whose only selectable type is JDBCConnectionElement and
 * narrows getSelectedItem to AbstractJDBCConnectionElement for callers. The second constructor
 * also hands a TestFrameCallback to the base class.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.panelwidgets.PanelModel;

public class JDBCConnectionElementField extends ConnectionElementField {

	public JDBCConnectionElementField(DOMUIContext uiContext, PanelModel model, String path) {
		super(uiContext, model, path, JDBCConnectionElement.class);
	}

	public JDBCConnectionElementField(DOMUIContext uiContext, PanelModel model, String path,
			TestFrameCallback sourceFrameCallback) {
		super(uiContext, model, path, sourceFrameCallback, JDBCConnectionElement.class);
	}

	@Override
	public AbstractJDBCConnectionElement getSelectedItem() {
		// Casting null succeeds, so an empty selection comes back as null instead of raising
		// ClassCastException.
		return (AbstractJDBCConnectionElement) super.getSelectedItem();
	}
}
