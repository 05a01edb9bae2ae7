/*
 * Carries shared state for one taxonomy transformation: the result being built, the partner
 * dimension UUID and selected language copied from it at construction, a set of elements queued
 * for removal, and a string-keyed property map where the legacy caches live. Converters queue
 * nodes with removeElement, and elementShouldBeRemoved deletes an entry as it answers, so each
 * queued element is reported once. Formula dimension element UUIDs are computed on first request
 * and then reused.
 */
package com.calnolio.common.dom.taxonomy.xml;

import com.calnolio.common.dom.base.xml.XMLTransformerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class TaxonomyXMLTransformerContext implements XMLTransformerContext
{
    
    private final TaxonomyXMLTransformerResult result;
    private final String partnerDimensionUUID;
    private final String selectedLanguage;
    private List<UUID> formulaDimensionElementUUIDs;
    private Set<LNElement> elementsToRemove = new HashSet<>();
    private final Map<String, Object> properties = new HashMap<>();
    
    
    public TaxonomyXMLTransformerContext(TaxonomyXMLTransformerResult result)
    {
        this.result = result;
        // Both values are read once here; later changes to the result are not reflected.
        partnerDimensionUUID = result.getPartnerDimensionUUID();
        selectedLanguage = result.getSelectedLanguage();
    }
    
    
    public void removeElement(final LNElement element)
    {
        elementsToRemove.add(element);
    }
    
    
    @Override
    public boolean elementShouldBeRemoved(final LNElement element)
    {
        // Set.remove returns true only when the element was queued, so a second query for the same
        // element returns false.
        return elementsToRemove.remove(element);
    }
    
    
    public String getPartnerDimensionUUID()
    {
        return partnerDimensionUUID;
    }
    
    
    public String getSelectedLanguage()
    {
        return selectedLanguage;
    }
    
    
    /**
     * Built once on the first call from the result element as it is then; only the first top-level
     * DimensionRootElement is searched, through all its DOMNode descendants, and later calls
     * return the same list.
     */
    public List<UUID> getFormulaDimensionElementElementUUIDs()
    {
        if (formulaDimensionElementUUIDs == null) {
            formulaDimensionElementUUIDs = new ArrayList<>();
            
            final LNElement resultElement = result.getResultElement();
            for (final LNElement domNode : resultElement.getChildren("DOMNode")) {
                final String classname = domNode.getAttribute("classname");
                if (classname.equals("com.calnolio.common.dom.taxonomy.elements.DimensionRootElement")) {
                    final Iterator<LNElement> it = IteratorUtil.getTreeIterator(new Tree<LNElement>() {
                        @Override
                        public LNElement getRoot()
                        {
                            return domNode;
                        }
                        
                        @Override
                        public Iterator<? extends LNElement> getChildren(final LNElement node)
                        {
                            return node.getChildren("DOMNode").iterator();
                        }
                    });
                    
                    while (it.hasNext()) {
                        LNElement treeNode = it.next();
                        final String treeNodeClassname = treeNode.getAttribute("classname");
                        if (treeNodeClassname.equals("com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement")) {
                            // A node without an elementID adds a null entry to the list.
                            formulaDimensionElementUUIDs.add(XMLUtil.getUUIDOrNull(treeNode, "elementID"));
                        }
                    }
                    break;
                }
            }
        }
        
        return formulaDimensionElementUUIDs;
    }
    
    
    public void setProperty(final String key, final Object value)
    {
        properties.put(key, value);
    }
    
    
    public <T> T getProperty(final String key)
    {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the caller uses
        // the value; an absent key returns null, which createEmptyCache uses to detect the first
        // call.
        return (T)properties.get(key);
    }
    
    
}
