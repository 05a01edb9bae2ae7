/*
 * Models one color setting as a color type, a type-specific ColorTypeConfig and optional
 * transparency and brightness values, and turns them into a PaintBuilder. Callers read and write
 * properties by string key through getValue and setValue, which dispatch to accessor objects
 * registered per key. The list-returning setters report the keys whose values changed, or an empty
 * list when nothing changed. Transparency is held internally as an alpha value and converted to
 * and from a transparency percentage at the accessor boundary. State is written by
 * doFillXMLElement and read back by the XML constructor, and nodeKilled resets a derived color
 * when its source node is removed.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.color;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.ColorAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model class for the configuration of a single color for the use in the
 * LN framework.
 * <p>
 * A LN color is built of a color type, its type specific config, should be a
 * transparency and a brightness value.
 * <p>
 * In this context transparency is understand as opacity (and internally stored
 * as opacity), but the property value of this element is always stated as
 * transparency. (100 - transparency == opacity)
 */
public class LNColorConfig implements PaintConfigElement
{
    /**
     * Property keys used by getValue, setValue and the returned change lists; all of them except
     * PAINT_BUILDER also name XML attributes written by doFillXMLElement.
     */
    public static final String COLOR_TYPE = "colorType";
    public static final String USE_TRANSPARENCY = "useTransparency";
    public static final String USE_BRIGHTNESS = "useBrightness";
    public static final String TRANSPARENCY = "transparency";
    public static final String BRIGHTNESS = "brightness";
    public static final String PAINT_BUILDER = "paintBuilder";

    /**
     * Maps a transparency percentage to an alpha value, so 0 percent gives 255 and 100 percent
     * gives 0. The fraction is truncated: 40 gives 255 - 102.0 = 153, and 50 gives 255 - 127.5,
     * truncated to 127.
     */
    public static int convertTransparencyFromPercentage(int transparencyInPercentage)
    {
        return (int)(255.0 - ((double)transparencyInPercentage / 100.0 * 255.0));
    }

    /**
     * Inverse of convertTransparencyFromPercentage: the alpha is rounded to an opacity percentage
     * and then subtracted from 100. For example, 153 gives 60 and so 40, and 127 gives 49.8,
     * rounded to 50, so both examples above round-trip.
     */
    public static int convertTransparencyToPercentage(int transparency)
    {
        double transPercentage = ((double)transparency / 255.0) * 100.0;
        return 100 - (int) Math.round(transPercentage);
    }

    /**
     * Dispatch table from property key to accessor. Because the accessor type is raw, setValue
     * accepts any Object, and a value of the wrong type fails with a ClassCastException inside the
     * accessor.
     */
    private final Map<String, ConfigValueAccessor> accessors = new HashMap<>();

    private ColorType colorType;
    private ColorTypeConfig config;
    private boolean useTransparency;
    private boolean useBrightness;
    /**
     * Alpha value as produced by convertTransparencyFromPercentage; it only reaches the paint
     * while useTransparency is true.
     */
    private int transparency;
    private int brightness;

    /**
     * Defaults to a standard color with both the transparency and brightness adjustments switched
     * off.
     */
    public LNColorConfig()
    {
        colorType = ColorType.STANDARD_COLOR;
        config = colorType.createTypeConfig();
        useTransparency = false;
        transparency = 0;
        useBrightness = false;
        brightness = 0;
        registerAccessors();
    }

    /**
     * Fields are read from XML before the accessors are registered. Transparency and brightness
     * stay 0 when their attributes are absent.
     */
    public LNColorConfig(DOMImportExportHandler currentHandler, LNElement element)
    {
        loadFromXML(currentHandler, element);
        registerAccessors();
    }

    /**
     * The clone gets its own accessors from the default constructor, bound to the clone. The type
     * config is duplicated through its own cloneConfig rather than shared.
     */
    public LNColorConfig cloneConfig()
    {
        LNColorConfig clone = new LNColorConfig();
        clone.colorType = this.colorType;
        clone.config = this.config.cloneConfig();
        clone.useTransparency = this.useTransparency;
        clone.useBrightness = this.useBrightness;
        clone.transparency = this.transparency;
        clone.brightness = this.brightness;
        return clone;
    }

    /**
     * Looks up the accessor for the key and passes both key and value on. A key not registered in
     * registerAccessors makes get return null, and the call then throws a NullPointerException.
     */
    public List<String> setValue(String key, Object value)
    {
        return accessors.get(key).setValue(key, value);
    }

    /**
     * When a flag is off, its value is replaced by a neutral one, brightness 0 and alpha 255,
     * which means no transparency. Stored values are kept while a flag is off but are reset when
     * it is turned back on. A null config yields null.
     */
    @Override
    public PaintBuilder getPaintBuilder()
    {
        if (config == null) {
            return null;
        }
        int brightness = useBrightness ? this.brightness : 0;
        int transparency = useTransparency ? this.transparency : 255;
        return config.getPaintBuilder(brightness, transparency);
    }

    @Override
    public PaintAdaption getEmptyAdaption()
    {
        return ColorAdaption.createEmptyAdaption();
    }

    public Object getValue(String key)
    {
        return accessors.get(key).getValue(key);
    }

    public ColorType getColorType()
    {
        return colorType;
    }

    /**
     * Changing the type first turns off brightness and transparency, collecting their keys, then
     * replaces the type config with a fresh default one, so the old type's values are discarded.
     * The result lists those keys, every key of the new config and COLOR_TYPE. Passing the current
     * type returns an empty list and keeps everything.
     */
    public List<String> setColorType(ColorType colorType)
    {
        if (getColorType() != colorType) {
            List<String> changed = new ArrayList<>();
            changed.addAll(setUseBrightness(false));
            changed.addAll(setUseTransparency(false));
            this.colorType = colorType;
            this.config = colorType.createTypeConfig();
            changed.addAll(getConfig().getAllRelevantKeys());
            changed.add(COLOR_TYPE);
            return changed;
        }
        return Collections.emptyList();
    }

    public ColorTypeConfig getConfig()
    {
        return config;
    }

    /**
     * Nothing here ties the new config to colorType or reports changes. The type-specific getters
     * and setters check the config's class, while doFillXMLElement writes colorType, which selects
     * the config class on reload.
     */
    public void setConfig(ColorTypeConfig config)
    {
        this.config = config;
    }

    public boolean isUseTransparency()
    {
        return useTransparency;
    }

    /**
     * Turning transparency on resets the alpha to 255, so it starts at 0 percent transparency;
     * turning it off keeps the stored alpha. Both keys are reported because the effective
     * transparency changes either way.
     */
    public List<String> setUseTransparency(boolean useTransparency)
    {
        if (this.useTransparency != useTransparency) {
            this.useTransparency = useTransparency;
            if (useTransparency) {
                transparency = 255;
            }
            List<String> changed = new ArrayList<>();
            changed.add(USE_TRANSPARENCY);
            changed.add(TRANSPARENCY);
            return changed;
        }
        return Collections.emptyList();
    }

    public boolean isUseBrightness()
    {
        return useBrightness;
    }

    /**
     * Turning brightness on starts it from 0; turning it off keeps the stored value. Both keys are
     * reported because the effective brightness changes either way.
     */
    public List<String> setUseBrightness(boolean useBrightness)
    {
        if (this.useBrightness != useBrightness) {
            this.useBrightness = useBrightness;
            if (useBrightness) {
                brightness = 0;
            }
            List<String> changed = new ArrayList<>();
            changed.add(USE_BRIGHTNESS);
            changed.add(BRIGHTNESS);
            return changed;
        }
        return Collections.emptyList();
    }

    /**
     * Takes a transparency percentage and stores the converted alpha, so 40 stores 153. The value
     * is stored even while useTransparency is false, and the key is reported only when the alpha
     * actually changes.
     */
    public List<String> setTransparencyAsAlpha(int newAlpha)
    {
        int value = convertTransparencyFromPercentage(newAlpha);
        if (this.transparency != value) {
            this.transparency = value;
            return Collections.singletonList(TRANSPARENCY);
        }
        return Collections.emptyList();
    }

    public int getBrightness()
    {
        return brightness;
    }

    public List<String> setBrightness(int brightness)
    {
        if (this.brightness != brightness) {
            this.brightness = brightness;
            return Collections.singletonList(BRIGHTNESS);
        }
        return Collections.emptyList();
    }

    /**
     * Reads one channel from an RGB config. For other types it returns a zero FormattedNumber
     * instead of throwing, unlike setRGB.
     */
    public FormattedNumber getRGB(String property)
    {
        if (config instanceof RGBColorTypeConfig) {
            return (FormattedNumber)config.doGet(property);
        } else {
            return new FormattedNumber(0L, 0, true);
        }
    }

    /**
     * Returns null unless the config is a derived config; getStandardColor follows the same
     * pattern for standard configs.
     */
    @Nullable
    public ColorConfigElement getDerivedColor(String propertyName)
    {
        if (config instanceof DerivedColorTypeConfig) {
            return (ColorConfigElement)config.doGet(propertyName);
        } else {
            return null;
        }
    }

    @Nullable
    public StandardColor getStandardColor(String property)
    {
        if (config instanceof StandardColorTypeConfig) {
            return (StandardColor)config.doGet(property);
        } else {
            return null;
        }
    }

    /**
     * The type-specific setters forward to the config only when it has the matching class and
     * throw IllegalStateException otherwise, so setColorType has to run first when switching
     * types.
     */
    public List<String> setRGB(String key, Object value)
    {
        if (config instanceof RGBColorTypeConfig) {
            return config.doSet(key, value);
        }
        throw new IllegalStateException("you can't set RGB without having a RGBColorTypeConfig");
    }

    public List<String> setStandardColor(String property, StandardColor color)
    {
        if (config instanceof StandardColorTypeConfig) {
            return config.doSet(property, color);
        }
        throw new IllegalStateException("you can't set a standardColor without having a StandardColorTypeConfig");
    }

    public List<String> setDerivedColor(String property, ColorConfigElement color)
    {
        if (config instanceof DerivedColorTypeConfig) {
            return config.doSet(property, color);
        }
        throw new IllegalStateException("you can't set a derived color without having a DerivedColorTypeConfig");
    }

    /**
     * The transparency adaption belongs to a derived config and is stored under the caller's
     * property key. getTransparencyAdaption returns 0 for the other types.
     */
    public List<String> setTransparencyAdaption(String property, int value)
    {
        if (config instanceof DerivedColorTypeConfig) {
            return config.doSet(property, value);
        }
        throw new IllegalStateException("you can't set a adapted transparency without having a DerivedColorTypeConfig");
    }

    public int getTransparencyAdaption(String property)
    {
        if (config instanceof DerivedColorTypeConfig) {
            return (int)config.doGet(property);
        }
        return 0;
    }

    /**
     * Converts the stored alpha back to a percentage, so 153 gives 40.
     */
    public int getTransparencyInPercentage()
    {
        return convertTransparencyToPercentage(transparency);
    }

    /**
     * Writes the type name and adds the config as a child named ColorTypeConfig, which loadFromXML
     * looks up by that name. Values of disabled flags are omitted, so after a reload they are 0.
     */
    public void doFillXMLElement(LNElement element)
    {
        element.setAttribute(COLOR_TYPE, XMLUtil.toString(colorType.name()));
        element.addChild(config.doFillXMLElement("ColorTypeConfig"));
        element.setAttribute(USE_TRANSPARENCY, XMLUtil.toString(useTransparency));
        if (useTransparency) {
            element.setAttribute(TRANSPARENCY, XMLUtil.toString(transparency));
        }
        element.setAttribute(USE_BRIGHTNESS, XMLUtil.toString(useBrightness));
        if (useBrightness) {
            element.setAttribute(BRIGHTNESS, XMLUtil.toString(brightness));
        }
    }

    @Override
    public String toString()
    {
        return "";
    }

    /**
     * Adds the source color of a derived config, as returned by getDerivedColorElement, to the
     * subject set.
     */
    public void register(Set<DOMNodeListener.Subject> subjectPaths)
    {
        subjectPaths.add(getDerivedColorElement());
    }

    /**
     * Acts only when the killed node is this color's derived source. If the whole tree is removed,
     * the derived config is replaced by an empty one and the flags stay as they are. Otherwise the
     * color falls back to a standard color through setColorType, which also clears brightness and
     * transparency. The change list is not passed on.
     */
    public void nodeKilled(AbstractDOMNode element, boolean wholeTree)
    {
        if (Util.equals(getDerivedColorElement(), element)) {
            if (wholeTree) {
                config = ColorType.DERIVED_COLOR.createTypeConfig();
            } else {
                setColorType(ColorType.STANDARD_COLOR);
            }
        }
    }

    /**
     * Each key maps to an accessor that forwards it. For the RGB, standard-color, derived-color
     * and adaption entries, the key itself is the property name handed to the type config, which
     * is why one RGBValueAccessor serves all three channel keys.
     */
    private void registerAccessors()
    {
        accessors.put(TRANSPARENCY, new TransparencyAccessor());
        accessors.put(USE_TRANSPARENCY, new UseTransparencyAccessor());
        accessors.put("transparencyAdaption", new TransparencyAdaptionAccessor());
        accessors.put(USE_BRIGHTNESS, new UseBrightnessAccessor());
        accessors.put(BRIGHTNESS, new BrightnessAccessor());
        accessors.put(COLOR_TYPE, new ColorTypeAccessor());
        accessors.put(PAINT_BUILDER, new PaintBuilderAccessor());
        RGBValueAccessor rgbAccessor = new RGBValueAccessor();
        accessors.put(RGBColorTypeConfig.KEY_RED, rgbAccessor);
        accessors.put(RGBColorTypeConfig.KEY_BLUE, rgbAccessor);
        accessors.put(RGBColorTypeConfig.KEY_GREEN, rgbAccessor);
        accessors.put("standardColor", new StandardColorAccessor());
        accessors.put("derivedColor", new DerivedColorAccessor());
    }

    private void loadFromXML(DOMImportExportHandler currentHandler, LNElement element)
    {
        String typeString = XMLUtil.getString(element, COLOR_TYPE);
        if (typeString.isEmpty()) {
            // no color type attribute: the RGB values are read from the element itself
            colorType = ColorType.RGB_COLOR;
            config = colorType.createTypeConfig(currentHandler, element);
        } else {
            // valueOf throws IllegalArgumentException for a name that is not a ColorType constant;
            // doFillXMLElement writes the name from colorType.name().
            colorType = ColorType.valueOf(typeString);
            LNElement child = element.getChild("ColorTypeConfig");
            config = colorType.createTypeConfig(currentHandler, child);
        }

        // An absent flag attribute reads as false. A value is read only when its attribute exists;
        // otherwise the field keeps its default of 0.
        useTransparency = XMLUtil.getBoolean(element, USE_TRANSPARENCY, false);
        if (XMLUtil.containsAttribute(element, TRANSPARENCY)) {
            transparency = XMLUtil.getInteger(element, TRANSPARENCY);
        }

        useBrightness = XMLUtil.getBoolean(element, USE_BRIGHTNESS, false);
        if (XMLUtil.containsAttribute(element, BRIGHTNESS)) {
            brightness = XMLUtil.getInteger(element, BRIGHTNESS);
        }
    }

    private ColorConfigElement getDerivedColorElement()
    {
        return config instanceof DerivedColorTypeConfig
                ? ((DerivedColorTypeConfig)config).getDerivedColor()
                : null;
    }

    /**
     * Typed get and set pair for one property key; setValue returns the keys it changed.
     */
    private interface ConfigValueAccessor<T>
    {
        List<String> setValue(String key, T value);

        T getValue(String key);
    }

    /**
     * Each constant creates its own kind of ColorTypeConfig, either with defaults or from an XML
     * element. Only DERIVED_COLOR passes the import handler on. The constant's name is what gets
     * persisted.
     */
    public enum ColorType
    {
        STANDARD_COLOR(UIText.DE("Standardfarbe")) {
            @Override
            public ColorTypeConfig createTypeConfig(DOMImportExportHandler currentHandler, LNElement typeConfigElement)
            {
                return new StandardColorTypeConfig(typeConfigElement);
            }

            @Override
            public ColorTypeConfig createTypeConfig()
            {
                return new StandardColorTypeConfig();
            }
        },
        DERIVED_COLOR(UIText.DE("Abgeleitete Farbe")) {
            @Override
            public ColorTypeConfig createTypeConfig(DOMImportExportHandler currentHandler, LNElement typeConfigElement)
            {
                return new DerivedColorTypeConfig(currentHandler, typeConfigElement);
            }

            @Override
            public ColorTypeConfig createTypeConfig()
            {
                return new DerivedColorTypeConfig();
            }
        },
        RGB_COLOR(UIText.DE("RGB-Farbe")) {
            @Override
            public ColorTypeConfig createTypeConfig(DOMImportExportHandler currentHandler, LNElement typeConfigElement)
            {
                return new RGBColorTypeConfig(typeConfigElement);
            }

            @Override
            public ColorTypeConfig createTypeConfig()
            {
                return new RGBColorTypeConfig();
            }
        };

        private final UIText label;

        ColorType(@NotNull UIText label)
        {
            this.label = label;
        }

        @Override
        public String toString()
        {
            // Shows the localized label, so the display text differs from the name() that is
            // stored in XML.
            return DisplayDataFormatContextManager.toDisplayString((Data) label);
        }

        public abstract ColorTypeConfig createTypeConfig(DOMImportExportHandler currentHandler, LNElement typeConfigElement);

        public abstract ColorTypeConfig createTypeConfig();
    }

    /**
     * Converts between the stored alpha and the percentage seen by callers. getValue divides by
     * 100, so 40 percent is passed as 0.4.
     */
    private final class TransparencyAccessor implements ConfigValueAccessor<PercentageNumber>
    {
        @Override
        public List<String> setValue(String key, PercentageNumber value)
        {
            return setTransparencyAsAlpha(value.intValue());
        }

        @Override
        public PercentageNumber getValue(String key)
        {
            return new PercentageNumber(getTransparencyInPercentage() / 100.0, 0, true);
        }
    }

    private final class UseTransparencyAccessor implements ConfigValueAccessor<Boolean>
    {
        @Override
        public List<String> setValue(String key, Boolean value)
        {
            return setUseTransparency(value);
        }

        @Override
        public Boolean getValue(String key)
        {
            return Boolean.valueOf(isUseTransparency());
        }
    }

    private final class TransparencyAdaptionAccessor implements ConfigValueAccessor<PercentageNumber>
    {
        @Override
        public List<String> setValue(String key, PercentageNumber value)
        {
            return setTransparencyAdaption(key, value.intValue());
        }

        @Override
        public PercentageNumber getValue(String key)
        {
            return new PercentageNumber(getTransparencyAdaption(key) / 100.0, 0, true);
        }
    }

    private final class UseBrightnessAccessor implements ConfigValueAccessor<Boolean>
    {
        @Override
        public List<String> setValue(String key, Boolean value)
        {
            return setUseBrightness(value);
        }

        @Override
        public Boolean getValue(String key)
        {
            return Boolean.valueOf(isUseBrightness());
        }
    }

    private final class BrightnessAccessor implements ConfigValueAccessor<PercentageNumber>
    {
        @Override
        public List<String> setValue(String key, PercentageNumber value)
        {
            return setBrightness(value.intValue());
        }

        @Override
        public PercentageNumber getValue(String key)
        {
            return new PercentageNumber(getBrightness() / 100.0, 0, true);
        }
    }

    private final class ColorTypeAccessor implements ConfigValueAccessor<ColorType>
    {
        @Override
        public List<String> setValue(String key, ColorType value)
        {
            return setColorType(value);
        }

        @Override
        public ColorType getValue(String key)
        {
            return getColorType();
        }
    }

    /**
     * The paint builder is read-only and is computed from the current state on every read.
     */
    private final class PaintBuilderAccessor implements ConfigValueAccessor<PaintBuilder>
    {
        @Override
        public List<String> setValue(String key, PaintBuilder value)
        {
            throw new UnsupportedOperationException("color should not be set directly");
        }

        @Override
        public PaintBuilder getValue(String key)
        {
            return getPaintBuilder();
        }
    }

    /**
     * Converts the number to an int before forwarding, because RGBColorTypeConfig.doSet casts its
     * value to int.
     */
    private final class RGBValueAccessor implements ConfigValueAccessor<FormattedNumber> {

        @Override
        public List<String> setValue(String key, FormattedNumber value)
        {
            return setRGB(key, value.intValue());
        }

        @Override
        public FormattedNumber getValue(String key)
        {
            return getRGB(key);
        }
    }

    private final class StandardColorAccessor implements ConfigValueAccessor<StandardColor>
    {

        @Override
        public List<String> setValue(String key, StandardColor value)
        {
            return setStandardColor(key, value);
        }

        @Override
        public StandardColor getValue(String key)
        {
            return getStandardColor(key);
        }
    }

    private final class DerivedColorAccessor implements ConfigValueAccessor<ColorConfigElement>
    {
        @Override
        public List<String> setValue(String key, ColorConfigElement value)
        {
            return setDerivedColor(key, value);
        }

        @Override
        public ColorConfigElement getValue(String key)
        {
            return getDerivedColor(key);
        }
    }
}
