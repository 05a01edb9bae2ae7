/*
 * Holds one optional StandardColor choice and exposes it as the single property "standardColor"
 * through doGet and doSet. It persists the choice as the enum constant name in an XML attribute
 * and turns it into a PaintBuilder adjusted for brightness and transparency. A null color means no
 * color: no attribute is written and no paint builder is returned.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.color;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

public class StandardColorTypeConfig implements ColorTypeConfig {
	public static final String KEY_STANDARD_COLOR = "standardColor";

	/**
	 * Starts as WHITE from the no-argument constructor. It becomes null after loading an element
	 * without the attribute, or after doSet with a null value.
	 */
	private StandardColor color;

	public StandardColorTypeConfig() {
		color = StandardColor.WHITE;
	}

	public StandardColorTypeConfig(LNElement e) {
		// Expects the enum constant name as written by doFillXMLElement, such as "ALICE_BLUE", not
		// the CSS name; an unknown name makes valueOf throw IllegalArgumentException. A missing
		// attribute, written for a null color, reads back as null.
		final String name = XMLUtil.getStringOrNull(e, KEY_STANDARD_COLOR);
		color = name == null ? null : StandardColor.valueOf(name);
	}

	@Override
	public PaintBuilder getPaintBuilder(int brightness, int transparency) {
		if (color == null) {
			return null;
		}
		// Transparency is first converted to a percentage by LNColorConfig. ColorAdaption then
		// applies it, together with the brightness, to a builder seeded with the constant's Color.
		return new ColorAdaption(LNColorConfig.convertTransparencyToPercentage(transparency),
			brightness).getAdaptedValue(new LNColorBuilder(color.getColor()));
	}

	@Override
	public Object doGet(String key) {
		try {
			if (key.equals(KEY_STANDARD_COLOR)) {
				return color;
			}
		} catch (IllegalArgumentException e) {
			// passThrough returns its argument, so the caught exception is rethrown unchanged. Any
			// key other than KEY_STANDARD_COLOR falls through to the exception below.
			throw passThrough(e);
		}
		throw new IllegalArgumentException("snh - unknown property key: " + key);
	}

	public ColorTypeConfig cloneConfig() {
		StandardColorTypeConfig clone = new StandardColorTypeConfig();
		// Enum constants are shared singletons, so copying the reference is enough to give an
		// independent config.
		clone.color = color;
		return clone;
	}

	public List<String> doSet(String key, @Nullable Object value) {
		try {
			if (key.equals(KEY_STANDARD_COLOR)) {
				// The value is cast, so a value that is not a StandardColor throws
				// ClassCastException. A null value is accepted and clears the color.
				return applyColor((StandardColor) value);
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
		throw new IllegalArgumentException("snh - unknown property key: " + key);
	}

	public List<String> getAllRelevantKeys() {
		List<String> keys = new ArrayList<String>();
		keys.add(KEY_STANDARD_COLOR);
		return keys;
	}

	public void validate(List<Data> errors) {
		// nothing to validate
	}

	private List<String> applyColor(StandardColor sc) {
		try {
			// Enum constants compare by identity. The key is reported as changed only when the
			// value differs, so setting the current color again returns an empty list.
			if (color != sc) {
				color = sc;
				return Collections.singletonList(KEY_STANDARD_COLOR);
			}
		} catch (IllegalArgumentException e) {
			throw passThrough(e);
		}
		return Collections.emptyList();
	}

	public LNElement doFillXMLElement(final String tag) {
		final LNElement e = new LNElement(tag);
		if (color != null) {
			e.setAttribute(KEY_STANDARD_COLOR, XMLUtil.toString(color.name()));
		}
		return e;
	}

	private static IllegalArgumentException passThrough(IllegalArgumentException ilae) {
		return ilae;
	}
}
