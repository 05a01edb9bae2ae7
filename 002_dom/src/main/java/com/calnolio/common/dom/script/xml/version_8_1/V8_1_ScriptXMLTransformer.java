/*
 * Sets up the script transformer step for version 8.1 script XML, converting between ScriptElement
 * elements that carry javaClassName and DOMNode elements that carry classname. The constructor
 * hands the default converter to the base class and then adds the dedicated converters. These
 * include folder converters that map a lisa folder class to a dom folder class and a dom root
 * class. getNextTransformer links this step to the 9.0 transformer.
 */
package com.calnolio.common.dom.script.xml.version_8_1;

import com.calnolio.common.dom.base.xml.XMLTransformer;
import com.calnolio.common.dom.script.xml.AbstractLegacyScriptXMLTransformer;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerResult;
import com.calnolio.common.dom.script.xml.version_9_0.V9_0_ScriptXMLTransformer;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Name;

public class V8_1_ScriptXMLTransformer extends AbstractLegacyScriptXMLTransformer {

    public V8_1_ScriptXMLTransformer(String scriptName) {
        super("ScriptElement", "DOMNode", "javaClassName", "classname", new DefaultVersionElementConverter());
        // ScriptConverter2 is the only converter that is given the script name.
        addConverter(new ScriptConverter2(scriptName));
        addConverter(new JdbcDataModelFolderConverter());
        addConverter(new JavaCodeClassConverter());
        addConverter(new JdbcTaskClassNameConverter());
        addConverter(new CSVFileProviderElementConverter());
        addConverter(new TaskFolderConverter());
        addConverter(new AggregateValueTransformerElementConverter());
        addConverter(new AnalysisServicesCreateDataModelElementConverter());
        addConverter(new ChangeOutputTransformerElementConverter());

        // The last argument is a display name: the German de_DE text of a UI name wrapped in
        // braces, so a text T becomes "{T}".
        addConverter(new FolderConverter(
                "com.calnolio.lisa.script.elements.connections.ConnectionFolderElement",
                "com.calnolio.dom.script.elements.connections.ConnectionFolderElement",
                "com.calnolio.dom.script.elements.connections.ConnectionFolderRootElement",
                "{" + ((Name) UIName.DE("Verbindungen").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue() + "}"));
        addConverter(new FolderConverter(
                "com.calnolio.lisa.script.elements.properties.PropertyFolderElement",
                "com.calnolio.dom.script.elements.properties.PropertyFolderElement",
                "com.calnolio.dom.script.elements.properties.PropertyFolderRootElement",
                "{" + ((Name) UIName.DE("Globale Variablen").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue() + "}"));
        addConverter(new FolderConverter(
                "com.calnolio.lisa.script.elements.datamodel.DataModelFolderElement",
                "com.calnolio.dom.script.elements.datamodel.DataModelFolderElement",
                "com.calnolio.dom.script.elements.datamodel.DataModelFolderRootElement",
                "{" + ((Name) UIName.DE("Datenmodelle").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue() + "}"));
        addConverter(new FolderConverter(
                "com.calnolio.lisa.script.elements.classes.ClassFolderElement",
                "com.calnolio.dom.script.elements.classes.ClassFolderElement",
                "com.calnolio.dom.script.elements.classes.ClassFolderRootElement",
                "{" + ((Name) UIName.DE("Globale Klassen").getLocalizedTexts().get((Data) LanguageTag.de_DE)).stringValue() + "}"));
        // Descriptions map to DOM description nodes and get null as their display name, unlike the
        // folders above.
        addConverter(new FolderConverter(
                         "com.calnolio.lisa.script.elements.descriptions.DescriptionElement",
                         "com.calnolio.dom.base.node.DOMDescriptionNode",
                         "com.calnolio.dom.base.node.DOMDescriptionRootNode",
                         null));
    }

    @Override
    public XMLTransformer<ScriptXMLTransformerResult, ScriptXMLTransformerContext> getNextTransformer() {
        // A new 9.0 transformer is created on each call.
        return new V9_0_ScriptXMLTransformer();
    }

}
