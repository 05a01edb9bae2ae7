package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderPartAdaption;

import java.util.Set;

import ln.xml.LNElement;

/**
 * This is the shared contract for the edge and corner settings of a border.
 */
public interface BorderPartConfig {
  /**
   * An implementation rejects a config of a different concrete type with an
   * IllegalArgumentException.
   */
  void copyValues(BorderPartConfig newConfigValue);

  /**
   * The adaption records only the values in which newComponent differs from this config.
   */
  BorderPartAdaption createAdaption(BorderPartConfig newComponent);

  LNElement fillXMLElement(String elementTag);

  /**
   * Registers the node as a {@link com.calnolio.common.dom.base.node.DOMNodeListener}
   *
   * @param properties node's properties
   */
  void register(Set<DOMNodeListener.Subject> properties);

  /**
   * Removes the node from a {@link com.calnolio.common.dom.base.node.DOMNodeListener}
   *
   * @param node that get killed
   */
  void nodeKilled(AbstractDOMNode node);
}
