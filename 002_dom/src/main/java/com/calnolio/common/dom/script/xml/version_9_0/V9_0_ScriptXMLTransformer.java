/*
 * Assembles the 9.0 script XML transformer. V90DefaultScriptXMLElementConverter is the fallback
 * for DOMVersion.V9_0, and converters are added for script elements, folders, a folder class
 * rename, property input fields, script tables, renamed root folders, connections and the root UI
 * element.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.xml.RootFolderRenamingConverter;
import com.calnolio.common.dom.script.xml.AbstractDefaultScriptXMLTransformer;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;

public class V9_0_ScriptXMLTransformer extends AbstractDefaultScriptXMLTransformer {
    public V9_0_ScriptXMLTransformer() {
        super(new V90DefaultScriptXMLElementConverter(), DOMVersion.V9_0);

        addConverter(new ScriptElementConverter());
        addConverter(new FolderRootConverter());
        addConverter(new ClassNameConverter("com.calnolio.dom.script.elements.properties.PropertyFolderElement",
                "com.calnolio.dom.script.elements.properties.VariableFolderElement"));
        addConverter(new PropertyInputFieldConverter());
        addConverter(new ScriptTableConverter());

        // Translated categories
        addConverter(new RootFolderRenamingConverter<>("com.calnolio.dom.script.elements.classes.ClassFolderRootElement", "{Globale Klassen}", "{"+((Name) UIName.DE("Klassen").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue()+"}"));
        addConverter(new RootFolderRenamingConverter<>("com.calnolio.dom.base.node.DOMDescriptionRootNode", "{Anwenderdokumentation}", "{"+((Name) UIName.DE("Dokumentation").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue()+"}"));

        addConverter(new ConnectionConverter());
        // Registered so that the root UI element is recognised by class name. It is dropped when
        // converting back and rejected when converting forward.
        addConverter(new ScriptRootElementUIConverter());
    }
}
