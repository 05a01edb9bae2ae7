/*
 * Converts the top-level script element between the LISA and DOM layouts in both directions. On
 * the way to the next version it copies a fixed set of shared attributes, renames the view
 * password attribute, and adds Attributes, Language and Label children that describe a single
 * German language and one label. On the way back it copies the same attributes, reads the task to
 * execute from the task root folder child, and writes the name given at construction. It pairs
 * with TaskFolderConverter, which moves taskToBeExecutedElementID from the script onto the task
 * root folder on the way up.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.contenthandler.NullContentHandler;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;
import java.util.List;

import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Class converter for Script elements, second version.
 */
class ScriptConverter2 extends AbstractVersionElementConverter {
    
    /**
     * Written as the name attribute of each element converted back to the previous version; no
     * name is read from the DOM script.
     */
    private final String scriptName;
    
    ScriptConverter2(String scriptName) {
        // Language and Label child elements are skipped by their content handlers
        registerContentHandler("Language", new NullContentHandler());
        registerContentHandler("Label", new NullContentHandler());
        
        this.scriptName = scriptName;
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        return Arrays.asList("com.calnolio.dom.script.elements.Script",
                             "com.calnolio.lisa.script.elements.Script");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement sourceElement, LNElement targetElement,
            ScriptXMLTransformerContext context) {
        liftClassName(targetElement, "com.calnolio.dom.script.elements.Script");
        copyElementID(sourceElement, targetElement);

        copyAttributes(sourceElement, targetElement,
                "activated",
                "publicEditable",
                "taskToBeExecutedElementID",
                "displaySpaces",
                "displayNullValues",
                "displayConnections",
                "shortDescription",
                "lastUpdate",
                "lastUpdateUser",
                "checkSum");
        // These values match the id of the Language element, the keyLanguageKey of the keyLabelMap
        // and the keyId of the Label element created below, so the selected language and label
        // point at the children added here.
        targetElement.setAttribute("selectedLanguage", "de");
        targetElement.setAttribute("selectedLabel", "label");
        // check if view password attribute is present
        if (XMLUtil.containsAttribute(sourceElement, "encryptedPasswordForViewingScript")) {
            // The attribute is renamed to viewPassword and written only when the source has it.
            targetElement.setAttribute("viewPassword",
                    XMLUtil.getString(sourceElement, "encryptedPasswordForViewingScript"));
        }

        targetElement.addChild(new LNElement("Attributes"));
        LNElement languageElement = new LNElement("Language");
        languageElement.setAttribute("id", XMLUtil.toString("de"));
        languageElement.setAttribute("iconID", XMLUtil.toString(Symbol.FLAG_GERMANY.getIconID()));
        languageElement.setAttribute("longName", XMLUtil.toString("Deutsch"));
        targetElement.addChild(languageElement);
        
        LNElement labelElement = new LNElement("Label");
        labelElement.setAttribute("keyId", XMLUtil.toString("label"));
        // The map pairs language de with the label text Name.
        LNElement keyLabelMapElement = new LNElement("keyLabelMap");
        keyLabelMapElement.setAttribute("keyLanguageKey", "de");
        keyLabelMapElement.setAttribute("keyLabel", "Name");
        labelElement.addChild(keyLabelMapElement);
        targetElement.addChild(labelElement);
    }
    
    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext,
                                                      LNElement sourceElement,
                                                      LNElement targetElement,
                                                      ScriptXMLTransformerContext context) {

        lowerClassName(targetElement, "com.calnolio.lisa.script.elements.Script");
        copyElementID(sourceElement, targetElement);
        copyAttributes(sourceElement, targetElement,
                "activated",
                "publicEditable",
                "taskToBeExecutedElementID",
                "displaySpaces",
                "displayNullValues",
                "displayConnections",
                "shortDescription",
                "lastUpdate",
                "lastUpdateUser",
                "checkSum");
        // This mirrors the rename on the way up: viewPassword becomes
        // encryptedPasswordForViewingScript, and only when it is present.
        if (XMLUtil.containsAttribute(sourceElement, "viewPassword")) {
            targetElement.setAttribute("encryptedPasswordForViewingScript",
                    XMLUtil.getString(sourceElement, "viewPassword"));
        }
        
        // The copy above may already have set taskToBeExecutedElementID. This step overwrites it
        // with the task root folder's value, or with XMLUtil.toString of null when the folder
        // lacks one, so in the DOM layout the root folder is where this value comes from.
        LNElement taskRootFolder = findTaskRootFolder(sourceElement.getChildren());
        if (XMLUtil.containsAttribute(taskRootFolder, "taskToBeExecutedElementID")) {
            targetElement.setAttribute("taskToBeExecutedElementID",
                    taskRootFolder.getValue("taskToBeExecutedElementID"));
        } else {
            targetElement.setAttribute("taskToBeExecutedElementID", XMLUtil.toString((String)null));
        }
        targetElement.setAttribute("name", scriptName);
    }
    
    private LNElement findTaskRootFolder(List<LNElement> elements) {
        // Scans only direct children and returns the first one whose classname is
        // TaskFolderRootElement; a script without one makes the backward conversion fail with a
        // RuntimeException.
        for (LNElement element : elements) {
            if (Util.equals(XMLUtil.getString(element, "classname"),
                        "com.calnolio.dom.script.elements.tasks.TaskFolderRootElement")) {
                return element;
            }
        }
        throw new RuntimeException("Script doesn't have a task root folder!");
    }
    
}
