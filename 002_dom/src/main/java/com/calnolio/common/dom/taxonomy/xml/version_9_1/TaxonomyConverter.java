/*
 * Converts the taxonomy root node, copying its attributes unchanged. When the old node has a
 * workspaceMode attribute, the converted children are scanned in order. Finding a namespace root
 * element ends the scan and returns the result. Finding a documentation root node makes the method
 * serialise a new namespace root element, insert it, and move the documentation node after it.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.base.node.DOMDescriptionRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.taxonomy.elements.NamespaceRootElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.Iterator;
import java.util.Map.Entry;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The class <code>TaxonomyConverter</code> converts the taxonomy node to the next taxonomy
 * version.
 * 
 */
public class TaxonomyConverter extends AbstractTaxonomyXMLElementConverter {

  public TaxonomyConverter() {
    super(Taxonomy.class.getName());
  }

  @Override
  public LNElement convertElementToNextVersion(LNElement oldElement,
      TaxonomyXMLTransformerContext context, LNElement newElement) {
    LNElement convertToNextVersion = super.convertElementToNextVersion(oldElement, context,
        newElement);

    // Without workspaceMode the children are left untouched.
    if (oldElement.getAttributes().containsKey("workspaceMode")) {
      for (LNElement lnElement : DOMImportExportHandler.getChildren(convertToNextVersion)) {
        String classname = XMLUtil.getString(lnElement, "classname");
        // Because children are checked in order, a namespace root that comes before the
        // documentation root stops the scan before anything is added.
        if (classname.equals(NamespaceRootElement.class.getName())) {
          // namespace root node already present
          return convertToNextVersion;
        } else if (classname.equals(DOMDescriptionRootNode.class.getName())) {
          // add namespace root node to xml based on documentation root node
          NamespaceRootElement rootElement = new NamespaceRootElement();
          // A fresh NamespaceRootElement is turned into XML by a handler from
          // createHandlerForDOMExecution.
          LNElement childElement = DOMImportExportHandler.createHandlerForDOMExecution()
              .getXMLElement(rootElement);

          // move the documentation root node behind the new namespace root node
          convertToNextVersion.removeChild(lnElement);
          convertToNextVersion.addChild(childElement);
          convertToNextVersion.addChild(lnElement);
        }
      }
    }
    return convertToNextVersion;
  }

  @Override
  protected void convertAttributesToNextVersion(LNElement old, LNElement newE,
      TaxonomyXMLTransformerContext context) {
    // Every attribute of the taxonomy node is copied unchanged.
    for (Iterator<Entry<String, String>> it = old.getAttributes().entrySet().iterator(); it
        .hasNext();) {
      Entry<String, String> next = it.next();
      newE.setAttribute(next.getKey(), next.getValue());
    }
  }
}
