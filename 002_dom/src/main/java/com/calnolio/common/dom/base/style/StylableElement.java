/*
 * Defines what an element must offer to carry styling: a flag for user-defined style classes, an
 * ordered list of style class elements, local property values keyed by PropertyType, per-class
 * value conditions and a default style class ID. Each setter takes a DOMUIContext and returns a
 * list of property keys. StylableElementImpl uses these returned keys to name the edit controllers
 * that need an update after the change.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;

import java.util.List;
import java.util.Map;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;

public interface StylableElement {

    /**
     * Property keys. The first three are the names under which StylableElementImpl registers edit
     * controller operations, and they are also the keys its setters return.
     */
    public static final String USE_USER_DEFINED_STYLE_CLASSES = "keyUseUserDefinedStyleClasses";
    public static final String STYLE_CLASS_LIST = "keyStyleClassList";
    public static final String LOCAL_PROPERTY_VALUES = "keyLocalPropertyValues";
    public static final String STYLE_CLASS_VALUE_CONDITIONS = "keyStyleClassValueConditions";

    /**
     * Fixed identifiers of built-in default style classes, usable as results of
     * getDefaultStyleClassID; StylableElementImpl returns DEFAULT_STYLE_EMPTY_COMPONENT.
     */
    public static final UUID DEFAULT_STYLE_EMPTY_COMPONENT = UUID.fromString("cafebabe-0c15-0301-e514-face00000000");
    public static final UUID DEFAULT_STYLE_LABEL_CAPTION = UUID.fromString("cafebabe-0c15-0301-e514-face00000001");
    public static final UUID DEFAULT_STYLE_LABEL_HEAD_LINE = UUID.fromString("cafebabe-0c15-0301-e514-face00000002");
    public static final UUID DEFAULT_STYLE_LABEL_INNER_HEAD_LINE = UUID.fromString("cafebabe-0c15-0301-e514-face00000003");
    public static final UUID DEFAULT_STYLE_LABEL_MENU_ITEM = UUID.fromString("cafebabe-0c15-0301-e514-face00000004");
    public static final UUID DEFAULT_STYLE_SEPARATOR_BLACK = UUID.fromString("cafebabe-0c15-0301-e514-face00000010");
    public static final UUID DEFAULT_STYLE_SEPARATOR_GREY = UUID.fromString("cafebabe-0c15-0301-e514-face00000011");
    public static final UUID DEFAULT_STYLE_SEPARATOR_BLUE = UUID.fromString("cafebabe-0c15-0301-e514-face00000012");
    public static final UUID DEFAULT_STYLE_SEPARATOR_YELLOW = UUID.fromString("cafebabe-0c15-0301-e514-face00000013");
    public static final UUID DEFAULT_STYLE_MENU_AND_ACTION_MENUITEM = UUID.fromString("cafebabe-0c15-0301-e514-face00000020");
    public static final UUID DEFAULT_STYLE_MENU_AND_ACTION_SWITCHER = UUID.fromString("cafebabe-0c15-0301-e514-face00000021");
    public static final UUID DEFAULT_STYLE_MENU_AND_ACTION_HYPERLINK = UUID.fromString("cafebabe-0c15-0301-e514-face00000022");
    public static final UUID DEFAULT_PANEL_COLOR_GRADIENT = UUID.fromString("cafebabe-0c15-0301-e514-face00000030");
    public static final UUID DEFAULT_PANEL_GRAY = UUID.fromString("cafebabe-0c15-0301-e514-face00000031");
    public static final UUID DEFAULT_PANEL_EMPTY = UUID.fromString("cafebabe-0c15-0301-e514-face00000032");
    public static final UUID DEFAULT_STYLE_INPUT_FIELD_STANDARD = UUID.fromString("cafebabe-0c15-0301-e514-face00000040");
    public static final UUID DEFAULT_STYLE_INPUT_FIELD_STANDARD_NO_BORDER = UUID.fromString("cafebabe-0c15-0301-e514-face00000041");
    public static final UUID DEFAULT_STYLE_SCRIPT_TABLE = UUID.fromString("e708b53f-c734-42ef-a12d-7476f9421916");
    public static final UUID DEFAULT_STYLE_PIVOT_TABLE = UUID.fromString("fa55367e-4540-48eb-992e-6957031973c5");
    public static final UUID DEFAULT_STYLE_TABLE_COLUMN = UUID.fromString("b780e6e2-5c59-4418-9a03-83ed5f009334");


    boolean isUseUserDefinedStyleClasses();

    /**
     * Returns the keys whose edit controllers must be refreshed. StylableElementImpl returns an
     * empty list when the flag does not change, and also reports STYLE_CLASS_LIST when switching
     * the flag off clears the classes.
     */
    List<String> setUseUserDefinedStyleClasses(DOMUIContext ctx, boolean useUserDefinedStyleClasses);

    /**
     * Never null; identifies the style class that applies by default.
     */
    @NotNull
    UUID getDefaultStyleClassID();

    @NotNull
    List<AbstractStyleClassElement> getStyleClassElements();

    /**
     * Returns the keys to refresh; StylableElementImpl always returns STYLE_CLASS_LIST, even when
     * nothing changed.
     */
    List<String> setStyleClassList(DOMUIContext ctx, List<AbstractStyleClassElement> styleClassList);

	/**
	 *
	 * @return map containing reference to conditions
	 */
	Map<AbstractStyleClassElement, StyleClassValueCondition> getValueConditionMap();


    @NotNull
    Map<PropertyType, StyleProperty> getLocalPropertyValues();

    /**
     * Follows the same contract as the other setters; StylableElementImpl always returns
     * LOCAL_PROPERTY_VALUES.
     */
    List<String> setLocalPropertyValues(DOMUIContext ctx, Map<PropertyType, StyleProperty> propertyTypesToPropertyValues);

}
