/*
 * Lazily indexes a taxonomy's DOMNode tree so converters can look up the dimension UUIDs of each
 * cube, the cube that holds each concept or concept folder, and the element IDs of the currency
 * and partner dimension nodes. createEmptyCache stores one instance in the transformer context
 * under CUBES_FIELDS_DIMENSIONS without reading anything. The first getter call runs fillCache,
 * which walks the tree, hands cube nodes to fillCube and reads the two dimension nodes. Nodes of
 * any other class are searched recursively, but fillCache does not descend below cube or dimension
 * nodes.
 */
package com.calnolio.common.dom.taxonomy.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CubesFieldsDimensionsCache extends AbstractLegacyCache
{
    
    
    public static final String CUBES_FIELDS_DIMENSIONS = "cubesFieldsDimensions";
    
    
    private static final String CONCEPT_ELEMENT_CLASS = "com.calnolio.common.dom.taxonomy.elements.ConceptElement";
    private static final String CONCEPT_FOLDER_ELEMENT_CLASS = "com.calnolio.common.dom.taxonomy.elements.ConceptFolderElement";
    private static final String CUBE_ELEMENT_CLASS = "com.calnolio.common.dom.taxonomy.elements.CubeElement";
    private static final String CURRENCY_DIMENSION_NODE_CLASS = "com.calnolio.common.dom.taxonomy.elements.CurrencyDimensionNode";
    private static final String PARTNER_DIMENSION_NODE_CLASS = "com.calnolio.common.dom.taxonomy.elements.PartnerDimensionNode";
    
    /**
     * Keyed by cube elementID; each value lists the "uuid" attributes of that cube's direct
     * dimensionElement children in document order.
     */
    private final Map<String, List<String>> dimensionUUIDsByElementID = new HashMap<>();
    /**
     * Maps the elementID of each concept or concept folder nested anywhere below a cube to that
     * cube's elementID.
     */
    private final Map<String, String> cubeUUIDsByElementID = new HashMap<>();
    //elementID of partner dimension
    private String partnerDimensionUUID;
    private String currencyDimensionUUID;
    
    
    public static void createEmptyCache(final LNElement dimensionNode, final TaxonomyXMLTransformerContext context)
    {
        // Only the first call per context creates the cache; later calls keep the existing one
        // even if they pass a different node.
        if (context.<CubesFieldsDimensionsCache>getProperty(CUBES_FIELDS_DIMENSIONS) == null) {
            context.setProperty(CUBES_FIELDS_DIMENSIONS, new CubesFieldsDimensionsCache(dimensionNode));
        }
    }
    
    
    private CubesFieldsDimensionsCache(final LNElement initElement)
    {
        super(initElement);
    }
    
    
    public List<String> getDimensionUUIDsFor(String cubeElementID)
    {
        checkInitialization();
        // Returns null for a cube ID that was not found in the tree.
        return dimensionUUIDsByElementID.get(cubeElementID);
    }
    
    
    @Nullable
    public String getCubeUUIDFor(String fieldElementID)
    {
        checkInitialization();
        return cubeUUIDsByElementID.get(fieldElementID);
    }
    
    
    @NotNull
    public String getCurrencyDimensionUUID()
    {
        checkInitialization();
        return currencyDimensionUUID;
    }
    
    
    @NotNull
    public String getPartnerDimensionUUID()
    {
        checkInitialization();
        return partnerDimensionUUID;
    }
    
    
    @Override
    protected void fillCache(final LNElement initializationElement)
    {
        for (LNElement element : initializationElement.getChildren("DOMNode")) {
            String classname = element.getAttributes().get("classname");
            
            if (classname.equals(CUBE_ELEMENT_CLASS)) {
                fillCube(element);
            } else if (classname.equals(CURRENCY_DIMENSION_NODE_CLASS)) {
                readCurrencyDimension(element);
            } else if (classname.equals(PARTNER_DIMENSION_NODE_CLASS)) {
                readPartnerDimension(element);
            } else {
                //if cube element has not been reached yet, go deeper
                fillCache(element);
            }
        }
    }
    
    
    private void fillCube(final LNElement cubeElement)
    {
        String cubeUUID = cubeElement.getAttributes().get("elementID");
        List<String> cubeDimensions = dimensionUUIDsByElementID.get(cubeUUID);
        //skip cubes that have already been cached
        if (cubeDimensions == null) {
            cubeDimensions = new ArrayList<>();
            for (LNElement dimension : cubeElement.getChildren("dimensionElement")) {
                cubeDimensions.add(dimension.getAttribute("uuid"));
            }
            dimensionUUIDsByElementID.put(cubeUUID, cubeDimensions);
            mapElementsToCube(cubeElement, cubeUUID);
        }
    }
    
    
    private void mapElementsToCube(final LNElement element, final String cubeUUID)
    {
        for (LNElement e : element.getChildren("DOMNode")) {
            String classname = e.getAttributes().get("classname");
            if (classname.equals(CONCEPT_ELEMENT_CLASS) || classname.equals(CONCEPT_FOLDER_ELEMENT_CLASS)) {
                cubeUUIDsByElementID.put(e.getAttribute("elementID"), cubeUUID);
            }
            // Recursion continues below every child, concepts included, so concepts inside folders
            // or nested concepts are mapped to the same cube.
            mapElementsToCube(e, cubeUUID);
        }
    }
    
    
    private void readCurrencyDimension(final LNElement dimension)
    {
        // If several currency dimension nodes occur, the last one visited wins; the same holds for
        // the partner dimension below.
        currencyDimensionUUID = dimension.getAttribute("elementID");
    }
    
    
    private void readPartnerDimension(final LNElement dimension)
    {
        partnerDimensionUUID = dimension.getAttribute("elementID");
    }
    
    
}
