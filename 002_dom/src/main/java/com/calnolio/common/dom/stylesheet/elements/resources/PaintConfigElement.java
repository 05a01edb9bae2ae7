package com.calnolio.common.dom.stylesheet.elements.resources;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;
import com.calnolio.lisa.widgets.PaintBuilder;

/**
 * Interface for Configurations of objects which defines a {@link PaintBuilder} usable in some composite objects with
 * line+color: e.g. borders, buttons, ...
 */
public interface PaintConfigElement
{
	/**
	 * Supplies the builder used to paint this element's line or color in composite objects such as
	 * borders and buttons.
	 */
	public PaintBuilder getPaintBuilder();

	/**
	 * Provides an adaption that does not change anything.
	 * 
	 * @return An adaption that does not change anything.
	 */
	public PaintAdaption getEmptyAdaption();
}
