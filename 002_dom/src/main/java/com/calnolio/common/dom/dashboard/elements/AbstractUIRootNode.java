package com.calnolio.common.dom.dashboard.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.Variable;

import java.util.Iterator;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;

/**
 * This DOM node is the root of the dashboard UI hierarchy.
 * <p/>
 * {@link #getVariableIterator()} iterates over the variables and table values below the variable root folders of
 * this node.
 */
public abstract class AbstractUIRootNode extends AbstractDOMRootNode {

  private static final long serialVersionUID = 4928444283964361844L;

  public AbstractUIRootNode() {
  }

  public AbstractUIRootNode(DOMImportExportHandler handler, LNElement element) {
    super(handler, element);
  }

  public abstract AbstractDOMNode getRootElementUI();

  public abstract AbstractDOMNode getVariable(UUID elementID);

  /**
   * This method provides the <code>DOMNode</code>s which are marked as
   * variable roots.<br/>
   * By default this is just the UI root element. If an extension provides
   * multiple root folder nodes these additional folders can be attached here.
   *
   * @return The <code>DOMNode</code>s which take the role as the variable
   * root folder
   */
  public AbstractDOMNode[] getVariableRootFolderElements() {
    return new AbstractDOMNode[]{getRootElementUI()};
  }

  public final Iterator<ScriptElement> getVariableIterator() {
    // Declared final so subclasses extend the searched area through getVariableRootFolderElements
    // instead of replacing the iteration.
    IteratorUtil.MultipleIterator it = new IteratorUtil.MultipleIterator();

    // Each variable root folder contributes its whole subtree; with the default single root this
    // iterates only the UI root element's tree.
    for (AbstractDOMNode root : getVariableRootFolderElements()) {
      it.addIterator(root.getTreeIterator());
    }

    // Only Variable and TableValueElement nodes are yielded; returning null from filter drops
    // every other node, including other ScriptElements.
    return new IteratorUtil.TypeFilterIterator<ScriptElement, DOMNode>(it) {
      @Override
      public ScriptElement filter(DOMNode element) {
        if (!(element instanceof ScriptElement)) {
          return null;
        }
        if (element instanceof Variable || element instanceof TableValueElement) {
          return (ScriptElement) element;
        } else {
          return null;
        }
      }
    };

  }
}
