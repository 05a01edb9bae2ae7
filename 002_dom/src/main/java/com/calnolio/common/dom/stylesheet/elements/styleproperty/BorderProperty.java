/*
 * The base value is a referenced BorderConfigElement, and an optional BorderAdaption adapts it.
 * getResourceValue takes the border config from that element. getAdaptedValue either passes the
 * config through the adaption or wraps it directly in an LNBorder. On import, the referenced
 * element is set through a deferred reference setter, and an optional "BorderAdaption" child
 * becomes the adaption.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorder;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Style property referencing a border config element, optionally adapted.
 */
public class BorderProperty extends AbstractStyleProperty implements AdaptableStyleProperty {

	public BorderProperty(PropertyType propType) {
		super(propType);
	}

	protected BorderProperty(DOMImportExportHandler importHandler, LNElement element) {
		super(element);
		load(importHandler, element);
	}

	@Override
	public void initAdaption() {
		setAdaption(new BorderAdaption());
	}

	@Override
	public boolean isValid() {
		// Valid only when getAdaptedValue is non-null. That requires a base value that is a
		// BorderConfigElement with a non-null config.
		return getAdaptedValue() != null;
	}

	@Override
	public LNBorderConfig getResourceValue() {
		Object baseValue = getBaseValue();
		// A base value of any other type, or null, gives a null resource value.
		if (baseValue instanceof BorderConfigElement) {
			return ((BorderConfigElement) baseValue).getBorderConfig();
		}
		return null;
	}

	@Override
	public String getResourceName() {
		Object baseValue = getBaseValue();
		return baseValue != null ? baseValue.toString() : null;
	}

	@Override
	public Object getAdaptedValue() {
		Adaption adaption = getAdaption();
		LNBorderConfig borderConfig = getResourceValue();
		if (borderConfig == null) {
			return null;
		}
		// With a BorderAdaption, the config is cloned and the part overrides are applied. Without
		// one, the config is used as it is.
		if (adaption != null) {
			return adaption.getAdaptedValue(borderConfig);
		} else {
			return new LNBorder(borderConfig);
		}
	}

	@Override
	protected void fillXMLElement(LNElement element) {
		// The base value must be an AbstractDOMNode, or this cast fails. Its element ID goes into
		// "value", which load reads back.
		AbstractDOMNode referencedNode = (AbstractDOMNode) getBaseValue();
		if (referencedNode != null) {
			element.setAttribute("value", XMLUtil.toString(referencedNode.getElementID()));
		}

		Adaption adaption = getAdaption();
		if (adaption != null) {
			element.addChild(adaption.getXMLElement("BorderAdaption"));
		}
	}

	private void load(DOMImportExportHandler importHandler, LNElement importElement) {
		UUID elementID = XMLUtil.getUUIDOrNull(importElement, "value");
		if (elementID != null) {
			// The base value stays null until the import handler resolves this ID and calls
			// setValue.
			importHandler.addReferenceSetter(elementID,
					new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
				@Override
				public void setReference(AbstractDOMNode domNode) {
					BorderProperty.this.setValue(domNode);
				}
			});
		}

		LNElement adaptionElement = importElement.getChild("BorderAdaption");
		if (adaptionElement != null) {
			setAdaption(new BorderAdaption(importHandler, adaptionElement));
		}
	}

}
