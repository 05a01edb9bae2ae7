package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styles.StyleConfigElement;

import java.util.Set;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Cache of style properties per style class and property type
 * 
 */
public interface DOMStyleCache {


  /**
   * Determines the relevant specific style property for the given style class
   *
   * @param uuid
   *          The ID of the style class for which the style property should be retrieved
   * @param type
   *          The style property's type
   * @param activeConditions
   *          The set of currently active conditional values. The style property matching them best is returned.
   * @return The specific style property for the currently active conditional values
   */
  @Nullable
  StyleProperty getStyleProperty(UUID uuid, PropertyType type, Set<StyleConfigElement.ConditionalValue> activeConditions);

}
