/*
 * Fills in a missing id and a zero iconId on rule folder elements after copying all their
 * attributes; the id is built from the folder's label in the selected language.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1911;

import com.calnolio.common.dom.base.node.DOMIdManager;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Adds missing ids and iconIds of RuleFolderElements
 */
public class RuleFolderElementConverter extends AbstractTaxonomyXMLElementConverter {

    /**
     * Creates a new {@link RuleFolderElementConverter}
     */
    RuleFolderElementConverter() {
        super("com.calnolio.common.dom.taxonomy.elements.RuleFolderElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement inputElem, LNElement outputElem, TaxonomyXMLTransformerContext context) {
        copyAttributes(inputElem, outputElem);

        if (XMLUtil.getString(inputElem,"id").isEmpty()) {
            // Stays empty when no label entry matches the selected language; if several match, the
            // last one wins.
            String ruleFolderElementId = "";
            LNElement attributesXml = inputElem.getChild("Attributes");
            assert attributesXml != null;
            List<LNElement> idXmlList = (List<LNElement>) (List) attributesXml.getChildren("ID");
            for (LNElement idXml : idXmlList) {
                // Only the ID child whose id is label is searched, under the Attributes child,
                // which must exist.
                if (XMLUtil.getString(idXml,"id").equals("label")){
                    List<LNElement> entryXmlList = (List<LNElement>) (List) idXml.getChildren("Entry");
                    for (LNElement entryXml : entryXmlList) {
                        String languageKey = XMLUtil.getString(entryXml, "languageKey");
                        if (languageKey.equals(context.getSelectedLanguage())) {
                            ruleFolderElementId = XMLUtil.getString(entryXml, "value");
                        }
                    }
                }
            }
            // The label goes to DOMIdManager.getEnhancedIdentifier with a character class of _, |,
            // -, ., +, ( and ) as the second argument.
            String idAttrValue = DOMIdManager.getEnhancedIdentifier(ruleFolderElementId , "[_|\\-|\\.|\\+|\\(|\\)]");
            outputElem.setAttribute("id",XMLUtil.toString(idAttrValue));
        }
        // An iconId of 0 is replaced with the FOLDER_16 symbol's icon id.
        if (XMLUtil.getInteger(inputElem, "iconId") == 0) {
            outputElem.setAttribute("iconId", XMLUtil.toString(Symbol.FOLDER_16.getIconID()));
        }
    }
}
