/*
 * Reads a version 9.0 taxonomy XML document and registers the element converters that lift its
 * elements to the next format. The constructor installs this package's default converter, then
 * converters for dimensions, cubes, concepts and rules. It also adds a root-folder renaming
 * converter. That converter replaces the description root folder's braced name
 * "{Anwenderdokumentation}" with a braced name built from the de_DE text of a German UIName.
 * readFromStream parses the whole root element and stores two values in the returned result: the
 * selected language and the partner dimension UUID.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_0;

import com.calnolio.common.dom.base.DOMInstanceDocumentImportContext;
import com.calnolio.common.dom.base.io.DOMInputStream;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.RootFolderRenamingConverter;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLTransformer;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerResult;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.xml.LNElement;
import ln.xml.XMLReader;
import ln.xml.XMLUtil;

/**
 * The class <code>V9_0_TaxonomyXMLTransformer</code> transform the taxonomy xml (e.g. 9.0 version)
 * to the lately version of the xml.
 */
public class V9_0_TaxonomyXMLTransformer extends AbstractTaxonomyXMLTransformer {

  /**
   * Create a new <code>V9_0_TaxonomyXMLTransformer</code> object.
   * 
   * @param ic the import context
   */
  public V9_0_TaxonomyXMLTransformer(DOMInstanceDocumentImportContext ic) {
    // The default converter here comes from this package, not the 9.1 one. It is passed together
    // with the import context and the source version V9_0.
    super(new DefaultElementConverter(), ic, DOMVersion.V9_0);

    // Dimensions
    addConverter(new DimensionRootConverter());
    addConverter(new DimensionConverter());

    // Cubes
    addConverter(new CubeElementConverter());

    // Concepts
    addConverter(new ConceptElementConverter());
    addConverter(new ConceptPartConverter());
    addConverter(new ConceptRootConverter());
    
    // User documentation
    addConverter(new RootFolderRenamingConverter<>("com.calnolio.dom.base.node.DOMDescriptionRootNode",
        "{Anwenderdokumentation}", "{"
            + ((Name) UIName.DE("Dokumentation").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue()
            + "}"));

    // Rules
    addConverter(new RuleElementConverter());
  }


  @Override
  public TaxonomyXMLTransformerResult readFromStream(DOMInputStream input) throws IOException {
    XMLReader xmlReader = new XMLReader(input);
    // getCompleteNext reads the root element together with its children, so the lookups below can
    // reach into the tree.
    LNElement root = xmlReader.getCompleteNext();

    TaxonomyXMLTransformerResult result = new TaxonomyXMLTransformerResult(root);

    // selected language
    String selectedLanguage = XMLUtil.getString(root, "selectedLanguage");
    result.setSelectedLanguage(selectedLanguage);
    // partner dimension uuid
    LNElement taxonomy = (LNElement) root.getChildren("DOMNode").get(4);
    // The taxonomy node is picked by position: index 4 of the root's DOMNode children, the fifth
    // one. A document with fewer such children fails in List.get with an
    // IndexOutOfBoundsException. getStringOrNull lets the attribute be absent, in which case null
    // is stored.
    String partnerDimensionUUID = XMLUtil.getStringOrNull(taxonomy, "partnerDimensionUUID");
    result.setPartnerDimensionUUID(partnerDimensionUUID);
    return result;
  }
}
