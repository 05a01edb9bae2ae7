package com.calnolio.common.dom.script.xml;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DOMXMLUtil {

    /**
     * @return the topmost ancestor of the given element (the element itself if it has no parent)
     */
    public static LNElement getRootElement(LNElement node) {
        // walk up until the next parent is null
        for (; node.getParent() != null; node = node.getParent()) {
            ;
        }
        return node;
    }

    /**
     * @return the child element with tag name DOMNode and the classname <tt>classnameAttributeValue</tt> of the root
     *         element, or null if there is none
     */
    public static LNElement getScriptRootFolderElement(LNElement node, String classnameAttributeValue) {
        // Searches only direct DOMNode children of the topmost ancestor, not deeper levels.
        for (LNElement child : getRootElement(node).<LNElement> getChildren("DOMNode")) {
            String classnameAttributeValueFromChild = XMLUtil.getString(child, "classname");
            // The argument must be non-null; a child without classname simply does not match.
            if (classnameAttributeValue.equals(classnameAttributeValueFromChild)) {
                return child;
            }
        }
        return null;
    }

}
