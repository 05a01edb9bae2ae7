/*
 * Declares a style manager that records style operations for each stylable element together with
 * its Swing component. It returns an element's operations as a list annotated non-null, looks up
 * an element's base property of a given type, and applies the styles.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;

import java.awt.Component;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Applies style values such as background color or font size to stylable elements
 * 
 */
public interface DOMStyleManager {

  void registerStyleOperations(StylableElement element, Component component, List<? extends StyleOperation> styleOperations);

  @NotNull
  List<StyleOperation> getStyleOperations(StylableElement element);

  StyleProperty getBaseValue(StylableElement element, PropertyType type);

  void applyStyles();

}
