/*
 * Keeps a numeric URI path segment for a resource definition. The number is kept unique among the
 * resource definitions under the root found by URIUtil.getIMDBSchemaElementAncestor. A new handler
 * takes the lowest positive number not in use. refreshSegment keeps the current number when it is
 * still free. The number is stored as an XML attribute and turned into a URIPathSegment with
 * HexEncodings.encodeCesar. When used segments are collected, each definition's segment is decoded
 * back with decodeCesar.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.repository.util.URIUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import ln.base_data.text.URIPathSegment;
import ln.base_encode.DecodingException;
import ln.base_encode.HexEncodings;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;

public class URIPathSegmentHandler {

    public static final String PROPERTY_URI_PATH = "propertyURIPath";

    public static final AbstractDOMEditController.EditControllerOperation<DOMResourceDefinition, String> PATH_EDIT_CONTROLLER_OPERATION =
                    new AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<DOMResourceDefinition, String>() {
                        @Override
                        protected String getValue(DOMUIContext uiContext, DOMResourceDefinition node) {
                            return node.getURIPath();
                        }
                    };

    private long segment;

    URIPathSegmentHandler(DOMNode node) {
        // A current value of -1 and no excluded node mean nothing is kept, so the result is the
        // lowest free number; the given node is used as the parent for the root lookup.
        segment = computeSegment(-1, null, node);
    }

    URIPathSegmentHandler(long segment) {
        this.segment = segment;
    }

    URIPathSegmentHandler(LNElement element) {
        LNElement uriPatSegWrapperElem = element.getChild("URIPathSegmentWrapper"); // old format
        LNElement uriPatSegElem = element.getChild("URIPathSegmentHandler"); // new format
        if (uriPatSegWrapperElem != null) {
            // The old format's segment string is parsed as a decimal long, and a non-numeric
            // string throws NumberFormatException.
            segment = Long.valueOf(((URIPathSegment) XMLUtil.decodeThrowIAE(URIPathSegment.TYPE, uriPatSegWrapperElem, "segment"))
                    .stringValue()); // fix for old serialization
        } else if (uriPatSegElem != null) {
            segment = XMLUtil.getLong(uriPatSegElem, "uriPathSegment");
        } else { // neither format present: use the start value
            // The start value is set without checking whether 1 is already in use.
            segment = 1;
        }
    }

    void refreshSegment(DOMResourceDefinition node) {
        // The node excludes itself, so its own segment does not count as used and can be kept.
        this.segment = computeSegment(this.segment, node,
                node.getParent());
    }

    void writeXml(LNElement xmlElement) {
        LNElement uriPathSegmentHandler = new LNElement("URIPathSegmentHandler");
        uriPathSegmentHandler
                .setAttribute("uriPathSegment", XMLUtil.toString(segment));
        xmlElement.addChild(uriPathSegmentHandler);
    }

    URIPathSegment getURIPathSegment() {
        return URIPathSegment.valueOf(HexEncodings
                .encodeCesar(segment));
    }

    private static long computeSegment(long currentSegment, DOMResourceDefinition node, DOMNode parent) {
        Set<Long> usedSegments = collectUsedSegments(node,
                URIUtil.getIMDBSchemaElementAncestor(parent));
        return chooseFreeSegment(currentSegment, usedSegments);
    }

    private static long chooseFreeSegment(long currentSegment, Set<Long> usedSegments) {
        // Only a positive segment that is not in use is kept; for example, current 3 with used {1,
        // 2} stays 3.
        if (currentSegment > 0L && !usedSegments.contains(currentSegment)) {
            return currentSegment;
        }
        long freeSegment = 1L;// start with segment 1
        // Counts up from 1; for example, used {1, 2, 4} gives 3. The set is finite, so the loop
        // ends.
        while (usedSegments.contains(freeSegment)) { // if current id was already used, find first free segment
            freeSegment++;
        }
        return freeSegment;
    }

    private static Set<Long> collectUsedSegments(DOMResourceDefinition exclude, ResourceDefinitionRoot root) {
        Set<Long> usedSegments = new HashSet<>();
        Iterator<ResourceDefinition> allResourceDefinitions = root.getAllResourceDefinitions();
        while (allResourceDefinitions.hasNext()) {
            ResourceDefinition resourceDefinition = allResourceDefinitions
                    .next();
            try {
                // The excluded node, dynamic definitions and the root itself add no segment.
                if (!resourceDefinition.equals(exclude) && !resourceDefinition.isDynamic() && !(resourceDefinition instanceof ResourceDefinitionRoot)) {
                    // A segment that fails to decode is caught below and skipped, so its number
                    // counts as free.
                    usedSegments.add(HexEncodings.decodeCesar(root
                            .getURIPathSegment(resourceDefinition)
                            .stringValue()));
                }
            } catch (DecodingException internalException) {
                // segments that cannot be decoded are ignored
            }
        }
        return usedSegments;
    }
}
