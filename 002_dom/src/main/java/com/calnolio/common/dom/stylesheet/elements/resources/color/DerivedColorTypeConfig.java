/*
 * Configuration for a derived color: it points to another ColorConfigElement plus an integer
 * transparency adaption, and it builds its paint by adapting that element's paint builder with
 * ColorAdaption. Both properties are read and written by key through doGet and doSet, and any
 * other key throws IllegalArgumentException. Setters report a key only when the value really
 * changed. When the config is read from XML, only the referenced element's ID is stored, and the
 * reference is filled in later by a setter registered with the import handler, so derivedColor
 * stays null until the handler runs it.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.color;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DerivedColorTypeConfig implements ColorTypeConfig {
	
	/**
	 * Also read by ColorConfigElement for circle detection and used as its edit-controller key.
	 */
	public static final String KEY_DERIVED_COLOR = "derivedColor";
	public static final String KEY_TRANSPARENCY_ADAPTION = "transparencyAdaption";
	
	private ColorConfigElement derivedColor;
	/**
	 * Left at 0 by the no-argument constructor.
	 */
	private int transparencyAdaption;

	public DerivedColorTypeConfig() {
		this.derivedColor = null;
	}
	
	public DerivedColorTypeConfig(DOMImportExportHandler handler, LNElement elem) {
		loadFromXML(handler, elem);
	}

	@Override
	public PaintBuilder getPaintBuilder(int width, int height) {
		if (derivedColor == null) {
			// With no reference there is nothing to adapt, so callers receive null rather than a
			// default paint.
			return null;
		}
		
		ColorAdaption colorAdaption = new ColorAdaption(transparencyAdaption, width);
		// Asks the referenced element for its builder, which can itself be derived, so a chain of
		// derived colors is resolved one link per call.
		PaintBuilder colorTypeBuilder = derivedColor.getPaintBuilder();
		return colorAdaption.getAdaptedValue(colorTypeBuilder);
	}
	
	@Override
	public Object doGet(String key) {
		if (key.equals(KEY_DERIVED_COLOR)) {
			return derivedColor;
		}
		
		if (key.equals(KEY_TRANSPARENCY_ADAPTION)) {
			return transparencyAdaption;
		}
		
		throw new IllegalArgumentException("snh - unknown property key: " + key);
	}
	
	@Override
	public ColorTypeConfig cloneConfig() {
		// Shallow copy: the clone shares the same referenced element.
		DerivedColorTypeConfig clone = new DerivedColorTypeConfig();
		clone.derivedColor = derivedColor;
		clone.transparencyAdaption = transparencyAdaption;
		return clone;
	}

	@Override
	public List<String> doSet(String key, Object value) {
		if (key.equals(KEY_DERIVED_COLOR)) {
			// The value must be a ColorConfigElement or null; null clears the reference.
			return setDerivedColor((ColorConfigElement) value);
		}
		
		if (key.equals(KEY_TRANSPARENCY_ADAPTION)) {
			// The value must be an Integer, which is unboxed before comparison.
			return setTransparencyAdaption(((Integer) value).intValue());
		}
		
		throw new IllegalArgumentException("snh - unknown property key: " + key);
	}
	
	@Override
	public List<String> getAllRelevantKeys() {
		// A new list on each call, so callers may change it freely.
		List<String> keys = new ArrayList<String>();
		keys.add(KEY_DERIVED_COLOR);
		keys.add(KEY_TRANSPARENCY_ADAPTION);
		return keys;
	}
	
	@Override
	public void validate(List<Data> errorBag) {
		// Only a missing reference counts as an error; the adaption value is not checked.
		if (derivedColor == null) {
			errorBag.add(UIText.DE("Bitte w\u00e4hlen Sie eine Ressource 'Farbe'!"));
		}
	}
	
	ColorConfigElement getDerivedColor() {
		return derivedColor;
	}
	
	private List<String> setDerivedColor(ColorConfigElement derivedColor) {
		// Compares by identity, so only a different element instance counts as a change.
		if (this.derivedColor != derivedColor) {
			this.derivedColor = derivedColor;
			return Collections.singletonList(KEY_DERIVED_COLOR);
		}
		else {
			return Collections.emptyList();
		}
	}
	
	private List<String> setTransparencyAdaption(int transparencyAdaption) {
		if (this.transparencyAdaption != transparencyAdaption) {
			this.transparencyAdaption = transparencyAdaption;
			return Collections.singletonList(KEY_TRANSPARENCY_ADAPTION);
		}
		else {
			return Collections.emptyList();
		}
	}
	
	@Override
	public LNElement doFillXMLElement(String tagName) {
		LNElement elem = new LNElement(tagName);
		
		// The color attribute is written only when a reference is set, while transparency is
		// always written.
		if (derivedColor != null) {
			elem.setAttribute("color", XMLUtil.toString(derivedColor.getElementID()));
		}
		
		elem.setAttribute("transparency", XMLUtil.toString(transparencyAdaption));
		
		return elem;
	}
	
	private void loadFromXML(DOMImportExportHandler handler, LNElement elem) {
		transparencyAdaption = XMLUtil.getInteger(elem, "transparency");
		UUID derivedColorID = XMLUtil.getUUIDOrNull(elem, "color");
		if (derivedColorID != null) {
			// The reference is resolved later, when the handler calls this setter with the node
			// for that ID; the node is cast to ColorConfigElement.
			handler.addReferenceSetter(derivedColorID, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override
                public void setReference(AbstractDOMNode node) {
                    derivedColor = (ColorConfigElement) node;
                }
            });
		}
	}
	
}
