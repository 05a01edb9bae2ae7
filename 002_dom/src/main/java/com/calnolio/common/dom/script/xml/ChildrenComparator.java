package com.calnolio.common.dom.script.xml;

import java.util.Comparator;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Orders elements by the position of the simple name of their classname attribute in the given list.
 */
public class ChildrenComparator implements Comparator<LNElement> {

    private final List<String> order;

    /**
     * Stores the list without copying, so later changes to it change the ordering.
     */
    public ChildrenComparator(List<String> scriptRootFolderElementOrder) {
        order = scriptRootFolderElementOrder;
    }

    @Override
    public int compare(LNElement a, LNElement b) {
        String aClassName = XMLUtil.getString(a, "classname");
        String bClassName = XMLUtil.getString(b, "classname");
        // Names missing from the order list give index -1 and sort before all listed ones; a
        // missing classname attribute throws.
        int indexOfA = order.indexOf(aClassName.substring(aClassName.lastIndexOf('.') + 1));
        int indexOfB = order.indexOf(bClassName.substring(bClassName.lastIndexOf('.') + 1));
        // Subtraction is safe here since indexes are at least -1 and below the list size.
        return indexOfA - indexOfB;
    }
}
