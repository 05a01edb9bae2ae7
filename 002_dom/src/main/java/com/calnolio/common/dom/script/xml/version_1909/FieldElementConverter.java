/*
 * Converts elements between the input-field and script-table class names given to the base class,
 * copying attributes unchanged in both directions. On the way up, it finds each
 * ValueSourceConfiguration: one per DataColumn under ColumnMetaData for a script table, or the
 * direct child otherwise. It adds a LegalEntityPartner FICategoryElement to that configuration's
 * FiCategoryHelper when the helper's fiDataType is LegalEntityPartner and it has no category
 * elements yet. On the way down, a ValueSourceConfiguration element is deep-copied and, for the
 * same fiDataType, all its FICategoryElement children are removed.
 */
package com.calnolio.common.dom.script.xml.version_1909;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;
import com.calnolio.common.dom.script.xml.AbstractScriptXMLElementConverter;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_util.EqualsAndHashCodeUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public class FieldElementConverter extends AbstractScriptXMLElementConverter {
    
    private static final String inputFieldClassName="com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement";
    private static final String scriptTableClassName="com.calnolio.common.dom.script.elements.properties.ScriptTableElement";
    
    public FieldElementConverter() {
        super(inputFieldClassName, scriptTableClassName);
    }
    
    @Override
    protected void convertAttributesToNextVersion(LNElement newElement, LNElement converted, ScriptXMLTransformerContext ctx) {
        super.copyAttributes(newElement, converted);
    }
    
    @Override
    protected void convertAttributesToPreviousVersion(XMLElementConverterContext previousVersionCtx,
                                                      LNElement newElement, LNElement converted, ScriptXMLTransformerContext currentVersionCtx) {
        super.copyAttributes(newElement, converted);
    }
    
    @Override
    public LNElement convertElementToNextVersion(LNElement elementToConvert, ScriptXMLTransformerContext ctx, LNElement convertedElement) {
        // The base conversion runs first; the category step below then edits the element that was
        // passed in as convertedElement.
        LNElement converted = super.convertElementToNextVersion(elementToConvert, ctx, convertedElement);
        
        final String classname = XMLUtil.getString(elementToConvert, "classname");
        
        // The classname is read from the source element. A script table with no ColumnMetaData
        // adds nothing, and a column without ValueSourceConfiguration is skipped.
        if (scriptTableClassName.equals(classname)) {
            LNElement columnMetadata = convertedElement.getChild("ColumnMetaData");
            
            if (columnMetadata != null) {
                List<LNElement> columns = columnMetadata.getChildren("DataColumn");
                for (LNElement dataColumn : columns) {
                    LNElement valueSourceConfiguration = dataColumn.getChild("ValueSourceConfiguration");
                    
                    if (valueSourceConfiguration != null)
                        addLegalEntityPartnerCategory(valueSourceConfiguration);
                }
            }
        } else {
            addLegalEntityPartnerCategory(convertedElement.getChild("ValueSourceConfiguration"));
        }
        
        return converted;
    }
    
    /**
     * Adds at most one element per call. It acts only when the helper exists, its fiDataType
     * equals LegalEntityPartner and it has no FICategoryElement children. Any existing category
     * element blocks the addition, so converting the same element again does not add a duplicate.
     */
    private void addLegalEntityPartnerCategory(LNElement valueSourceConfig) {
        LNElement fiCategoryHelper = valueSourceConfig.getChild("FiCategoryHelper");
        if (fiCategoryHelper == null || !EqualsAndHashCodeUtil.equals("LegalEntityPartner", fiCategoryHelper.getValue("fiDataType"))) {
            return;
        }
        
        List<LNElement> fiCategoryElements = fiCategoryHelper.getChildren("FICategoryElement");
        if (!fiCategoryElements.isEmpty()) {
            return;
        }
        
        LNElement fiCategoryElement = new LNElement("FICategoryElement");
        fiCategoryElement.setAttribute("additionalFICategoryElement", FICategoryElement.LegalEntityPartner.name());
        
        fiCategoryHelper.addChild(fiCategoryElement);
    }
    
    @Override
    protected LNElement convertContentToPreviousVersion(XMLElementConverterContext previousVersionCtx,
                                                        LNElement elementToConvert,
                                                        ScriptXMLTransformerContext ctx) {
        // Only ValueSourceConfiguration elements get special handling here; every other element
        // goes through the base downward content conversion.
        if ("ValueSourceConfiguration".equals(elementToConvert.getName())) {
            LNElement converted = DeepCopyContentHandler.convertContent(elementToConvert);
            
            LNElement fiCategoryHelper = converted.getChild("FiCategoryHelper");
            // The work is done on a deep copy, so the source element keeps its category elements.
            if (fiCategoryHelper == null || !EqualsAndHashCodeUtil.equals("LegalEntityPartner", fiCategoryHelper.getValue("fiDataType"))) {
                return converted;
            }
            
            // The matching children are copied into an ArrayList first, so removal walks a
            // snapshot and not the helper's own child list. Every FICategoryElement is removed,
            // not only the one the upward step adds.
            List<LNElement> children = new ArrayList<>(fiCategoryHelper.getChildren("FICategoryElement"));
            Iterator<LNElement> iterator = children.iterator();
            while (iterator.hasNext()) {
                fiCategoryHelper.removeChild(iterator.next());
            }
            
            return converted;
        } else {
            return super.convertContentToPreviousVersion(previousVersionCtx, elementToConvert, ctx);
        }
    }
}
