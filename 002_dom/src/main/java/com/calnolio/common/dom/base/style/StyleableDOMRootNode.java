/*
 * DOM root exposing folder roots for style classes, styles and resources, plus a style cache that
 * can be invalidated; the style panels offer style configuration only under such a root.
 */
package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.lisa.ui.UIContext;

public interface StyleableDOMRootNode extends DOMNode {

    AbstractDOMNode getStyleClassFolderRootElement();

    AbstractDOMNode getStyleFolderRootElement();

    AbstractDOMNode getResourceFolderRootElement();

    DOMStyleCache getStyleCache(UIContext ctx);

    void invalidateStyleCache();

}
