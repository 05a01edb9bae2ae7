/*
 * Configures a ConnectionElementField that offers three connection element types,
 * MDXConnectionElement, MSAnalysisServicesConnectionElement and CalnoLioMDXConnectionElement, in
 * the same order in both constructors. Unlike the JDBC and SMTP fields, it does not override
 * getSelectedItem, so the selection keeps the base class's return type.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.connections.CalnoLioMDXConnectionElement;
import com.calnolio.common.dom.script.elements.connections.MDXConnectionElement;
import com.calnolio.common.dom.script.elements.connections.MSAnalysisServicesConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.panelwidgets.PanelModel;

public class MDXConnectionElementField extends ConnectionElementField {

	public MDXConnectionElementField(DOMUIContext uiContext, PanelModel model, String path) {
		super(uiContext, model, path, MDXConnectionElement.class, MSAnalysisServicesConnectionElement.class,
				CalnoLioMDXConnectionElement.class);
	}

	/**
	 * This variant also passes a TestFrameCallback to the base class, placed ahead of the varargs
	 * list of classes.
	 */
	public MDXConnectionElementField(DOMUIContext uiContext, PanelModel model, String path,
			TestFrameCallback sourceFrameCallback) {
		super(uiContext, model, path, sourceFrameCallback, MDXConnectionElement.class,
				MSAnalysisServicesConnectionElement.class, CalnoLioMDXConnectionElement.class);
	}
}
