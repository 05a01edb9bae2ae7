/*
 * Reads a version 9.1 taxonomy document and registers the converters that lift its elements to the
 * next format. Besides the class renamings, the converters copy or adjust taxonomy, choice,
 * concept and table attributes. They also fill default dimension elements for plain, partner and
 * currency dimensions. readFromStream parses the full root element and returns a result built on
 * it that carries the selected language.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_1;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.version_9_1.DefaultElementConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerResult;

import java.io.IOException;

import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

/**
 * The class <code>V9_1_TaxonomyXMLTransformer</code> transform the taxonomy xml
 * to the lately version of the xml.
 * <p>
 * It renames
 * <ul>
 * <li>UIFolderElement to TaxonomyContainerFolderElement
 * <li>CubeFolderElement to TaxonomyContainerFolderElement
 * <li>LNPanelElement to TaxonomyContainerElement
 * </ul>
 * 
 * @see DefaultElementConverter
 */
public class V9_1_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

  /**
   * Create a new <code>V9_1_TaxonomyXMLTransformer</code> object.
   * 
   * @param ic the import context
   */
  public V9_1_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext ic) {
    // Uses the 9.1 DefaultElementConverter from the shared base xml package, together with the
    // import context and the source version V9_1.
    super(new DefaultElementConverter<>(), ic, DOMVersion.V9_1);

    // The two container folder converters map both UI and cube folders to the same
    // TaxonomyContainerFolderElement class.
    addConverter(new TaxonomyConverter());
    addConverter(new LNPanelElementConverter());
		addConverter(new CubeFolderElementConverter());
		addConverter(new UIFolderElementConverter());
    addConverter(new ChoiceElementConverter());
    addConverter(new ConceptElementConverter());
    addConverter(new TableElementConverter());
    // The same DimensionElementConverter class is registered twice with different node and child
    // class pairs: here for plain dimensions, next for partner dimensions.
    addConverter(
        new DimensionElementConverter("com.calnolio.dom.taxonomy.elements.DimensionElement",
            "com.calnolio.dom.taxonomy.elements.DimensionElementElement"));
    addConverter(
        new DimensionElementConverter("com.calnolio.dom.taxonomy.elements.PartnerDimensionNode",
            "com.calnolio.dom.taxonomy.elements.PartnerDimensionElementNode"));
    // Currency dimensions get the subclass, which also fills groupCurrencyUUID.
    addConverter(new CurrencyDimensionElementConverter());
  }

  @Override
  public TaxonomyXMLTransformerResult readFromStream(DOMInputStream input) throws IOException {
    XMLReader xmlReader = new XMLReader(input);
    LNElement root = xmlReader.getCompleteNext();

    TaxonomyXMLTransformerResult result = new TaxonomyXMLTransformerResult(root);

    // selected language
    String selectedLanguage = XMLUtil.getString(root, "selectedLanguage");
    // Only the selected language is copied from the root attributes into the result.
    result.setSelectedLanguage(selectedLanguage);
    return result;
  }
}
