/*
 * Converts between the old global column format folder and the new data model structure, in both
 * directions. Upgrading a folder that sits directly under the Script element wraps it in a new
 * DataModelFolderElement. If that folder has children, it is placed inside a new
 * JDBCDataModelElement, giving DataModelFolderElement, then JDBCDataModelElement, then the folder;
 * if it has none, an empty DataModelFolderElement replaces it. Downgrading builds a
 * GlobalColumnFormatFolderElement that collects the contents of every JDBCDataModelElement found
 * under the converted element. Both directions run the base conversion first and only restructure
 * its result.
 */
package com.calnolio.common.dom.script.xml.version_8_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.Arrays;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

class DataModelFolderConverter extends ScriptElementBaseConverter {

    @Override
    public LNElement convertElementToNextVersion(LNElement element,
                                                 @NotNull ScriptXMLTransformerContext transformationContext,
                                                 LNElement parent) {
        LNElement result = super.convertElementToNextVersion(element, transformationContext, parent);
        // The parent of the source element is checked, so only folders directly under the Script
        // root are restructured; other folders are returned as converted.
        String parentClassName = XMLUtil.getString(element.getParent(), "javaClassName");

        if(parentClassName.equals("com.calnolio.lisa.script.elements.Script")) {
            // The outer folder gets only a name, a fresh UUID and its class, while the original
            // elementID stays on the converted folder.
            LNElement newResult = new LNElement(getNewElementName());
            newResult.setAttribute("name", XMLUtil.toString(
                    DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Datenmodelle"))));
            newResult.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
            newResult.setAttribute("javaClassName", XMLUtil.toString(
                    "com.calnolio.lisa.script.elements.datamodel.DataModelFolderElement"));

            // For an empty folder this block is skipped, so the converted result is discarded and
            // the empty newResult is returned.
            if (!element.getChildren().isEmpty()) {
                // Inhalt unter ein JDBCDataModelElement verschieben
                result.setAttribute("name", XMLUtil.toString(
                        DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Globale Spaltenformate"))));

                // The intermediate data model and the moved folder both receive the display name
                // Globale Spaltenformate.
                LNElement dataModelElement = new LNElement(getNewElementName());
                dataModelElement.setAttribute("name", XMLUtil.toString(
                        DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Globale Spaltenformate"))));
                dataModelElement.setAttribute("elementID", XMLUtil.toString(DataUtils.createUUID()));
                dataModelElement.setAttribute("javaClassName",
                        XMLUtil.toString("com.calnolio.lisa.script.elements.datamodel.jdbc.JDBCDataModelElement"));

                newResult.addChild(dataModelElement);
                // The converted folder, whose class was set to JDBCDataModelFolderElement by
                // convertAttributesToNextVersion, becomes the data model's child.
                dataModelElement.addChild(result);
            }
            result = newResult;
        }
        return result;
    }

    @Override
    public LNElement convertElementToPreviousVersion(XMLElementConverterContext elementConvertContext, LNElement element,
                                                     @NotNull ScriptXMLTransformerContext transformationContext, LNElement parent) {
        LNElement result = super.convertElementToPreviousVersion(elementConvertContext, element, transformationContext,
                parent);
        // As in the upgrade, only elements whose source parent is the Script root are rebuilt.
        if(XMLUtil.getString(element.getParent(), "javaClassName").equals(
                "com.calnolio.lisa.script.elements.Script")) {
            // The legacy folder keeps the converted element's elementID but receives no name or
            // other copied attributes.
            LNElement legacyRes = new LNElement(getOldElementName());
            legacyRes.setAttribute("elementID", result.getValue("elementID"));
            legacyRes.setAttribute("javaClassName", XMLUtil.toString(
                    "com.calnolio.lisa.script.elements.columnformat.GlobalColumnFormatFolderElement"));
            // This flattens the data model layer by moving the contents of each nested
            // JDBCDataModelElement into the legacy folder.
            moveDataModelChildren(result, legacyRes);
            result = legacyRes;
        }

        return result;
    }

    @Override
    public Iterable<String> getHandledClassNames() {
        // Old and new folder class names are both listed, so this one converter handles the folder
        // in either direction.
        return Arrays.asList(
                "com.calnolio.lisa.script.elements.columnformat.GlobalColumnFormatFolderElement",
                "com.calnolio.lisa.script.elements.datamodel.DataModelFolderElement"
        );
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement element, LNElement converted, ScriptXMLTransformerContext context) {
        super.convertAttributesToNextVersion(element, converted, context);

        // This replaces the name chosen by the base mapping. GlobalColumnFormatFolderElement is
        // not in the map and would otherwise stay unchanged.
        converted.setAttribute("javaClassName",
                "com.calnolio.lisa.script.elements.datamodel.jdbc.JDBCDataModelFolderElement");
    }

    private void moveDataModelChildren(LNElement from, LNElement to) {
        // Only ScriptElement children are visited. A JDBCDataModelElement hands over its children,
        // and any other element is searched recursively, so data models at any depth are found.
        List<LNElement> children = from.getChildren(getOldElementName());
        for(LNElement lnElement : children) {
            String className = XMLUtil.getString(lnElement, "javaClassName");
            if(className.equals("com.calnolio.lisa.script.elements.datamodel.jdbc.JDBCDataModelElement")) {
                List<LNElement> subChildren = lnElement.getChildren();
                for(LNElement element : subChildren) {
                    to.addChild(element);
                }
            } else {
                moveDataModelChildren(lnElement, to);
            }
        }
    }

}
