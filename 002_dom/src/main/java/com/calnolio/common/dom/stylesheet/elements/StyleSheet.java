/*
 * Root node of a style sheet document, holding folders for style classes, styles and resources
 * plus a description node. A new sheet creates these four children itself, while a sheet read from
 * XML gets its children through the import constructor. The three folder getters find children by
 * class. A lazily built style cache serves lookups until invalidateStyleCache drops it, and the
 * next getStyleCache call then rebuilds it.
 */
package com.calnolio.common.dom.stylesheet.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DefaultDOMRootEditController;
import com.calnolio.common.dom.base.style.DOMStyleCache;
import com.calnolio.common.dom.base.style.DefaultDOMStyleCache;
import com.calnolio.common.dom.base.style.StyleableDOMRootNode;
import com.calnolio.common.dom.stylesheet.elements.resources.ResourceFolderRootElement;
import com.calnolio.common.dom.stylesheet.elements.styleclass.StyleClassFolderRootElement;
import com.calnolio.common.dom.stylesheet.elements.styles.StyleFolderRootElement;
import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class StyleSheet extends AbstractDOMRootNode implements StyleableDOMRootNode {
  private DOMEditController editController;
  /** This one is transient, meaning we don't export or import this field. */
  private transient DOMStyleCache styleCache;

  public StyleSheet() {
    addDefaultChildren();
  }

  /**
   * Unlike the no-argument constructor, this one adds no default children and leaves the node's
   * content to the superclass import.
   */
  public StyleSheet(DOMImportExportHandler importExportHandler, LNElement element) {
    super(importExportHandler, element);
  }

  @Override
  public DOMEditController getEditController() {
    // The edit controller is created on first use and then reused.
    if (editController == null) {
      editController = new DefaultDOMRootEditController(this);
    }
    return editController;
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return (Data) UIText.DE("Stilvorlage");
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.FOLDER_BLUE_16;
  }

  @Override
  protected void doKill(DOMExecutionContext context) {
  }

  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V2013_2;
  }

  @Override
  public Object getDataItem(DOMUIContext uiContext, int column) {
    return this;
  }

  @Override
  public AbstractDOMNode getStyleFolderRootElement() {
    return getChildByClassType(StyleFolderRootElement.class);
  }

  @Override
  public AbstractDOMNode getStyleClassFolderRootElement() {
    return getChildByClassType(StyleClassFolderRootElement.class);
  }

  @Override
  public AbstractDOMNode getResourceFolderRootElement() {
    return getChildByClassType(ResourceFolderRootElement.class);
  }

  @Override
  public DOMStyleCache getStyleCache(UIContext uiContext) {
    // The cache is built with the UI context of the first call after creation or invalidation.
    // Later calls return that cache even when passed a different context.
    if (styleCache == null) {
      styleCache = new DefaultDOMStyleCache(uiContext, this);
    }
    return styleCache;
  }

  @Override
  public void invalidateStyleCache() {
    // Dropping the reference is enough: the next getStyleCache call builds a new cache from the
    // current tree.
    styleCache = null;
  }

  /**
   * Adds the style class, style and resource folders and then the description node, in that order.
   */
  private void addDefaultChildren() {
    addChild(null, new StyleClassFolderRootElement());
    addChild(null, new StyleFolderRootElement());
    addChild(null, new ResourceFolderRootElement());
    addChild(null, new DOMDescriptionRootNode());
  }

}
