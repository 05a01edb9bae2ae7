/*
 * Restricts a ConnectionElementField to CalnoLioRQLConnectionElement and supplies the
 * type-specific hooks the base class calls: whether the test hyperlink shows, whether a chosen
 * element is complete, and how a test runs. Running a test is delegated to the element itself,
 * using the field's UI context.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.CalnoLioRQLConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.panelwidgets.PanelModel;

public class CalnoLioRQLConnectionElementField extends ConnectionElementField
{

	public CalnoLioRQLConnectionElementField(DOMUIContext uiContext, PanelModel model, String path)
	{
		super(uiContext, model, path, CalnoLioRQLConnectionElement.class);
	}

	@Override
	protected boolean isTestHyperlinkVisible(ConnectionElement selectedElement)
	{
		return selectedElement instanceof CalnoLioRQLConnectionElement;
	}

	@Override
	protected boolean validateConnectionElement(ConnectionElement element)
	{
		CalnoLioRQLConnectionElement rqlElement = (CalnoLioRQLConnectionElement) element;

		// An element that is local is valid. An element that is not local is valid only if it
		// references an underlying connection element, so a non-local element with a null
		// reference fails.
		return rqlElement.isLocalConnection() || rqlElement.getConnectionElement() != null;
	}

	/**
	 * The casts here rely on the field offering only CalnoLioRQLConnectionElement, so any other
	 * element type would throw ClassCastException.
	 */
	@Override
	protected void testConnectionElement(ConnectionElement element)
	{
		CalnoLioRQLConnectionElement rQLConnectionElement = (CalnoLioRQLConnectionElement) element;

		rQLConnectionElement.testConnection(getUiContext());
	}

	@Override
	public CalnoLioRQLConnectionElement getSelectedItem()
	{
		return (CalnoLioRQLConnectionElement) super.getSelectedItem();
	}
}
