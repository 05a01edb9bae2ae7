package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.script.elements.connections.FileBasedConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.panelwidgets.PanelModel;

/**
 * Restricts the inherited connection field to file-based connection types; callers pass the
 * allowed implementations, and the list may hold several classes.
 */
public class FileBasedConnectionElementField extends ConnectionElementField
{

	/**
	 * @param uiContext DOM context
	 * @param model panel model
	 * @param pathLocal panel model property
	 * @param connectionClasses selectable implementations of {@link FileBasedConnectionElement}
	 */
	public FileBasedConnectionElementField(
		DOMUIContext uiContext,
		PanelModel model,
		String pathLocal,
		Class<? extends FileBasedConnectionElement>... connectionClasses
	)
	{
		super(uiContext, model, pathLocal, connectionClasses);
	}
}
