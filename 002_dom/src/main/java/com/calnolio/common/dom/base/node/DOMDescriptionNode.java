/*
 * Defines a chapter node in the documentation tree: a node with a fixed document icon, the blue
 * content row format and a chapter type name, and no state beyond what the superclass holds. Its
 * XML form adds no attributes of its own, and it reports V8_0 as its least available DOM version.
 */
package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.section.DescriptionNodeEditController;
import com.calnolio.common.dom.base.section.DescriptionNodeGUIController;
import com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class DOMDescriptionNode extends AbstractDOMNode  implements HttpOutputTaxonomyNode {

  private static final long serialVersionUID = -3468089177402695196L;
  /**
   * Used to create chapters from a new-node action; its label and icon match getTypeName and
   * getSymbol.
   */
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(DOMDescriptionNode.class, UIText.DE("Kapitel"), Symbol.DOCUMENT_16);

  /**
   * Each call builds a fresh controller, so separate calls never share one; getEditController
   * behaves the same way.
   */
  @Override
  public DOMGUIController getGUIController() {
    return new DescriptionNodeGUIController(this);
  }

  @Override
  public DOMEditController getEditController() {
    return new DescriptionNodeEditController(this);
  }

  public DOMDescriptionNode() {
    super();
  }

  public DOMDescriptionNode(DOMImportExportHandler domIOHandler, LNElement xmlElement) {
    super(domIOHandler, xmlElement);
  }

  @Override
  @NotNull
  public Data getTypeName() {
    return UIText.DE("Kapitel");
  }
  
  @Override
  @NotNull
  public Symbol getSymbol() {
    return Symbol.DOCUMENT_16;
  }

  @Override
  public int getRowFormatID() {
    return Resources.FORMAT_CONTENT_BLUE;
  }

  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V8_0;
  }

  /**
   * No extra attributes are written, so loading through the XML constructor needs nothing beyond
   * what the superclass reads.
   */
  @Override
  protected void doFillXMLElement(LNElement element) {
    // do nothing
  }

  @Override
  protected void doKill(DOMExecutionContext execContext) {
    // do nothing
  }

  /**
   * Name under which this node type appears in HTTP structure output.
   */
  @Override
  public String getHttpStructureIOName() {
    return "Description";
  }

}
