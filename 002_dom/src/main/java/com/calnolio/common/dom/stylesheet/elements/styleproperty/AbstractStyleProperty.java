/*
 * Holds the shared state of a style property: its type, a base value and an optional adaption. The
 * setters return whether anything changed, comparing with Util.equals. The import constructor
 * reads the type from the element's "type" attribute, and getXMLElement writes that attribute
 * before handing the element to the subclass's fillXMLElement. createCopy builds a fresh instance
 * through the type's factory and copies the value and the adaption across.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractStyleProperty implements StyleProperty {

	private PropertyType propertyType;
	private Object baseValue;
	private Adaption adaption;

	protected AbstractStyleProperty(PropertyType propType) {
		this.propertyType = propType;
	}

	protected AbstractStyleProperty(LNElement importElement) {
		loadType(importElement);
	}

	@Override
	public void setDefaultValues() {
		baseValue = null;
		adaption = null;
	}

	@NotNull
	@Override
	public PropertyType getType() {
		return propertyType;
	}

	@Override
	public boolean setValue(@Nullable Object value) {
		// Returns false for an equal value, so a caller can tell whether anything actually
		// changed.
		if (Util.equals(baseValue, value)) {
			return false;
		}
		baseValue = value;
		return true;
	}

	@Nullable
	@Override
	public Object getBaseValue() {
		return baseValue;
	}

	@Override
	public void initAdaption() {
		// per default: don't do anything
	}

	@Override
	public boolean setAdaption(@Nullable Adaption adaption) {
		if (Util.equals(this.adaption, adaption)) {
			return false;
		}
		this.adaption = adaption;
		return true;
	}

	@Nullable
	@Override
	public Adaption getAdaption() {
		return adaption;
	}

	@Override
	public Object getAdaptedValue() {
		// By default the adapted value is the base value; properties with real adaptions override
		// this.
		return getBaseValue();
	}

	@Override
	public final LNElement getXMLElement(String tagName) {
		LNElement element = new LNElement(tagName);
		element.setAttribute("type", propertyType.name());
		fillXMLElement(element);
		return element;
	}

	@Override
	public StyleProperty createCopy() {
		// create a style property of the same type
		StyleProperty newProperty = propertyType.createStyleProperty();

		// copy current value and adaption settings
		newProperty.setValue(getBaseValue());
		newProperty.setAdaption(getAdaption());
		return newProperty;
	}

	protected abstract void fillXMLElement(LNElement element);

	private void loadType(LNElement importElement) {
		// PropertyType.valueOf throws IllegalArgumentException when the attribute does not name a
		// constant.
		propertyType = PropertyType.valueOf(XMLUtil.getString(importElement, "type"));
	}

}
