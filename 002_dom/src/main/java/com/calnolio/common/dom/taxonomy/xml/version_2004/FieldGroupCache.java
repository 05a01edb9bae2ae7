/*
 * Gathers the field group elements of the taxonomy for the 2004 converters. fillCache scans the
 * DOMNode children of the root, descends into the field group root and into folders, and keeps
 * each FieldGroupElement node itself rather than its ID. createEmptyCache registers one instance
 * in the context under "fieldGroups". getFieldGroupElements calls checkInitialization before
 * returning a read-only view.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2004;

import com.calnolio.common.dom.taxonomy.xml.AbstractLegacyCache;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.xml.LNElement;

/**
 * Stores references to all field group elements from the field group tree
 */
public class FieldGroupCache extends AbstractLegacyCache {

    /**
     * key to be used for storage at {@link TaxonomyXMLTransformerContext}
     */
    static final String fieldGroupsKey = "fieldGroups";

    private static final String fieldGroupRootClassName = "com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement";
    private static final String fieldGroupFolderClassName = "com.calnolio.common.dom.taxonomy.elements.FieldGroupFolderElement";
    private static final String fieldGroupClassName = "com.calnolio.common.dom.taxonomy.elements.FieldGroupElement";

    private final List<LNElement> fieldGroupElements = new ArrayList<>();

    public static void createEmptyCache(LNElement taxonomyXMLRootElement, TaxonomyXMLTransformerContext context) {

        // An existing cache under the key is left in place, so repeated calls reuse the first
        // instance.
        if ((FieldGroupCache) context.getProperty(fieldGroupsKey) == null) {

            // store as property so that it can be used in all element converters
            context.setProperty(fieldGroupsKey, new FieldGroupCache(taxonomyXMLRootElement));
        }
    }

    private FieldGroupCache(LNElement taxonomyXMLRootElement) {

        super(taxonomyXMLRootElement);
    }

    List<LNElement> getFieldGroupElements() {

        checkInitialization();

        return Collections.unmodifiableList(fieldGroupElements);
    }

    @Override
    protected void fillCache(LNElement taxonomyXMLRootElement) {

        for (LNElement element : taxonomyXMLRootElement.getChildren("DOMNode")) {

            final String classname = element.getAttributes().get("classname");

            if (classname.equals(fieldGroupRootClassName)) {
                fillCache(element);
                // Scanning stops after the field group root, so its later siblings are skipped.
                // For top-level children A, root, B, only A is checked before the root's subtree,
                // and B is never examined.
                break;
            } else if (classname.equals(fieldGroupFolderClassName)) {
                fillCache(element);
            } else if (classname.equals(fieldGroupClassName)) {
                // Children of a field group element are not scanned.
                fieldGroupElements.add(element);
            }
        }
    }
}
