/*
 * Converts JavaCode-related script elements between versions. In both directions, attributes pass
 * through copyAttributes unchanged. Converting back, the content is rebuilt as a fresh tree: each
 * element named JavaCode is replaced by the handler's output, and every other element is recreated
 * with its name, its attributes and its children converted recursively.
 */
package com.calnolio.common.dom.script.xml.version_9_2;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_9_2.contenthandler.JavaCodeContentHandler;

import java.util.List;

import ln.xml.LNElement;

/**
 * Copies attributes unchanged and converts JavaCode content back to the previous version via the JavaCodeContentHandler.
 */
class JavaCodeElementConverter extends AbstractScriptXMLElementConverter {

    /**
     * Created once per converter and reused for every JavaCode element met during the recursion.
     */
    private final JavaCodeContentHandler javaCodeContentHandler;

    JavaCodeElementConverter() {
        this.javaCodeContentHandler = new JavaCodeContentHandler();
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement previousElement, LNElement elementToInitialize, ScriptXMLTransformerContext transformerContext) {
        copyAttributes(previousElement, elementToInitialize);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement element, LNElement elementToInitialize, ScriptXMLTransformerContext transformerContext) {
        copyAttributes(element, elementToInitialize);
    }

    @Override
    protected LNElement convertContentToPreviousVersion(XMLElementConverterContext context, LNElement element, ScriptXMLTransformerContext transformerContext) {
        LNElement elemToInitialize;
        if (element.getName().equals("JavaCode")) {
            // the <JavaCode> element is converted by the content handler
            elemToInitialize = javaCodeContentHandler.convertContentToPreviousVersion(element);
        }
        else {
            // here, we convert all other child elements (we need to process recursively)
            elemToInitialize = new LNElement(element.getName());
            copyAttributes(element, elemToInitialize);
            // Recursion reaches JavaCode elements at any depth. For <Block><JavaCode/></Block>, a
            // new Block is built and the handler's result for the JavaCode child is added to it.
            // The JavaCode subtree itself is not walked here.
            for (LNElement child: element.getChildren()) {
                elemToInitialize.addChild(convertContentToPreviousVersion(context, child, transformerContext));
            }
        }
        return elemToInitialize;
    }

}
