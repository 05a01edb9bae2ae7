package com.calnolio.common.dom.stylesheet.xml.version_2013_2;

/**
 * Helper class to convert class names of config elements from the package
 * com.calnolio.dom.stylesheet.elements.resources into the packages
 * 
 * <ul>
 * <li>com.calnolio.dom.stylesheet.elements.resources.color</li>
 * <li>com.calnolio.dom.stylesheet.elements.resources.border</li>
 * <li>com.calnolio.dom.stylesheet.elements.resources.font</li>
 * </ul>
 */
public class StyleSheetClassConverterHelper {

    /**
     * Package part that precedes the simple names of the moved config elements.
     */
    private static final String RESOURCE_PREFIX = "resources.";

    /**
     * Returns the name unchanged unless it ends with one of the three config element names; a null
     * name throws.
     */
    public static String convertClassName(String className) {

        if (className.endsWith(RESOURCE_PREFIX + "ColorConfigElement")) {
            // String.replace changes every occurrence of "resources", so a name containing it
            // twice gets the suffix more than once.
            className = className.replace("resources", "resources.color");

        } else if (className.endsWith(RESOURCE_PREFIX + "BorderConfigElement")) {
            className = className.replace("resources", "resources.border");

        } else if (className.endsWith(RESOURCE_PREFIX + "FontConfigElement")) {
            className = className.replace("resources", "resources.font");
        }

        return className;
    }
}
