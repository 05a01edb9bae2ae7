/*
 * Adapts a border per border part. Each part present in the map carries a BorderPartAdaption whose
 * non-null settings replace that part's settings on a cloned base config. getAdaptedValue wraps
 * the result in an LNBorder. XML export writes one child per adapted part, named by the part's
 * key. Import reads back exactly those keyed children.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderPart;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorder;
import com.calnolio.common.dom.stylesheet.elements.resources.border.LNBorderConfig;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.BorderAdaptionCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.border.Border;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;

/**
 * Adaption for a border {@link AdaptableStyleProperty}.
 */
public class BorderAdaption implements Adaption<Border> {

	/**
	 * Only parts present as keys are adapted. The map is a HashMap, so toString and XML list the
	 * parts in no fixed order.
	 */
	private Map<BorderPart, BorderPartAdaption> adaptionMap = new HashMap<>();

	public BorderAdaption() {
	}

	/**
	 * Keeps the given map itself, so later changes to that map change this adaption.
	 */
	public BorderAdaption(Map<BorderPart, BorderPartAdaption> adaptionMap) {
		this.adaptionMap = adaptionMap;
	}

	public BorderAdaption(DOMImportExportHandler importHandler, LNElement importElement) {
		loadPartAdaptions(importHandler, importElement);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (BorderPart part : adaptionMap.keySet()) {
			if (sb.length() > 0) {
				sb.append(" + ");
			}
			sb.append(DisplayDataFormatContextManager.toDisplayString((Data) part.getName()));
		}
		return sb.toString();
	}

	public Map<BorderPart, BorderPartAdaption> getAdaptionMap() {
		return adaptionMap;
	}

	@Override
	public LNCellEditor getAdaptionCellEditor(DOMUIContext uiContext, StyleProperty propDef) {
		// Throws ClassCastException unless propDef is an AdaptableStyleProperty.
		AdaptableStyleProperty adaptableProp = (AdaptableStyleProperty) propDef;
		if (adaptableProp.getBaseValue() != null) {
			return new BorderAdaptionCellEditor(uiContext, adaptableProp);
		} else {
			// adaption not allowed if the base value is null -> return null
			return null;
		}
	}

	public boolean isEmpty() {
		return adaptionMap.isEmpty();
	}

	@Override
	public Border getAdaptedValue(Object baseConfig) {
		LNBorderConfig adaptedBorderConfig = getAdaptedConfig(baseConfig);
		return new LNBorder(adaptedBorderConfig);

	}

	public LNBorderConfig getAdaptedConfig(Object baseConfig) {
		// Changes go to the result of cloneConfig, not to baseConfig itself. The cast fails for
		// anything other than an LNBorderConfig.
		LNBorderConfig adaptedConfig = ((LNBorderConfig) baseConfig).cloneConfig();
		for (BorderPart part : adaptionMap.keySet()) {
			BorderPartAdaption partAdaption = adaptionMap.get(part);
			// Each non-null setting overrides only this one part, passed as a singleton set. Null
			// settings leave the base config's value for that part unchanged.
			if (partAdaption.getAdaptedPaint() != null) {
				adaptedConfig.setPaint(Collections.singleton(part), partAdaption.getAdaptedPaint());
			}

			if (partAdaption.getAdaptedCornerType() != null) {
				adaptedConfig.setCornerType(Collections.singleton(part),
						partAdaption.getAdaptedCornerType());
			}

			if (partAdaption.getAdaptedEdgeType() != null) {
				adaptedConfig.setEdgeType(Collections.singleton(part), partAdaption.getAdaptedEdgeType());
			}

			if (partAdaption.getAdaptedPaintAdaption() != null) {
				adaptedConfig.setPaintAdaption(Collections.singleton(part),
						partAdaption.getAdaptedPaintAdaption());
			}
		}

		return adaptedConfig;
	}

	@Override
	public LNElement getXMLElement(String adaptionTag) {
		LNElement adaptionElement = new LNElement(adaptionTag);
		for (BorderPart part : adaptionMap.keySet()) {
			adaptionElement.addChild(adaptionMap.get(part).getXMLElement(part.getKey()));
		}
		return adaptionElement;
	}

	/**
	 * Tries every BorderPart and keeps only those with a child named by the part's key. This
	 * mirrors getXMLElement, so parts without a child stay unadapted.
	 */
	private void loadPartAdaptions(DOMImportExportHandler importHandler, LNElement importElement) {
		for (BorderPart part : BorderPart.values()) {
			LNElement partElement = importElement.getChild(part.getKey());
			if (partElement != null) {
				BorderPartAdaption partAdaption = new BorderPartAdaption(importHandler, partElement);
				adaptionMap.put(part, partAdaption);
			}
		}
	}

}
