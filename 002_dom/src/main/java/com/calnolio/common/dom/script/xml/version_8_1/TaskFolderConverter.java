/*
 * Specializes folder conversion for task folders. It supplies the LISA, DOM folder and DOM root
 * class names, a root folder name, and two conditional-execution attributes to copy. On the way to
 * the next version it also moves the script's taskToBeExecutedElementID onto the task root folder,
 * where ScriptConverter2 reads it back.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converter class for task elements.
 */
class TaskFolderConverter extends FolderConverter {

    TaskFolderConverter() {
        // The root folder name is the de_DE text of the Aufgaben UI name, wrapped in braces.
        super("com.calnolio.lisa.script.elements.tasks.TaskFolderElement",
                "com.calnolio.dom.script.elements.tasks.TaskFolderElement",
                "com.calnolio.dom.script.elements.tasks.TaskFolderRootElement",
                "{" + ((Name) UIName.DE("Aufgaben").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue()
                        + "}",
                "booleanElementIDForConditionalExecution",
                "executeOnTrue");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement sourceElement, LNElement targetElement,
            ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(sourceElement, targetElement, context);
        
        if (isRootFolder(sourceElement)) { 
            // Carry the script's task-to-be-executed reference over to the task root folder.
            LNElement scriptElement = sourceElement.getParent();
            // The source root's parent is the script, as isRootFolder has just checked; nothing is
            // written when the script has no value.
            if (XMLUtil.getStringOrNull(scriptElement, "taskToBeExecutedElementID") != null) {
                targetElement.setAttribute("taskToBeExecutedElementID", scriptElement.getValue("taskToBeExecutedElementID"));
            }
        }
    }

}
