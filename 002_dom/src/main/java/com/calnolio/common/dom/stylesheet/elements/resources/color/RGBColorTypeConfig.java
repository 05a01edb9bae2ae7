/*
 * Stores one color as red, green and blue ints for the RGB color type and builds a paint from them
 * with transparency and brightness adjustments applied. Channels are read and written by key
 * through doGet and doSet, whose setters report the key they changed. They are persisted as
 * rValue, gValue and bValue attributes.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.color;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * the model class for the RGB color type config.
 * it simply holds 3 values - {red, green, blue}
 *
 */
public class RGBColorTypeConfig implements ColorTypeConfig
{
    public static final String KEY_RED = "keyRed";
    public static final String KEY_GREEN = "keyGreen";
    public static final String KEY_BLUE = "keyBlue";

    private int red;
    private int green;
    private int blue;

    /**
     * A new RGB color starts as the look-and-feel border blue.
     */
    public RGBColorTypeConfig()
    {
        Color defaultColor = LookAndFeel.COLOR_BORDER_BLUE;
        red = defaultColor.getRed();
        green = defaultColor.getGreen();
        blue = defaultColor.getBlue();
    }

    public RGBColorTypeConfig(LNElement typeConfigElement)
    {
        loadFromXML(typeConfigElement);
    }

    /**
     * Transparency arrives as an alpha value and is turned back into a percentage for
     * ColorAdaption, so 255 gives 0 percent and 153 gives 40. java.awt.Color throws
     * IllegalArgumentException when a channel lies outside 0 to 255.
     */
    @Override
    public PaintBuilder getPaintBuilder(int brightness, int transparency)
    {
        LNColorBuilder colorBuilder = new LNColorBuilder(new Color(red, green, blue));
        ColorAdaption adaption = new ColorAdaption(LNColorConfig.convertTransparencyToPercentage(transparency), brightness);
        return adaption.getAdaptedValue(colorBuilder);
    }

    /**
     * Each call wraps the channel in a new FormattedNumber; an unknown key throws
     * IllegalArgumentException.
     */
    @Override
    public Object doGet(String propertyName) throws IllegalArgumentException
    {
        if (propertyName.equals(KEY_RED)) {
            return new FormattedNumber(red, 0, true);
        }
        if (propertyName.equals(KEY_GREEN)) {
            return new FormattedNumber(green, 0, true);
        }
        if (propertyName.equals(KEY_BLUE)) {
            return new FormattedNumber(blue, 0, true);
        }
        throw new IllegalArgumentException("snh - unknown property key: " + propertyName);
    }

    @Override
    public ColorTypeConfig cloneConfig()
    {
        // Starts from the default constructor and then overwrites all three channels, so no state
        // is shared with the original.
        RGBColorTypeConfig clone = new RGBColorTypeConfig();
        clone.green = this.green;
        clone.red = this.red;
        clone.blue = this.blue;
        return clone;
    }

    /**
     * The value must be an Integer, since casting an Object to int unboxes it. Another type fails
     * with a ClassCastException and null fails with a NullPointerException.
     */
    @Override
    public List<String> doSet(String propertyName, Object value) throws IllegalArgumentException
    {
        if (propertyName.equals(KEY_RED)) {
            return setRed((int)value);
        }
        if (propertyName.equals(KEY_GREEN)) {
            return setGreen((int)value);
        }
        if (propertyName.equals(KEY_BLUE)) {
            return setBlue((int)value);
        }
        throw new IllegalArgumentException("snh - unknown property key: " + propertyName);
    }

    /**
     * Reports the key only when the value changes; an unchanged value gives an empty immutable
     * list.
     */
    private List<String> setRed(int red)
    {
        if (this.red != red) {
            this.red = red;
            return Collections.singletonList(KEY_RED);
        }
        return Collections.emptyList();
    }

    private List<String> setGreen(int green)
    {
        if (this.green != green) {
            this.green = green;
            return Collections.singletonList(KEY_GREEN);
        }
        return Collections.emptyList();
    }

    private List<String> setBlue(int blue)
    {
        if (this.blue != blue) {
            this.blue = blue;
            return Collections.singletonList(KEY_BLUE);
        }
        return Collections.emptyList();
    }

    /**
     * Returns a new mutable list on each call; LNColorConfig.setColorType adds these keys to its
     * change list.
     */
    @Override
    public List<String> getAllRelevantKeys()
    {
        List<String> relevantKeys = new ArrayList<>();
        relevantKeys.add(KEY_RED);
        relevantKeys.add(KEY_GREEN);
        relevantKeys.add(KEY_BLUE);
        return relevantKeys;
    }

    /**
     * Channel values are not checked here, so no violations are added.
     */
    @Override
    public void validate(List<Data> violations)
    {
    }

    /**
     * The attribute names must match those read in loadFromXML.
     */
    @Override
    public LNElement doFillXMLElement(String elementName)
    {
        LNElement config = new LNElement(elementName);
        config.setAttribute("rValue", XMLUtil.toString(red));
        config.setAttribute("gValue", XMLUtil.toString(green));
        config.setAttribute("bValue", XMLUtil.toString(blue));
        return config;
    }

    private void loadFromXML(LNElement typeConfigElement)
    {
        red = XMLUtil.getInteger(typeConfigElement, "rValue");
        green = XMLUtil.getInteger(typeConfigElement, "gValue");
        blue = XMLUtil.getInteger(typeConfigElement, "bValue");
    }
}
