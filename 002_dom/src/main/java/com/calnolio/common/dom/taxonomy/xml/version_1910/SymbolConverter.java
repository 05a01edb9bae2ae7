/*
 * Gives eight taxonomy element types a default iconId during conversion. The constructor registers
 * their class names with the base converter and maps each to a Symbol icon id. Attribute
 * conversion copies all attributes and then, unless the element marks its icon as individually
 * set, writes the mapped id for the element's classname.
 */
package com.calnolio.common.dom.taxonomy.xml.version_1910;

import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Adds missing iconId attribute with value from {@link Symbol} to several element types
 */
public class SymbolConverter extends AbstractTaxonomyXMLElementConverter {

    /**
     * Icon id per supported element classname; filled once in the constructor and only read
     * afterwards.
     */
    private final Map<String,Integer> iconIdsByClassName = new HashMap<>();

    private final static String dimensionElementElementClass = "com.calnolio.common.dom.taxonomy.elements.DimensionElementElement";
    private final static String currencyDimensionElementNodeClass = "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode";
    private final static String formulaDimensionElementElementClass = "com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement";
    private final static String choiceElementClass = "com.calnolio.common.dom.taxonomy.elements.ChoiceElement";
    private final static String dimensionElementClass = "com.calnolio.common.dom.taxonomy.elements.DimensionElement";
    private final static String enumElementClass = "com.calnolio.common.dom.taxonomy.elements.EnumElement";
    private final static String currencyDimensionNodeClass = "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode";
    private final static String partnerDimensionNodeClass = "com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode";


    /**
     * Creates a new {@link SymbolConverter}
     */
    SymbolConverter() {
        // Every class name passed here also gets a map entry below, so adding a supported type
        // needs both.
        super(dimensionElementElementClass, currencyDimensionElementNodeClass,
                formulaDimensionElementElementClass, choiceElementClass, dimensionElementClass,
                enumElementClass, currencyDimensionNodeClass, partnerDimensionNodeClass);

        iconIdsByClassName.put(dimensionElementElementClass, Symbol.BII_CUBES.getIconID());
        iconIdsByClassName.put(currencyDimensionElementNodeClass, Symbol.CURRENCY_16.getIconID());
        iconIdsByClassName.put(formulaDimensionElementElementClass, Symbol.FORMULA_16.getIconID());
        iconIdsByClassName.put(choiceElementClass, Symbol.SQUARE_GREEN_16.getIconID());
        // DimensionElement, CurrencyDimensionNode and PartnerDimensionNode share the BII_NODE
        // icon.
        iconIdsByClassName.put(dimensionElementClass, Symbol.BII_NODE.getIconID());
        iconIdsByClassName.put(enumElementClass, Symbol.TEXT_LIST_UNORDERED_16.getIconID());
        iconIdsByClassName.put(currencyDimensionNodeClass, Symbol.BII_NODE.getIconID());
        iconIdsByClassName.put(partnerDimensionNodeClass, Symbol.BII_NODE.getIconID());
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement inputElem, LNElement outputElem, TaxonomyXMLTransformerContext context) {
        copyAttributes(inputElem, outputElem);

        // An absent individualIconSet counts as false, so elements without it get the default
        // icon.
        if (!XMLUtil.getBoolean(inputElem,"individualIconSet", false)) {
            // The lookup uses the input element's classname attribute and unboxes the Integer for
            // XMLUtil.toString.
            outputElem.setAttribute("iconId", XMLUtil.toString(iconIdsByClassName.get(inputElem.getAttribute("classname")).intValue()));
        }
    }
}
