/*
 * Adds to a border part config a paint element and an optional paint adaption, each with a
 * boolean-returning setter; getPaintAdaption may return null.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;

import org.jetbrains.annotations.Nullable;

public interface ColorableBorderPartConfig extends BorderPartConfig {

  PaintConfigElement getPaintElement();

  boolean setPaintElement(PaintConfigElement newPaintElement);

  @Nullable
  PaintAdaption getPaintAdaption();

  boolean setPaintAdaption(PaintAdaption newPaintAdaption);
}
