/*
 * Collects the currency facts that the 2004 converters need. fillCache walks the DOMNode children
 * of the taxonomy root and descends into dimension roots. At each currency dimension node it
 * records the group currency UUID and the elementIDs of all currency dimension element nodes below
 * it. createEmptyCache registers one instance in the transformer context under "currencies", and
 * the getters call checkInitialization before reading the fields that fillCache fills.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2004;

import com.calnolio.common.dom.taxonomy.xml.AbstractLegacyCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

/**
 * Stores references to all currency entries of and to the group currency from the currency dimension
 */
public class CurrencyCache extends AbstractLegacyCache {

    /**
     * key to be used for storage at {@link TaxonomyXMLTransformerContext}
     */
    static final String currenciesKey = "currencies";

    private static final String dimensionRootClassName = "com.calnolio.common.dom.taxonomy.elements.DimensionRootElement";
    private static final String currencyDimensionNodeClassName = "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode";
    private static final String currencyDimensionElementNodeClassName = "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode";

    private final List<String> currencyElementIds = new ArrayList<>();
    @Nullable
    private String groupCurrencyUUID;

    public static void createEmptyCache(LNElement taxonomyXMLRootElement, TaxonomyXMLTransformerContext context) {

        // A cache already registered under the key is kept, so repeated calls reuse the first
        // instance.
        if ((CurrencyCache) context.getProperty(currenciesKey) == null) {

            // store as property so that it can be used in all element converters
            context.setProperty(currenciesKey, new CurrencyCache(taxonomyXMLRootElement));
        }
    }

    private CurrencyCache(LNElement taxonomyXMLRootElement) {

        super(taxonomyXMLRootElement);
    }

    List<String> getCurrencyElementIds() {

        checkInitialization();

        return Collections.unmodifiableList(currencyElementIds);
    }

    String getGroupCurrencyUUID() {

        checkInitialization();

        return groupCurrencyUUID;
    }

    @Override
    protected void fillCache(LNElement taxonomyXMLRootElement) {

        for (LNElement element : taxonomyXMLRootElement.getChildren("DOMNode")) {

            final String classname = element.getAttributes().get("classname");

            if (classname.equals(dimensionRootClassName)) {
                fillCache(element);

            } else if (classname.equals(currencyDimensionNodeClassName)) {

                // If several currency dimension nodes are found, the last one's UUID is kept,
                // while element IDs from all of them accumulate, duplicates included.
                groupCurrencyUUID = element.getAttribute("groupCurrencyUUID");
                collectCurrencyElementIds(element);
            }
        }
    }

    private void collectCurrencyElementIds(LNElement parent) {

        for (LNElement e : parent.getChildren("DOMNode")) {
            final String cn = e.getAttributes().get("classname");
            // Nodes of any other class are searched through, so element nodes nested at any depth
            // are found. An element node's own children are not searched.
            if (cn.equals(currencyDimensionElementNodeClassName)) {
                currencyElementIds.add(e.getAttributes().get("elementID"));
            } else {
                collectCurrencyElementIds(e);
            }
        }
    }
}
