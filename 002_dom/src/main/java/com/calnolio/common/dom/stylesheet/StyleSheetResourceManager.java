package com.calnolio.common.dom.stylesheet;

import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigContainer;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides access to font resources and stylesheets.
 */
public interface StyleSheetResourceManager {
  /**
   * Tells whether the given resource identifier refers to a font.
   */
  boolean isFontResource(long resourceOid);

  /**
   * returns all available true type fonts
   * @return list of FontResource containers
   */
  @NotNull
  List<FontConfigContainer> getTrueTypeFonts();

  /**
   * Returns null when no styleable root exists for the identifier.
   */
  @Nullable
  StyleableDOMRootNode getStyleableRootNode(long rootOid);

  @NotNull
  List<StyleableDOMRootNode> getExternalStyleSheetList(String statColor);
}
