/*
 * Builds display titles for DOM nodes from their toString text, either as a path of ancestor names
 * or as a plain name under an optional prefix line.
 */
package com.calnolio.common.dom.base.node;

public class DOMNodeTitleFactory {
    public static final String DEFAULT_DIVISION_SIGN = " - ";

    public static String getDOMNodeTitleRecursive(String initialPrefix, final AbstractDOMNode node) {
        StringBuilder title = new StringBuilder();

        AbstractDOMNode currentNode = node;
        // Walks up from the parent and stops at a null parent or the first root folder node, which
        // is left out, so a chain Root > A > B gives "A - B".
        while ((currentNode = currentNode.getParent()) != null && !isRootFolderNode(currentNode)) {
            title.insert(0, DEFAULT_DIVISION_SIGN);
            title.insert(0, currentNode.toString());
        }
        title.append(node.toString());
        if (initialPrefix != null && !initialPrefix.isEmpty()) {
            title.insert(0, DEFAULT_DIVISION_SIGN);
            title.insert(0, initialPrefix);
        }

        return title.toString();
    }

    public static String getSimpleDOMNodeTitle(String initialPrefix, final AbstractDOMNode node) {
        StringBuilder title = new StringBuilder();
        if (initialPrefix != null && !initialPrefix.isEmpty()) {
            title.append(initialPrefix);
            title.append("\n");
        }
        title.append(node.toString());
        return title.toString();
    }

    private static boolean isRootFolderNode(AbstractDOMNode node) {
        return node instanceof AbstractDOMRootFolderNode;
    }

    // do not instantiate
    private DOMNodeTitleFactory() {
    }
}
