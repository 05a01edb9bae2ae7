package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import org.jetbrains.annotations.Nullable;

/**
 * LN-Complex-Style-Properties' values can be adapted (textual like font size or
 * graphic properties like paints). For these 'adaptable' properties several
 * services are exposed.
 */
public interface AdaptableStyleProperty extends StyleProperty {

	/**
	 * Returns an object of the resource type that this adaptable property is
	 * representing. For example a paint property must return a Paint, a object
	 * of interface Font must be returned by a font property.
	 *
	 * @return the value of the resource type or null if no value is set.
	 */
	@Nullable
	Object getResourceValue();

	/**
	 * Returns the name of the LNPaintConfig the specified value points to.
	 *
	 * @return the name of the LNPaintConfig that provides the resource value or
	 *         null if the resource value of the property isn't the part of a
	 *         LN-Style-Config.
	 */
	@Nullable
	String getResourceName();

}
