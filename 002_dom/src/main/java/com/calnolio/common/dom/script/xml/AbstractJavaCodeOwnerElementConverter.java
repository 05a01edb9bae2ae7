/*
 * Converts Java-code-owning script elements (providers, transformers, tasks, classes) between
 * format versions. Attributes are copied unchanged in both directions. The whole subtree is
 * rebuilt, and each ImportParts child has every import name passed through a subclass hook that
 * may return several names. When that hook changes any import part, an element that already
 * carries compilationState gets it set to DEPRECATED. The importPartsChanged flag carries that
 * outcome from convertImportParts back to convertElement.
 */
package com.calnolio.common.dom.script.xml;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.java.JavaCode;

import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public abstract class AbstractJavaCodeOwnerElementConverter extends AbstractScriptXMLElementConverter {

    // set while converting import parts if any part was changed by the update
    private boolean importPartsChanged = false;

    /**
     * Lets one conversion routine serve both directions by taking either the next-version or the
     * previous-version import hook.
     */
    @FunctionalInterface
    private interface ImportPartUpdater {
        List<String> updateImportPart(String importPart);
    }

    protected AbstractJavaCodeOwnerElementConverter() {
        super("com.calnolio.common.dom.script.elements.providers.JavaCodeDataProviderElement",
                "com.calnolio.common.dom.script.elements.providers.JavaCodeProviderElement",
                "com.calnolio.common.dom.script.elements.transformers.JavaCodeDataTransformerElement",
                "com.calnolio.common.dom.script.elements.transformers.JavaCodeTransformerElement",
                "com.calnolio.common.dom.script.elements.tasks.JavaCodeTaskElement",
                "com.calnolio.common.dom.script.elements.classes.ClassElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement oldNode, LNElement newNode,
            ScriptXMLTransformerContext context) {
        copyAttributes(oldNode, newNode);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement newNode,
            LNElement oldNode, ScriptXMLTransformerContext transformerContext) {
        copyAttributes(newNode, oldNode);
    }

    /**
     * @param importPart An import String as specified by Java
     * @return a list of one (or more) import parts that form this import String
     */
    protected abstract List<String> convertImportPartToNextVersion(String importPart);

    /**
     * Same contract as the next-version hook, applied when writing an older format.
     */
    protected abstract List<String> convertImportPartToPreviousVersion(String importPart);

    @Override
    protected LNElement convertContentToNextVersion(LNElement oldNode, ScriptXMLTransformerContext context) {
        return convertElement(oldNode, this::convertImportPartToNextVersion);
    }

    @Override
    protected LNElement convertContentToPreviousVersion(XMLElementConverterContext context, LNElement newNode,
            ScriptXMLTransformerContext transformerContext) {
        return convertElement(newNode, this::convertImportPartToPreviousVersion);
    }

    /**
     * Rebuilds the element tree recursively with the same names and attributes. Only children
     * named ImportParts get their import names rewritten, and every other child is converted by
     * the same method, so nested elements are handled at any depth.
     */
    private LNElement convertElement(LNElement oldNode, ImportPartUpdater importPartUpdater) {
        LNElement newNode = new LNElement(oldNode.getName());
        copyAttributes(oldNode, newNode);
        for (LNElement child : oldNode.<LNElement> getChildren()) {
            if (child.getName().equals("ImportParts")) {
                newNode.addChild(convertImportParts(child, importPartUpdater));
                try {
                    // The flag was just set by convertImportParts for this ImportParts child
                    // alone. The compilationState attribute is only replaced when the original
                    // element already had it, and is never added.
                    if (importPartsChanged) {
                        if (XMLUtil.containsAttribute(oldNode, "compilationState")) {
                            newNode.setAttribute("compilationState",
                                    XMLUtil.toString(JavaCode.CompilationState.DEPRECATED.name()));
                        }
                    }
                } finally {
                    // The reset sits in finally so a leftover true value cannot mark a later
                    // element deprecated, even if updating the attribute throws.
                    importPartsChanged = false;
                }
            } else {
                // The same updater is passed down, so deeper ImportParts are converted in the same
                // direction.
                newNode.addChild(convertElement(child, importPartUpdater));
            }
        }
        return newNode;
    }

    /**
     * Each import child can expand into several children with the same tag. Each expanded child
     * gets the original editability and a new name.
     */
    private LNElement convertImportParts(LNElement oldNode, ImportPartUpdater importPartUpdater) {
        LNElement newNode = new LNElement(oldNode.getName());
        copyAttributes(oldNode, newNode);
        for (LNElement child : oldNode.<LNElement> getChildren()) {
            String importPart = XMLUtil.getString(child, "name");
            List<String> converted = importPartUpdater.updateImportPart(importPart);
            for (String newImportPart : converted) {
                LNElement converterImportPart = new LNElement(child.getName());
                // duplicate editability attribute
                converterImportPart.setAttribute("editability", child.getAttribute("editability"));
                // Every output child gets a fresh name attribute, while its tag name is copied
                // from the original child.
                converterImportPart.setAttribute("name", XMLUtil.toString(newImportPart));
                newNode.addChild(converterImportPart);
            }
            // The flag accumulates with |= over all children. For example, "a.*" returning ["a.B",
            // "a.C"] has size 2 and counts as changed. Returning ["a.*"] unchanged does not. An
            // empty list writes no child and counts as changed, and the || short-circuit skips
            // get(0) so no exception occurs.
            importPartsChanged |= converted.size() != 1 || converted.get(0).equals(importPart) == false;
        }
        return newNode;
    }

}
