/*
 * Default converter for elements that have no dedicated converter, and the base class that the
 * dedicated converters shown extend. Going forward, it swaps the lisa script package prefix for
 * the dom one, copies the ID, builds the German label, unpacks the description and copies every
 * other attribute. Going backward, it mirrors each of those steps. JavaCode content uses its own
 * handler, and every other content child is deep-copied.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_8_1.contenthandler.JavaCodeContentHandler;

import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

class DefaultVersionElementConverter extends AbstractVersionElementConverter {
    private static final String lisaScriptPrefix = "com.calnolio.lisa.script.";
    private static final String domScriptPrefix = "com.calnolio.dom.script.";
    /**
     * Shared fallback handler for content names that have no registered handler.
     */
    private final ContentHandler deepCopyContentHandler = new DeepCopyContentHandler();

    DefaultVersionElementConverter() {
        super();
        registerContentHandler("JavaCode", new JavaCodeContentHandler());
    }

    public Iterable<String> getHandledClassNames() {
        // Used only as the transformer's default converter and never looked up by class name.
        throw new UnsupportedOperationException("do not use in converterMap");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement,
        ScriptXMLTransformerContext context) {
        // For example, "com.calnolio.lisa.script.elements.X" becomes
        // "com.calnolio.dom.script.elements.X"; names without that prefix are kept as they are.
        liftClassName(newElement, replaceClassNamePrefix(XMLUtil.getString(oldElement, "javaClassName"), lisaScriptPrefix, domScriptPrefix));
        copyElementID(oldElement, newElement);
        setAttributesElement(oldElement, newElement);
        unpackDescription(oldElement, newElement, context.getAdditionalDataMap());
        // name and elementID are skipped because the ID and label steps above already produce
        // them.
        copyAttributesExceptNameAndID(oldElement, newElement);
        // Runs last so it can correct the debugRowCount that was just copied.
        handleDebugRowCountAttribute(oldElement, newElement);
    }

    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext context, LNElement newElement,
        LNElement oldElement, ScriptXMLTransformerContext scriptContext) {
        lowerClassName(oldElement, replaceClassNamePrefix(XMLUtil.getString(newElement, "classname"), domScriptPrefix, lisaScriptPrefix));
        copyElementID(newElement, oldElement);
        // Going backward, the name comes from the Attributes label for the context's selected
        // label and language.
        setNameAttribute(context, newElement, oldElement);
        packDescription(newElement, scriptContext.getAdditionalDataMap());
        copyAttributesExceptNameAndID(newElement, oldElement);
        handleDebugRowCountAttribute(newElement, oldElement);
    }

    @Override
    protected ContentHandler getContentHandler(String contentName) {
        ContentHandler contentHandler = super.getContentHandler(contentName);
        if (contentHandler == null) {
            contentHandler = deepCopyContentHandler;
        }
        return contentHandler;
    }

    /**
     * The parameters are the source and the target in either direction. Nothing happens if the
     * source has no debugRowCount. If the source states isDebugEnabled, a false value zeroes the
     * copied count. Otherwise the flag is derived from the count: for example, 100 gives "true"
     * and 0 gives "false".
     */
    protected final void handleDebugRowCountAttribute(LNElement lisa, LNElement dom) {
        if (!XMLUtil.containsAttribute(lisa, "debugRowCount")) {
            return;
        }
        if (XMLUtil.containsAttribute(lisa, "isDebugEnabled")) {
            boolean enabled = XMLUtil.getBoolean(lisa, "isDebugEnabled", false);
            if (!enabled) {
                dom.setAttribute("debugRowCount", XMLUtil.toString(0));
            }
            return;
        }
        int rowCount = XMLUtil.getInteger(lisa, "debugRowCount");
        dom.setAttribute("isDebugEnabled", String.valueOf(rowCount > 0));
    }

    private String replaceClassNamePrefix(String className, String oldPrefix, String newPrefix) {
        if (className.startsWith(oldPrefix)) {
            return newPrefix + className.substring(oldPrefix.length());
        }
        return className;
    }

    private void copyAttributesExceptNameAndID(LNElement oldElement, LNElement newElement) {
        // The attribute map is cast to String entries, and each value is copied as it is.
        for (Map.Entry<String, String> entry: (Set<Map.Entry<String, String>>) oldElement.getAttributes().entrySet()) {
            String key = entry.getKey();
            if (key.equals("name")) {
                continue;
            }
            if (key.equals("elementID")) {
                continue;
            }
            newElement.setAttribute(key, entry.getValue());
        }
    }
}
