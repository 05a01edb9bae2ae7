package com.calnolio.common.dom.stylesheet.elements.resources.font;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.util.FormattedNumber;

import java.awt.font.TextAttribute;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * LNFontConfig specifies the font-resource. See also getters {@link #isBold()},
 * {@link #isItalic()}, etc.<br>
 */
public class LNFontConfig implements Serializable {

	static final Set<String> knownKeys = new HashSet<String>();

	public static final String FONTS = "fonts";
	public static final String FONT_TYPE = "fontType";
	public static final String BOLD = "bold";
	public static final String ITALIC = "italic";
	public static final String UNDERLINED = "underlined";
	public static final String STRIKE_THROUGH = "strikeThrough";
	public static final String FONT_SIZE = "fontSize";

	static {
		knownKeys.add(FONTS);
		knownKeys.add(FONT_TYPE);
		knownKeys.add(BOLD);
		knownKeys.add(ITALIC);
		knownKeys.add(UNDERLINED);
		knownKeys.add(STRIKE_THROUGH);
		knownKeys.add(FONT_SIZE);
	}

	public enum Type {
		STANDARD_WITH_SERIFS("Serif", UIText.DE("Standardschrift mit Serifen")),
		STANDARD_WITHOUT_SERFIS("SansSerif", UIText.DE("Standardschrift ohne Serifen")),
		MONOSPACED("Monospaced", UIText.DE("Nicht proportionale Standardschriftart"));

		private final UIText displayText;

		private final String familyName;

		Type(String familyName, @NotNull UIText displayText) {
			this.displayText = displayText;
			this.familyName = familyName;
		}

		public String getFontTypeString() {
			return familyName;
		}

		@Override
		public String toString() {
			// Display text comes from the locale-aware formatter, so the enum's toString is for
			// showing in the UI, not for storing; persistence uses name().
			return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
		}
	}

	private List<FontConfigContainer> fontContainers;
	private Type fontType;

	private boolean bold;
	private boolean italic;
	private boolean underlined;
	private boolean strikeThrough;
	private int fontSize;

	/**
	 * Creates a new default LNFontConfig with the following settings:<br>
	 * - bold = false<br>
	 * - italic = false<br>
	 * - underlined = false<br>
	 * - strikeThrough = false<br>
	 * - {@link LNFontConfig.Type} = STANDARD_WITH_SERIFS<br>
	 * - font-size = 12<br>
	 * - no font-container<br>
	 */
	public LNFontConfig() {
		// The default list is mutable, so containers can be added to it later.
		this(new ArrayList<FontConfigContainer>(), Type.STANDARD_WITH_SERIFS, false, false, false, false, 12);
	}

	/**
	 * @param rootEl
	 *            necessary input-element to create the LNFontConfig object.<br>
	 */
	public LNFontConfig(LNElement rootEl) {
		readFromElement(rootEl);
	}

	private LNFontConfig(List<FontConfigContainer> fontContainers, Type fontType, boolean bold, boolean italic, boolean underlined, boolean strikeThrough, int fontSize) {
		this.fontContainers = fontContainers;
		this.fontType = fontType;
		this.bold = bold;
		this.italic = italic;
		this.underlined = underlined;
		this.strikeThrough = strikeThrough;
		this.fontSize = fontSize;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public List<FontConfigContainer> getFontContainerList() {
		return fontContainers;
	}

	public Type getFontType() {
		return fontType;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void fillXMLElement(LNElement rootEl) {
		rootEl.setAttribute("fontType", XMLUtil.toString(fontType.name()));
		rootEl.setAttribute("fontSize", XMLUtil.toString(fontSize));
		rootEl.setAttribute("bold", XMLUtil.toString(bold));
		rootEl.setAttribute("italic", XMLUtil.toString(italic));
		// The attribute name "unerlined" must stay identical to the one read in readFromElement;
		// changing only one side makes saved underline settings load as false.
		rootEl.setAttribute("unerlined", XMLUtil.toString(underlined));
		rootEl.setAttribute("strikeThrough", XMLUtil.toString(strikeThrough));

		// Containers are written in list order so reading them back keeps the search order used by
		// resolveFamilyName.
		for (FontConfigContainer cont : fontContainers)
			rootEl.addChild(cont.toLNElement("FontContainer"));
	}

	/**
	 * Creates a {@link Map} containing a mapping of {@link TextAttribute} to the respective values of
	 * this font-config.
	 * 
	 * @return {@link Map} with a {@link TextAttribute} to value mapping
	 */
	public Map<TextAttribute, Object> createTextAttributeMap() {
		return createTextAttributeMap(fontSize, bold, italic, underlined, strikeThrough);
	}

	/**
	 * Creates a {@link Map} containing a mapping of {@link TextAttribute} to the given values but
	 * with the family-name of the first containing font-container. If there isn't a font you can
	 * create, the family-name of the {@link Type} that was defined will be used.<br>
	 * 
	 * @param fontSize
	 *            font's size
	 * @param isBold
	 *            true if font is bold, else false
	 * @param isItalic
	 *            true if font is italic, else false
	 * @param isUnderlined
	 *            true if font is underlined, else false
	 * @param isStrikeThrough
	 *            true if font is striked, else false
	 * @return {@link Map} with a {@link TextAttribute} to value mapping (values as explained above)
	 */
	public Map<TextAttribute, Object> createTextAttributeMap(int fontSize, boolean isBold, boolean isItalic, boolean isUnderlined, boolean isStrikeThrough) {
		return buildTextAttributes(fontSize, resolveFamilyName(), isBold, isItalic, isUnderlined, isStrikeThrough);
	}

	/**
	 * Creates a {@link Map} containing a mapping of {@link TextAttribute} to the values of this
	 * font-config, with the family-name of the font-container at the given index. If the font
	 * referenced by that container isn't available, or the given index doesn't exist in the config's
	 * container-list, the family-name of the {@link Type} specified in the font-config is used.<br>
	 * 
	 * @param containerIndex
	 *            container's index to derive the family-name from
	 * @return {@link Map} with a {@link TextAttribute} to value mapping (values as explained above)
	 */
	public Map<TextAttribute, Object> createTextAttributeMap(int containerIndex) {
		return buildTextAttributes(fontSize, resolveFamilyNameAt(containerIndex), bold, italic, underlined, strikeThrough);
	}

	/**
	 * Creates a {@link Map} containing a mapping of {@link TextAttribute} to the given values but
	 * with the family-name of the font-container at the given index. If there isn't a font you can
	 * create, the family-name of the {@link Type} that was defined will be used.<br>
	 * 
	 * @param fontConfigContainerIndex
	 *            if there is a font from the container at given index, it's name will be used as
	 *            family-name of the {@link TextAttribute} map
	 * @param fontSize
	 *            font's size
	 * @param isBold
	 *            true if font is bold, else false
	 * @param isItalic
	 *            true if font is italic, else false
	 * @param isUnderlined
	 *            true if font is underlined, else false
	 * @param isStrikeThrough
	 *            true if font is striked, else false
	 * @return {@link Map} with a {@link TextAttribute} to value mapping (values as explained above)
	 */
	public Map<TextAttribute, Object> createTextAttributeMap(int fontConfigContainerIndex, int fontSize, boolean isBold, boolean isItalic, boolean isUnderlined, boolean isStrikeThrough) {
		return buildTextAttributes(fontSize, resolveFamilyNameAt(fontConfigContainerIndex), isBold, isItalic, isUnderlined, isStrikeThrough);
	}

	/**
	 * Must list the same keys as knownKeys, getValue and setValue; a key added in one place but
	 * not the others will throw in getValue or setValue.
	 */
	public static boolean handlesKey(String key) {
		return key.equals(FONTS) || key.equals(FONT_TYPE) || key.equals(BOLD) || key.equals(ITALIC) || key.equals(UNDERLINED) || key.equals(STRIKE_THROUGH) || key.equals(FONT_SIZE);
	}

	/**
	 * Only the keys accepted by handlesKey are valid; any other key throws
	 * IllegalArgumentException.
	 */
	public Object getValue(String key) {
		if (key.equals(FONTS))
			return getFontContainerList();
		else if (key.equals(FONT_TYPE))
			return getFontType();
		else if (key.equals(BOLD))
			return isBold();
		else if (key.equals(ITALIC))
			return isItalic();
		else if (key.equals(UNDERLINED))
			return isUnderlined();
		else if (key.equals(STRIKE_THROUGH))
			return isStrikeThrough();
		else if (key.equals(FONT_SIZE))
			return new FormattedNumber(getFontSize(), 0, false);
		else
			throw new IllegalArgumentException("snh - unknown property key");
	}

	/**
	 * Returns the keys whose values actually changed, so an empty list means the call had no
	 * effect; val must have the type getValue returns for that key or a ClassCastException is
	 * thrown.
	 */
	public List<String> setValue(String key, Object val) {
		if (key.equals(FONTS))
			return setFontContainers((List<FontConfigContainer>) val);
		else if (key.equals(FONT_TYPE))
			return setFontType((Type) val);
		else if (key.equals(BOLD))
			return setBold(((Boolean) val).booleanValue());
		else if (key.equals(ITALIC))
			return setItalic(((Boolean) val).booleanValue());
		else if (key.equals(UNDERLINED))
			return setUnderlined((Boolean) val);
		else if (key.equals(STRIKE_THROUGH))
			return setStrikeThrough((Boolean) val);
		else if (key.equals(FONT_SIZE))
			return setFontSize(((FormattedNumber) val).intValue());
		else
			throw new IllegalArgumentException("snh - unknown property key");
	}

	public LNFontConfig createCopy() {
		// Copies the container list so adding or removing containers on the copy leaves this
		// config's list unchanged; the container objects themselves are shared.
		return new LNFontConfig(new ArrayList<FontConfigContainer>(fontContainers), fontType, bold, italic, underlined, strikeThrough, fontSize);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		LNFontConfig that = (LNFontConfig) o;

		if (bold != that.bold) return false;
		if (fontSize != that.fontSize) return false;
		if (italic != that.italic) return false;
		if (strikeThrough != that.strikeThrough) return false;
		if (underlined != that.underlined) return false;
		// Containers are compared by list equality, so order matters and two configs with the same
		// fonts in a different order are not equal.
		if (fontContainers != null ? !fontContainers.equals(that.fontContainers) : that.fontContainers != null)
			return false;
		if (fontType != that.fontType) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals so equal configs always hash alike; keep both methods in
		// step when adding a field.
		int result = (fontContainers != null ? fontContainers.hashCode() : 0);
		result = 31 * result + (fontType != null ? fontType.hashCode() : 0);
		result = 31 * result + (bold ? 1 : 0);
		result = 31 * result + (italic ? 1 : 0);
		result = 31 * result + (underlined ? 1 : 0);
		result = 31 * result + (strikeThrough ? 1 : 0);
		result = 31 * result + fontSize;
		return result;
	}

	/**
	 * Unlike the other setters this always reports FONTS as changed, even when the same or an
	 * equal list is passed, and it keeps the caller's list instead of copying it.
	 */
	private List<String> setFontContainers(List<FontConfigContainer> list) {
		fontContainers = list;
		return Collections.singletonList(FONTS);
	}

	private List<String> setFontType(Type fontType) {
		if (this.fontType != fontType) {
			this.fontType = fontType;
			return Collections.singletonList(FONT_TYPE);
		}
		return Collections.emptyList();
	}

	private List<String> setBold(boolean bold) {
		if (this.bold != bold) {
			this.bold = bold;
			return Collections.singletonList(BOLD);
		}
		return Collections.emptyList();
	}

	private List<String> setItalic(boolean italic) {
		if (this.italic != italic) {
			this.italic = italic;
			return Collections.singletonList(ITALIC);
		}
		return Collections.emptyList();
	}

	private List<String> setUnderlined(boolean underlined) {
		if (this.underlined != underlined) {
			this.underlined = underlined;
			return Collections.singletonList(UNDERLINED);
		}
		return Collections.emptyList();
	}

	private List<String> setStrikeThrough(boolean strikeThrough) {
		if (this.strikeThrough != strikeThrough) {
			this.strikeThrough = strikeThrough;
			return Collections.singletonList(STRIKE_THROUGH);
		}
		return Collections.emptyList();
	}

	private List<String> setFontSize(int fontSize) {
		if (this.fontSize != fontSize) {
			this.fontSize = fontSize;
			return Collections.singletonList(FONT_SIZE);
		}
		return Collections.emptyList();
	}

	private void readFromElement(LNElement rootEl) {
		// Type.valueOf throws IllegalArgumentException when the stored name matches no enum
		// constant, so fontType holds enum names (as written by fillXMLElement), not family names
		// like "Serif".
		fontType = Type.valueOf(XMLUtil.getString(rootEl, "fontType"));
		// fontSize has no default here, unlike the boolean flags.
		fontSize = XMLUtil.getInteger(rootEl, "fontSize");
		bold = XMLUtil.getBoolean(rootEl, "bold", false);
		italic = XMLUtil.getBoolean(rootEl, "italic", false);
		// Reads "unerlined" to match fillXMLElement; a missing attribute yields false rather than
		// an error.
		underlined = XMLUtil.getBoolean(rootEl, "unerlined", false);
		strikeThrough = XMLUtil.getBoolean(rootEl, "strikeThrough", false);

		// The list is rebuilt from the FontContainer children in document order, which is the
		// order resolveFamilyName later searches.
		fontContainers = new ArrayList<FontConfigContainer>();
		for (LNElement el : (List<LNElement>) (List) rootEl.getChildren("FontContainer"))
			fontContainers.add(new FontConfigContainer(el));
	}

	//returns the name of the first container whose font file exists
	//if there is none -> default java-family-name from this config is returned
	private String resolveFamilyName() {
		PlatformUtil pu = PlatformUtil.getInstance();

		// Containers are checked in list order, so the first one whose font file resolves wins and
		// later ones are ignored even if they also resolve.
		for (FontConfigContainer cont : fontContainers)
			if (cont.getFontFileName() != null && pu.getDefaultTrueTypeFontFile(cont.getFontFileName()) != null)
				return cont.getName();

		return fontType.getFontTypeString();
	}

	//returns the name of the container at the given index if its font file exists
	//otherwise -> default java-family-name from this config is returned
	private String resolveFamilyNameAt(int containerIndex) {
		// Any index at or beyond the list size falls back to the type's family name; a negative
		// index is not guarded and makes get throw.
		if (fontContainers.size() > containerIndex) {
			FontConfigContainer cont = fontContainers.get(containerIndex);

			if (cont.getFontFileName() != null && PlatformUtil.getInstance().getDefaultTrueTypeFontFile(cont.getFontFileName()) != null)
				return cont.getName();
		}

		return fontType.getFontTypeString();
	}

	private Map<TextAttribute, Object> buildTextAttributes(int fontSize, String familyName, boolean isBold, boolean isItalic, boolean isUnderlined, boolean isStrikeThrough) {
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();

		// SIZE is stored as an Integer autoboxed from the int size, e.g. 12 becomes Integer 12,
		// not a Float.
		map.put(TextAttribute.SIZE, fontSize);
		map.put(TextAttribute.FAMILY, familyName);
		map.put(TextAttribute.WEIGHT, isBold ? TextAttribute.WEIGHT_BOLD : TextAttribute.WEIGHT_REGULAR);
		// Italic maps to POSTURE_OBLIQUE; the rendered font may slant a regular face when no
		// italic face exists.
		map.put(TextAttribute.POSTURE, isItalic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR);
		// UNDERLINE_ON is the integer 0, so -1 is used as the "no underline" value; Boolean.FALSE
		// cannot be used here the way it is for STRIKETHROUGH.
		map.put(TextAttribute.UNDERLINE, isUnderlined ? TextAttribute.UNDERLINE_ON : -1);
		map.put(TextAttribute.STRIKETHROUGH, isStrikeThrough ? TextAttribute.STRIKETHROUGH_ON : Boolean.FALSE);

		return map;
	}

}
