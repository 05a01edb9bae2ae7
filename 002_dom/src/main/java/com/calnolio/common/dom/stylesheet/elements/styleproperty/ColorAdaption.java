/*
 * Adapts a colour by signed percentages of transparency and brightness. Each positive value moves
 * the colour's current level toward the top by that share of the remaining gap. Each negative
 * value moves it toward zero by that share of the current level. getAdaptedValue converts alpha to
 * a transparency percentage, adjusts it and clamps it, then adjusts HSL lightness through HSB/HSL
 * conversions. Finally it rebuilds the colour with the new alpha. Adaptions are written as a
 * "ColorAdaption" child, and getAdaption reads that child back.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorBuilder;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorConfig;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.ColorAdaptionCellEditor;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.ColorAdaptionDialogCreator;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.table.LNCellEditor;

import java.awt.Color;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class ColorAdaption extends PaintAdaption {

	public static final String COLOR_ADAPTION = "ColorAdaption";

	private final int percentalTransparency;
	private final int percentalBrightness;
	/**
	 * Set only by the private constructor and read only by toString. equals ignores it, so an
	 * empty adaption equals ColorAdaption(0, 0).
	 */
	private boolean none = false;

	public static ColorAdaption createEmptyAdaption() {
		return new ColorAdaption();
	}

	public static ColorAdaption getAdaption(LNElement importElement) {
		LNElement colorAdaption = importElement.getChild(ColorAdaption.COLOR_ADAPTION);
		return colorAdaption != null ? new ColorAdaption(colorAdaption) : null;
	}

	private ColorAdaption() {
		none = true;
		this.percentalTransparency = 0;
		this.percentalBrightness = 0;
	}

	public ColorAdaption(LNElement importElement) {
		// Read with getByte, so stored values must fit in a byte.
		percentalBrightness = XMLUtil.getByte(importElement, "percentalBrightness");
		percentalTransparency = XMLUtil.getByte(importElement, "percentalTransparency");
	}

	/**
	 * Both adaptions are given in percent.
	 */
	public ColorAdaption(int percentalTransparency, int percentalBrightness) {
		this.percentalTransparency = percentalTransparency;
		this.percentalBrightness = percentalBrightness;
	}

	@Override
	public String toString() {
		if (none) {
			return DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Keine"));
		} else {
			StringBuilder sb = new StringBuilder();
			// Zero parts are left out. With both parts zero and none unset, the result is an empty
			// string.
			if (percentalBrightness != 0) {
				sb.append(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Helligkeit:")))
						.append(percentalBrightness).append('%');
			}
			if (percentalTransparency != 0) {
				if (percentalBrightness != 0) {
					sb.append(", ");
				}
				sb.append(DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Transparenz:")))
						.append(percentalTransparency).append('%');
			}
			return sb.toString();
		}

	}

	public int getPercentalTransparencyAdaption() {
		return percentalTransparency;
	}

	public int getPercentalBrightnessAdaption() {
		return percentalBrightness;
	}

	@Override
	public LNElement getXMLElement(String tagName) {
		LNElement element = new LNElement(tagName);
		element.setAttribute("percentalTransparency", XMLUtil.toString(percentalTransparency));
		element.setAttribute("percentalBrightness", XMLUtil.toString(percentalBrightness));
		return element;
	}

	@Override
	public LNCellEditor getAdaptionCellEditor(DOMUIContext uiContext, StyleProperty propDef) {
		AdaptableStyleProperty adaptableProp = (AdaptableStyleProperty) propDef;
		if (adaptableProp.getBaseValue() != null) {
			return new ColorAdaptionCellEditor(uiContext, adaptableProp);
		} else {
			// adaption not allowed if the base value is null -> return null
			return null;
		}
	}

	public boolean isEmpty() {
		return percentalBrightness == 0 && percentalTransparency == 0;
	}

	@Override
	public LNColorBuilder getAdaptedValue(Object value) {
		// Any value that is not an LNColorBuilder yields null instead of an exception.
		if (!(value instanceof LNColorBuilder)) {
			return null;
		}
		// Assumes the builder's paint is a Color; a gradient or other paint would fail this cast.
		Color color = (Color) ((LNColorBuilder) value).getPaint();

		// transparency
		int percentalTransparency = color.getAlpha() == 255 ? 0 : LNColorConfig
				.convertTransparencyToPercentage(color.getAlpha());

		// Positive example: current 20 with adaption 50 gives 20 + 80 * 50 / 100 = 60. Negative
		// example: current 60 with adaption -50 gives 60 + 60 * -50 / 100 = 30. Integer division
		// truncates.
		if (this.percentalTransparency > 0) {
			percentalTransparency += (100 - percentalTransparency) * this.percentalTransparency / 100;
		} else if (this.percentalTransparency < 0) {
			percentalTransparency += (percentalTransparency * this.percentalTransparency / 100);
		}

		// avoid percentalTransparency <0 or >100
		if (percentalTransparency < 0) {
			percentalTransparency = 0;
		} else if (percentalTransparency > 100) {
			percentalTransparency = 100;
		}

		// brightness
		if (percentalBrightness != 0) {
			color = adjustBrightness(color);
		}

		// transparency
		int transparency = LNColorConfig.convertTransparencyFromPercentage(percentalTransparency);

		// rebuild
		color = new Color(color.getRed(), color.getGreen(), color.getBlue(), transparency);
		return new LNColorBuilder(color);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ColorAdaption)) {
			return false;
		}

		ColorAdaption that = (ColorAdaption) o;

		if (percentalBrightness != that.percentalBrightness) {
			return false;
		}
		return percentalTransparency == that.percentalTransparency;

	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, which keeps the equals/hashCode contract.
		int result = percentalTransparency;
		result = 31 * result + percentalBrightness;
		return result;
	}

	@Override
	public ComplexDataResult showAdaptionDialog(DOMUIContext uiContext, PaintConfigElement configElement) {
		return ColorAdaptionDialogCreator.showDialog((ColorConfigElement) configElement, this, uiContext);
	}

	@Override
	public void fillXMLElement(LNElement element) {
		// Nests the values under COLOR_ADAPTION, the child name that getAdaption looks up.
		element.addChild(getXMLElement(COLOR_ADAPTION));
	}

	private Color adjustBrightness(Color color) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
		float[] hsl = hsbToHsl(hsb);
		// Lightness uses the same gap rule as transparency. Example: lightness 0.4 with +50 gives
		// 0.4 + 0.6 * 0.5 = 0.7.
		float brightness = hsl[2];
		if (percentalBrightness > 0) {
			brightness += ((1f - brightness) * this.percentalBrightness / 100f);
		} else if (percentalBrightness < 0) {
			brightness += (brightness * this.percentalBrightness / 100f);
		}
		hsl[2] = brightness;

		hsb = hslToHsb(hsl);
		return Color.getHSBColor(hsb[0], hsb[1], hsb[2]);
	}

	private static float[] hsbToHsl(float[] hsbValues) {
		float[] hslValues = new float[3];
		hslValues[0] = hsbValues[0];
		float s = hsbValues[1];
		float b = hsbValues[2];
		// denom is twice the HSL lightness. For pure black (denom 0) or pure white (denom 2), the
		// divisor is zero and s becomes NaN, which is mapped to saturation 0.
		float denom = b * (2f - s);
		s = s * b / (denom <= 1f ? denom : 2f - denom);
		hslValues[1] = !Float.isNaN(s) ? s : 0f;
		hslValues[2] = denom / 2f;
		return hslValues;
	}

	private static float[] hslToHsb(float[] hslValues) {
		float[] hsbValues = new float[3];
		hsbValues[0] = hslValues[0];
		float s = hslValues[1];
		float l = hslValues[2];
		// Inverts hsbToHsl: denom is twice the lightness, s becomes chroma-like, and b = L + s/2.
		float denom = l * 2f;
		s = s * (denom <= 1f ? denom : 2f - denom);
		float b = (denom + s) / 2f;
		s = 2f * s / (denom + s);
		hsbValues[1] = s;
		hsbValues[2] = b;
		return hsbValues;
	}

}
