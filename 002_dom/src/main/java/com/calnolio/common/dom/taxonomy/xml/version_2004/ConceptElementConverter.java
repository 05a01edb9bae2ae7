package com.calnolio.common.dom.taxonomy.xml.version_2004;

import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converts {@code com.calnolio.common.dom.taxonomy.elements.ConceptElement}
 * <p>
 * For field type {@link FieldType#FORMULA} or {@link FieldType#REFERENCE} the field group
 * element reference is removed and {@link ConceptElement#isIndividualConfigurable()} is set to false
 *
 * @see FieldGroupCache
 */
public class ConceptElementConverter extends AbstractTaxonomyXMLElementConverter {

    ConceptElementConverter() {

        super("com.calnolio.common.dom.taxonomy.elements.ConceptElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement currentXML, LNElement nextVersionXML, TaxonomyXMLTransformerContext context) {

        copyAttributes(currentXML, nextVersionXML);

        // Throws if fieldType is missing or is not a FieldType constant, so every converted
        // ConceptElement needs a valid fieldType.
        final FieldType fieldType = FieldType.valueOf(currentXML.getAttribute("fieldType"));

        // Formula and reference fields lose their field group link and are marked not individually
        // configurable; other types keep copied values.
        if (fieldType == FieldType.FORMULA || fieldType == FieldType.REFERENCE) {
            nextVersionXML.removeAttribute("fieldGroupElement");
            nextVersionXML.setAttribute("isIndividualConfigurable", XMLUtil.toString(false));
        }

    }
}
