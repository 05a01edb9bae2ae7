/*
 * Lazily collects, for the context key CURRENCIES, the element IDs of currency dimension element
 * nodes and the group currency UUID of the currency dimension node. fillCache looks only at
 * top-level DOMNode children, descending into dimension root elements; below a currency dimension
 * node, collectCurrencies searches through every node that is not itself a currency element.
 */
package com.calnolio.common.dom.taxonomy.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

public class CurrencyCache extends AbstractLegacyCache
{
    
    
    public static final String CURRENCIES = "currencies";
    
    private static final String DIMENSION_ROOT_CLASS = "com.calnolio.common.dom.taxonomy.elements.DimensionRootElement";
    private static final String CURRENCY_DIMENSION_NODE_CLASS = "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode";
    private static final String CURRENCY_DIMENSION_ELEMENT_NODE_CLASS = "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionElementNode";
    
    private final List<String> currencyUUIDs = new ArrayList<>();
    @Nullable
    private String groupCurrencyUUID;
    
    
    public static void createEmptyCache(final LNElement initElement, final TaxonomyXMLTransformerContext transformerContext)
    {
        // Only the first call per transformer context registers a cache; later calls leave it
        // untouched.
        if (transformerContext.<CurrencyCache>getProperty(CURRENCIES) == null) {
            transformerContext.setProperty(CURRENCIES, new CurrencyCache(initElement));
        }
    }
    
    
    private CurrencyCache(final LNElement initElement)
    {
        super(initElement);
    }
    
    
    List<String> getCurrencyUUIDs()
    {
        checkInitialization();
        // Callers get a read-only view of the cache's own list rather than a separate list.
        return Collections.unmodifiableList(currencyUUIDs);
    }
    
    
    @Nullable
    public String getGroupCurrencyUUID()
    {
        checkInitialization();
        return groupCurrencyUUID;
    }
    
    
    @Override
    protected void fillCache(final LNElement initializationElement)
    {
        for (LNElement element : initializationElement.getChildren("DOMNode")) {
            String classname = element.getAttributes().get("classname");
            
            if (classname.equals(DIMENSION_ROOT_CLASS)) {
                fillCache(element); //go down the tree to dimension node
            } else if (classname.equals(CURRENCY_DIMENSION_NODE_CLASS)) {
                // With more than one currency dimension node, the last group currency wins while
                // currency IDs from all of them accumulate in one list.
                groupCurrencyUUID = element.getAttribute("groupCurrencyUUID");
                collectCurrencies(element);
            }
        }
    }
    
    
    private void collectCurrencies(final LNElement element)
    {
        for (LNElement child : element.getChildren("DOMNode")) {
            String classname = child.getAttributes().get("classname");
            if (classname.equals(CURRENCY_DIMENSION_ELEMENT_NODE_CLASS)) {
                // A currency element's own children are not searched further.
                currencyUUIDs.add(child.getAttributes().get("elementID"));
            } else {
                collectCurrencies(child); //search nested nodes for currency elements
            }
        }
    }
    
}
