/*
 * Holds the overrides for one border part: paint, paint adaption, edge type and corner type, where
 * null means the setting is not overridden. getXMLElement writes only the non-null settings.
 * Corner and edge types go in as enum-name attributes, the paint as its element ID under "color",
 * and the paint adaption adds its own content. load reads these back. The paint, however, is set
 * only later, when the import handler resolves its ID.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.CornerConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.border.EdgeConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;

import ln.base_data.other.UUID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class BorderPartAdaption {

	@Nullable
	private PaintConfigElement paint;

	@Nullable
	private PaintAdaption paintAdaption;

	@Nullable
	private EdgeConfigElement.EdgeType edgeType;

	@Nullable
	private CornerConfigElement.CornerType cornerType;

	public BorderPartAdaption() {
	}

	public BorderPartAdaption(DOMImportExportHandler importHandler, LNElement importElement) {
		load(importHandler, importElement);
	}

	public boolean isEmpty() {
		// True when no setting is overridden, which leaves the base border part unchanged.
		return (paint == null && paintAdaption == null && cornerType == null && edgeType == null);
	}

	@Nullable
	public PaintConfigElement getAdaptedPaint() {
		return paint;
	}

	public void setAdaptedPaint(@Nullable PaintConfigElement paint) {
		this.paint = paint;
	}

	@Nullable
	public PaintAdaption getAdaptedPaintAdaption() {
		return paintAdaption;
	}

	public void setAdaptedColorAdaption(@Nullable PaintAdaption colorAdaption) {
		this.paintAdaption = colorAdaption;
	}

	@Nullable
	public EdgeConfigElement.EdgeType getAdaptedEdgeType() {
		return edgeType;
	}

	public void setAdaptedEdgeType(@Nullable EdgeConfigElement.EdgeType edgeType) {
		this.edgeType = edgeType;
	}

	@Nullable
	public CornerConfigElement.CornerType getAdaptedCornerType() {
		return cornerType;
	}

	public void setAdaptedCornerType(@Nullable CornerConfigElement.CornerType cornerType) {
		this.cornerType = cornerType;
	}

	public LNElement getXMLElement(String elementName) {
		LNElement element = new LNElement(elementName);
		if (cornerType != null) {
			element.setAttribute("cornerType", XMLUtil.toString(cornerType.name()));
		}

		if (edgeType != null) {
			element.setAttribute("edgeType", XMLUtil.toString(edgeType.name()));
		}

		if (paint != null) {
			// Throws ClassCastException unless the paint is an AbstractDOMNode, since its element
			// ID is what gets stored.
			element.setAttribute("color", XMLUtil.toString(((AbstractDOMNode) paint).getElementID()));
		}

		if (paintAdaption != null) {
			paintAdaption.fillXMLElement(element);
		}

		return element;
	}

	private void load(DOMImportExportHandler importHandler, LNElement importElement) {
		// An empty attribute means no override. A non-empty name that is not an enum constant
		// makes valueOf throw IllegalArgumentException.
		if (!XMLUtil.getString(importElement, "edgeType").isEmpty()) {
			edgeType = EdgeConfigElement.EdgeType.valueOf(XMLUtil.getString(importElement, "edgeType"));
		}

		if (!XMLUtil.getString(importElement, "cornerType").isEmpty()) {
			cornerType = CornerConfigElement.CornerType.valueOf(XMLUtil.getString(importElement, "cornerType"));
		}

		// The paint cannot be looked up yet, so a reference setter is registered for its ID. Until
		// the handler calls it, paint stays null. The resolved node must be a ColorConfigElement,
		// or the cast fails.
		UUID paintId = XMLUtil.getUUIDOrNull(importElement, "color");
		if (paintId != null) {
			importHandler.addReferenceSetter(paintId,
					new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
				@Override
				public void setReference(AbstractDOMNode domNode) {
					BorderPartAdaption.this.paint = (ColorConfigElement) domNode;
				}
			});
		}

		// Read from the same element that getXMLElement fills through
		// paintAdaption.fillXMLElement.
		paintAdaption = PaintAdaption.initPaintAdaption(importElement);
	}

}
