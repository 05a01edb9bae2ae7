/*
 * Style sheet resource manager with no stored resources: no fonts, no style sheets by OID, and as
 * external sheets only the default style sheet loaded from the classpath.
 */
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.stylesheet.StyleSheetResourceManager;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigContainer;
import com.calnolio.common.dom.stylesheet.xml.StyleSheetXMLStreamHandler;
import com.calnolio.lisa.license.legacy.LicenseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * An empty implementation of StyleSheetResourceManager that will be used if no concrete
 * implementation is available.
 */
public class EmptyStyleSheetResourceManager implements StyleSheetResourceManager {

  @Override
  public boolean isFontResource(long styleSheetOid) {
    return false;
  }

  @NotNull
  @Override
  public List<FontConfigContainer> getTrueTypeFonts() {
    return Collections.emptyList();
  }

  @Override
  public StyleableDOMRootNode getStyleableRootNode(long styleSheetOid) {
    // No style sheet is found for any OID.
    return null;
  }

  @NotNull
  @Override
  public List<StyleableDOMRootNode> getExternalStyleSheetList(String stilInfos) {
    // The argument is ignored; the default sheet is reloaded on every call, and a failed load
    // gives an empty list instead of a null entry.
    StyleableDOMRootNode defaultStyleSheet = loadDefaultStyleSheet();
    return defaultStyleSheet == null ? Collections.emptyList()
        : Collections.singletonList(defaultStyleSheet);
  }

  /**
   * Loads the default stylesheet from classpath.
   *
   * @return The default stylesheet or {@code null}, if it could not be loaded.
   */
  private StyleableDOMRootNode loadDefaultStyleSheet() {
    // getResourceAsStream gives null when the resource is missing, and that null is passed on to
    // the loader.
    InputStream in = getClass().getClassLoader()
        .getResourceAsStream("com/calnolio/lisa/default/CalnoLioStyle.lnstil");
    final DOMImportExportHandler loader = DOMImportExportHandler.createHandlerForDOMExecution();
    try {
      // The result must be a StyleableDOMRootNode; another node type fails with a
      // ClassCastException, which is not caught here.
      return (StyleableDOMRootNode) loader.load(in, new StyleSheetXMLStreamHandler(),
          "CalnoLioStyle.lnstil");
    } catch (IOException | LicenseException e) {
      // Load failures are logged and turned into null for the caller.
      Logger.fatal(e);
      return null;
    }
  }
}
