/*
 * Rewrites a Script element's classname attribute between the two package names and copies every
 * other attribute as it is. After the children are converted upward, it inserts a newly created
 * RepositoryRESTRootFolder child. After downward conversion, it drops one such child again. The
 * new child gets a fresh UUID as elementID, the braced de_DE text of the REST UI name as
 * rootFolderName, and an empty Attributes child.
 */
package com.calnolio.common.dom.script.xml.version_2013_10;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Moves Script from com.calnolio.dom to com.calnolio.common.dom and adds or removes the REST root
 * folder child.
 */
public class ScriptConverter extends AbstractScriptXMLElementConverter {
    
    public ScriptConverter() {
        super("com.calnolio.dom.script.elements.Script", "com.calnolio.common.dom.script.elements.Script");
    }
    
    @Override
    protected void convertAttributesToNextVersion(LNElement newElement, LNElement converted, ScriptXMLTransformerContext ctx) {
        // The attribute map is cast to String keys and values without a check. The classname value
        // is replaced whatever it was, so any old value maps to the new Script class.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) newElement.getAttributes().entrySet()) {
            if (entry.getKey().equals("classname")) {
                converted.setAttribute(entry.getKey(), "com.calnolio.common.dom.script.elements.Script");
            } else {
                converted.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
    
    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext previousVersionCtx, LNElement newElement, LNElement converted, ScriptXMLTransformerContext currentVersionCtx) {
        // This mirrors the upward copy: only classname changes, to the old Script class, and every
        // other attribute is copied unchanged.
        for (Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) newElement.getAttributes().entrySet()) {
            if (entry.getKey().equals("classname")) {
                converted.setAttribute(entry.getKey(), "com.calnolio.dom.script.elements.Script");
            } else {
                converted.setAttribute(entry.getKey(), entry.getValue());
            }
        }
    }
    
    @Override
    public List<LNElement> validateConvertedChildrenForNextVersion(List<LNElement> children, ScriptXMLTransformerContext ctx) {
        // Searches for the first DOMDescriptionRootNode child. i keeps that child's index because
        // the loop breaks there; if none is found, i ends at the list size.
        boolean foundRootFolder = false;
        int i = 0;
        for (i = 0; i < children.size(); i++) {
            LNElement e = children.get(i);
            String className = (String) e.getAttributes().get("classname");
            if (className != null && className.equals("com.calnolio.common.dom.base.node.DOMDescriptionRootNode")) {
                foundRootFolder = true;
                break;
            }
        }
        
        // With no root node, the REST folder goes last; otherwise it is inserted at the root
        // node's index, just before it. Example: children [A, Root, B] become [A, REST, Root, B].
        // The list passed in is modified and returned.
        if (!foundRootFolder)
            children.add(createRootFolderElement());
        else
            children.add(i, createRootFolderElement());
        
        return children;
    }
    
    @Override
    protected List<LNElement> validateConvertedChildrenForPreviousVersion(List<LNElement> children,
                                                                          ScriptXMLTransformerContext ctx) {
        // Removes only the first child whose classname ends with RepositoryRESTRootFolder; a child
        // without classname is skipped.
        Iterator<LNElement> it = children.iterator();
        while (it.hasNext()) {
            LNElement next = it.next();
            String className = (String) next.getAttributes().get("classname");
            if (className != null && className.endsWith("RepositoryRESTRootFolder")) {
                it.remove();
                break;
            }
        }
        return children;
    }
    
    private LNElement createRootFolderElement() {
        // The new element takes its name from getNewElementName of the base class.
        LNElement element = new LNElement(getNewElementName());
        element.setAttribute("classname", "com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder");
        // Each call draws a new UUID, so two conversions of the same input give different
        // elementIDs.
        element.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
        // The de_DE text of UIName.DE("REST") is wrapped in braces before being stored.
        element.setAttribute("rootFolderName", XMLUtil.toString(
                "{" + ((Name) UIName.DE("REST").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue()
                        + "}"));
        element.addChild(new LNElement("Attributes"));
        return element;
    }
}
