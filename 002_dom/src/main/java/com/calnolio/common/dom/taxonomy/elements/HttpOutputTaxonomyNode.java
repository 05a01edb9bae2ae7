package com.calnolio.common.dom.taxonomy.elements;

import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Defines the interface for an node that should be able to output to the HTTP stream.
 *
 */
public interface HttpOutputTaxonomyNode {

    /**
     * This is the map key under which implementations put their data type name.
     */
    public static final String HTTP_OUTPUT_KEY_DATA_TYP = "DataType";

    /**
     * Gets the name of the tag with which this node is represented in the http structure output
     */
    public String getHttpStructureIOName();

    /**
     * Fills a Map with all attributes of this node in an HTTP output.
     * @param attributesMap
     */
    default public void fillHTTPOutputMap(Map<String, String> attributesMap) {
    }

    /**
     * Gives an iterator over all variable child node of this node
     * @return an iterator of HTTP output elements
     */
    @Nullable
    default public Iterator<Map<String, String>> getHttpOutputVariableIterator() {
        return null;
    }

    /**
     * Gives an iterator over all dimension child node of this node
     * @return an iterator of HTTP output elements
     */
    @Nullable
    default public Iterator<Map<String, String>> getHttpOutputDimensionIterator() {
        return null;
    }

    /**
     * Gives an iterator over all intercompany combination child nodes of this node
     * @return an iterator of HTTP output elements
     */
    default public Iterator<Map<String, String>> getHttpIcCombinationIterator() {
        return null;
    }

    /**
     * Gets an iterator that contains all drill down dimension restriction of a drill down which is referenced by this node.
     *
     * @return an iterator to iterate over all dimension codes in the restriction as Map
     */
    default public Iterator<Map<String, String>> getHttpDrillDownDimensionRestrictionIterator() {
        return null;
    }
}
