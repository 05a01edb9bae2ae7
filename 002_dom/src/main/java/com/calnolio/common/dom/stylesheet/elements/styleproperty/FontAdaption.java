/*
 * Describes a relative change to a base font: a signed percentage applied to the font size and
 * four flags that each invert one style (bold, italic, underlined, strike-through) of the base.
 * getAdaptedValue combines these with an LNFontConfig to build a java.awt.Font. getAdaptionString
 * renders the same change as display text measured against that base. getXMLElement and
 * readFromXML store and restore the five values as attributes under the same names, so a written
 * adaption reads back unchanged.
 */
package com.calnolio.common.dom.stylesheet.elements.styleproperty;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.font.LNFontConfig;
import com.calnolio.common.dom.stylesheet.sections.styleproperty.FontAdaptionCellEditor;
import com.calnolio.lisa.widgets.table.LNCellEditor;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class FontAdaption implements Adaption<Font> {
    /**
     * Each mark prefixes either the size grade or one style toggle; for a style the sign shows
     * whether the toggle turns the style on (+) or off (-) for the given base font.
     */
    private static final String INCREASE_MARK = " +";
    private static final String DECREASE_MARK = " -";

    /**
     * Percentage by which the base size grows (positive) or shrinks (negative); zero leaves the
     * size unchanged, and the byte type limits it to -128..127.
     */
    private byte percentalFontGrade = 0;

    /**
     * Each flag means "invert the base setting", not "set it": a true boldChanged turns bold off
     * on a font that is already bold.
     */
    private boolean boldChanged = false;
    private boolean italicChanged = false;
    private boolean underlinedChanged = false;
    private boolean strikeThroughChanged = false;

    public FontAdaption(LNElement element) {
        readFromXML(element);
    }

    public FontAdaption(byte percentalFontGrade, boolean boldChanged, boolean italicChanged, boolean underlinedChanged, boolean strikeThroughChanged) {
        this.percentalFontGrade = percentalFontGrade;
        this.boldChanged = boldChanged;
        this.italicChanged = italicChanged;
        this.underlinedChanged = underlinedChanged;
        this.strikeThroughChanged = strikeThroughChanged;
    }

    /**
     * constructor should only be invoked by AdaptableStyleProperty
     */
    FontAdaption() {
    }

    /**
     * Example: grade -15 with boldChanged on a non-bold base gives "Schriftgrad: -15%,
     * Schriftstil: +Fett"; when nothing is changed the returned block is empty.
     */
    @NotNull
    public UITextBlock getAdaptionString(LNFontConfig baseFont) {
        final UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();

        // the sign is given by the mark, so only the absolute grade is appended
        if (percentalFontGrade != 0)
            builder.append((Data) UIText.DE("Schriftgrad:")).append(percentalFontGrade > 0 ? INCREASE_MARK : DECREASE_MARK).append("" + Math.abs(percentalFontGrade)).append("%");
        UITextBlockGlobalBuilder styleText = styleChangesText(baseFont);
        if (!styleText.isEmpty()) {
            // The separator is added only when a grade part precedes the style part.
            if (!builder.isEmpty())
                builder.append(", ");
            builder.append((Data) UIText.DE("Schriftstil:")).append(styleText);
        }
        return builder.toUITextBlock();
    }

    /**
     * Needs the base font because a toggle's sign depends on it: changing bold on a bold base
     * shows " -Fett", on a non-bold base " +Fett"; several toggles are concatenated, e.g. " +Fett
     * -Kursiv".
     */
    @NotNull
    private UITextBlockGlobalBuilder styleChangesText(LNFontConfig baseFont) {
        UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
        if (boldChanged)
            builder.append(baseFont.isBold() ? DECREASE_MARK : INCREASE_MARK).append((Data) UIText.DE("Fett"));
        if (italicChanged)
            builder.append(baseFont.isItalic() ? DECREASE_MARK : INCREASE_MARK).append((Data) UIText.DE("Kursiv"));
        if (underlinedChanged)
            builder.append(baseFont.isUnderlined() ? DECREASE_MARK : INCREASE_MARK).append((Data) UIText.DE("Unterstrichen"));
        if (strikeThroughChanged)
            builder.append(baseFont.isStrikeThrough() ? DECREASE_MARK : INCREASE_MARK).append((Data) UIText.DE("Durchgestrichen"));

        return builder;
    }


    public byte getPercentalFontGrade() {
        return percentalFontGrade;
    }

    public boolean isBoldChanged() {
        return boldChanged;
    }

    public boolean isItalicChanged() {
        return italicChanged;
    }

    public boolean isUnderlinedChanged() {
        return underlinedChanged;
    }

    public boolean isStrikeThroughChanged() {
        return strikeThroughChanged;
    }

    @Override
    public LNElement getXMLElement(String keyName) {
        final LNElement element = new LNElement(keyName);

        element.setAttribute("percentalFontGrade", XMLUtil.toString(percentalFontGrade));
        element.setAttribute("boldChanged", XMLUtil.toString(boldChanged));
        element.setAttribute("italicChanged", XMLUtil.toString(italicChanged));
        element.setAttribute("underlinedChanged", XMLUtil.toString(underlinedChanged));
        element.setAttribute("strikeThroughChanged", XMLUtil.toString(strikeThroughChanged));

        return element;
    }

    /**
     * Returns null when no owner is given; a non-null owner must be an AdaptableStyleProperty or
     * the cast throws ClassCastException.
     */
    @Override
    public LNCellEditor getAdaptionCellEditor(DOMUIContext context, StyleProperty owner) {
        final AdaptableStyleProperty property = (AdaptableStyleProperty)owner;
        return property != null ? new FontAdaptionCellEditor(context, property) : null;
    }

    /**
     * True only in the state the package constructor leaves: no size grade and no style toggle
     * set.
     */
    public boolean isEmpty() {
        return percentalFontGrade == 0 && !boldChanged && !italicChanged && !underlinedChanged && !strikeThroughChanged;
    }

    /**
     * Returns null for anything other than an LNFontConfig; otherwise the adapted size and the
     * four toggled styles are passed to the config's createTextAttributeMap to build the Font.
     */
    @Override
    public Font getAdaptedValue(Object baseValue) {
        if (!(baseValue instanceof LNFontConfig))
            return null;
        final LNFontConfig fontConfig = (LNFontConfig)baseValue;
        Map<TextAttribute,Object> attributes =
                fontConfig.createTextAttributeMap(adaptedFontSize(fontConfig), adaptedBold(fontConfig), adaptedItalic(fontConfig), adaptedUnderlined(fontConfig), adaptedStrikeThrough(fontConfig));
        return new Font(attributes);
    }

    private int adaptedFontSize(LNFontConfig fontConfig) {
        final int baseSize = fontConfig.getFontSize();
        if (percentalFontGrade == 0)
            return baseSize;

        // Scales, then truncates toward zero: base 12 at +10 gives 12 * 1.1 = 13.2, so 13; at -10
        // it gives 10.8, so 10.
        return (int)(baseSize * (1 + percentalFontGrade/100.0));
    }

    private boolean adaptedBold(LNFontConfig fontConfig) {
        final boolean baseValue = fontConfig.isBold();
        // XOR applies the toggle: base true with the flag set gives false, base false with the
        // flag set gives true, and an unset flag keeps the base value; the three methods below
        // work the same way.
        return baseValue ^ boldChanged;
    }

    private boolean adaptedItalic(LNFontConfig fontConfig) {
        final boolean baseValue = fontConfig.isItalic();
        return baseValue ^ italicChanged;
    }

    private boolean adaptedUnderlined(LNFontConfig fontConfig) {
        final boolean baseValue = fontConfig.isUnderlined();
        return baseValue ^ underlinedChanged;
    }

    private boolean adaptedStrikeThrough(LNFontConfig fontConfig) {
        final boolean baseValue = fontConfig.isStrikeThrough();
        return baseValue ^ strikeThroughChanged;
    }

    /**
     * Reads the attributes written by getXMLElement; the four style flags default to false when
     * absent.
     */
    private void readFromXML(LNElement element) {
        percentalFontGrade = XMLUtil.getByte(element, "percentalFontGrade");
        boldChanged = XMLUtil.getBoolean(element, "boldChanged", false);
        italicChanged = XMLUtil.getBoolean(element, "italicChanged", false);
        underlinedChanged = XMLUtil.getBoolean(element, "underlinedChanged", false);
        strikeThroughChanged = XMLUtil.getBoolean(element, "strikeThroughChanged", false);
    }

}
