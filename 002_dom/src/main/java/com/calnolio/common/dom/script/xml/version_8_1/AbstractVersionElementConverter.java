/*
 * Converts script XML elements between the older ScriptElement form, which keeps its class in
 * javaClassName, and the DOMNode form, which keeps it in classname. Subclasses use the protected
 * helpers to move element IDs, plain attributes, the German label and descriptions. Content
 * children are routed by element name to the ContentHandler objects registered in contentHandlers.
 * Descriptions travel outside the element, in the context's additional data map, under
 * "description_" plus the element ID. Going forward, the display name is written as an
 * Attributes/ID/Entry tree; going backward, it is read back from that tree for the context's
 * selected label and language.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

abstract class AbstractVersionElementConverter extends AbstractScriptXMLElementConverter
{
    /**
     * Maps a content child's element name to its handler; registering a second handler under the
     * same name replaces the first.
     */
    private final Map<String, ContentHandler> contentHandlers = new HashMap<String, ContentHandler>();

    protected AbstractVersionElementConverter()
    {
        super((String) null);
    }

    @Override
    public Iterable<String> getHandledClassNames()
    {
        // Any converter that is looked up by class name must override this, because the base has
        // no class list of its own.
        throw new UnsupportedOperationException("must be handled by subclasses");
    }

    void registerContentHandler(String contentName, ContentHandler contentHandler)
    {
        contentHandlers.put(contentName, contentHandler);
    }

    @Override
    protected final String getOldElementName()
    {
        // Final; these are the same element names that V8_1_ScriptXMLTransformer passes to its
        // base class.
        return "ScriptElement";
    }

    @Override
    protected final String getNewElementName()
    {
        return "DOMNode";
    }

    protected final void liftClassName(LNElement newElement, String className)
    {
        newElement.setAttribute("classname", className);
    }

    protected final void lowerClassName(LNElement oldElement, String className)
    {
        oldElement.setAttribute("javaClassName", className);
    }

    /**
     * Attributes missing on the source are skipped rather than written empty, so they stay absent
     * on the target.
     */
    protected final void copyAttributes(LNElement oldElement, LNElement newElement, String... attributes)
    {
        for (String attribute: attributes) {
            if (XMLUtil.containsAttribute( oldElement, attribute )) {
                newElement.setAttribute(attribute, XMLUtil.getString(oldElement, attribute));
            }
        }
    }

    protected final void copyElementID(LNElement oldElement, LNElement newElement)
    {
        final String elementID = XMLUtil.getString(oldElement, "elementID");
        // The assertion is checked only when assertions are enabled; otherwise an empty ID is
        // copied as it is.
        assert !StringUtil.isEmpty(elementID);
        newElement.setAttribute("elementID", elementID);
    }

    /**
     * Reads only the source's name and nests it as the German entry of the "label" ID. For
     * example, name "Load" gives Attributes > ID id="label" > Entry languageKey="de" value="Load".
     * No other language is written.
     */
    protected final void setAttributesElement(LNElement oldElement, LNElement newElement)
    {
        final String name = XMLUtil.getString(oldElement, "name");
        LNElement attributesElement = new LNElement("Attributes");
        LNElement id = new LNElement("ID");
        id.setAttribute("id", "label");
        attributesElement.addChild(id);
        LNElement entry = new LNElement("Entry");
        entry.setAttribute("languageKey", "de");
        entry.setAttribute("value", name);
        id.addChild(entry);
        newElement.addChild(attributesElement);
    }

    /**
     * The reverse of setAttributesElement, but the language and label come from the context
     * instead of being fixed. A name is found only if the Attributes tree has an entry for that
     * pair.
     */
    protected final void setNameAttribute(XMLElementConverterContext context, LNElement oldElement, LNElement newElement)
    {
        String name = findLocalizedName(context, oldElement);
        newElement.setAttribute("name", name);
    }

    protected final void unpackDescription(LNElement oldElement, LNElement newElement, Map<String, byte[]> additionalDataMap)
    {
        // For elementID "e1" the key is "description_e1". The attribute is set only when the map
        // holds that key, so elements without a stored description get none.
        final String key = "description_" + XMLUtil.getString(oldElement, "elementID");
        if (additionalDataMap.containsKey(key)) {
            newElement.setAttribute("description", XMLUtil.toString(additionalDataMap.get(key)));
        }
    }

    /**
     * Reads both the description and the elementID from the same element, so that element must
     * already carry its ID. The description attribute itself is left in place.
     */
    protected final void packDescription(LNElement oldElement, Map<String, byte[]> additionalDataMap)
    {
        if (XMLUtil.containsAttribute( oldElement, "description" )) {
            byte[] description = XMLUtil.getByteArray(oldElement, "description");
            final String key = "description_" + XMLUtil.getString(oldElement, "elementID");
            additionalDataMap.put(key, description);
        }
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement oldContent, ScriptXMLTransformerContext scriptContext)
    {
        String contentName = oldContent.getName();
        // Content is dispatched by element name, so a child named JavaCode goes to whatever
        // handler was registered under "JavaCode".
        ContentHandler contentHandler = getContentHandler(contentName);
        if (contentHandler != null) {
            return contentHandler.convertContentToNextVersion(oldContent);
        }
        else
        {
            throw new UnsupportedOperationException("No ContentHandler found for contentName '" + contentName + "' on class: " + XMLUtil.getString(oldContent.getParent(),"javaClassName"));
        }
    }

    @Override
    protected LNElement convertContentToPreviousVersion(XMLElementConverterContext context, LNElement newContent, ScriptXMLTransformerContext scriptContext)
    {
        String contentName = newContent.getName();
        ContentHandler contentHandler = getContentHandler(contentName);
        if (contentHandler != null) {
            return contentHandler.convertContentToPreviousVersion(newContent);
        }
        // Attributes content has no handler of its own here; null is returned for it instead of
        // throwing, because the label it carries is what setNameAttribute reads for the name
        // attribute.
        if (contentName.equals("Attributes")) {
            return null;
        }
        throw new UnsupportedOperationException("No ContentHandler found for contentName '" + contentName + "' on class: " + XMLUtil.getString(newContent.getParent(),"javaClassName"));
    }

    /**
     * Overridable lookup; DefaultVersionElementConverter adds a deep-copy fallback, so there it
     * never returns null.
     */
    protected ContentHandler getContentHandler(String contentName)
    {
        return contentHandlers.get(contentName);
    }

    /**
     * Takes the first ID whose id equals the selected label and, inside it, the first Entry whose
     * languageKey equals the selected language. If nothing matches, it throws
     * IllegalStateException.
     */
    private String findLocalizedName(XMLElementConverterContext context, LNElement element)
    {
        String language = context.getSelectedLanguage();
        String label = context.getSelectedLabel();
        List<LNElement> idElements = element.getChild("Attributes").getChildren("ID");
        for (LNElement idElement : idElements) {
            String id = XMLUtil.getString(idElement, "id");
            if (id.equals(label)) {
                List<LNElement> entryElements = idElement.getChildren("Entry");
                for (LNElement entryElement: entryElements) {
                    if (XMLUtil.getString(entryElement, "languageKey").equals(language)) {
                        return XMLUtil.getString(entryElement, "value");
                    }
                }
            }
        }
        throw new IllegalStateException("no name found");
    }
}
