/*
 * Upgrades a variable element's helper configuration. When its FiCategoryHelper child has
 * fiDataType AccountingHierarchy and already holds a FICategoryElement marked Position, a further
 * FICategoryElement marked Folder is added to it. updateValueSourceConfiguration does the edit,
 * and hasPositionElement supplies the Position check.
 */
package com.calnolio.common.dom.script.xml.version_2014_02;

import com.calnolio.common.dom.script.xml.version_103.AbstractVariableElementConverter;

import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

class AccountingHierarchyConverter extends AbstractVariableElementConverter {

    /**
     * @see com.calnolio.common.dom.script.xml.version_103.AbstractVariableElementConverter#updateValueSourceConfiguration(ln.xml.LNElement)
     */
    @Override
    protected void updateValueSourceConfiguration(LNElement helperConfig) {
        LNElement fiCategoryHelperVarHelper = helperConfig.getChild("FiCategoryHelper");
        // All three conditions must hold. A missing FiCategoryHelper, another data type or no
        // Position entry leaves the configuration unchanged.
        if (fiCategoryHelperVarHelper != null && "AccountingHierarchy".equals(XMLUtil.getString(fiCategoryHelperVarHelper, "fiDataType"))
                && hasPositionElement(fiCategoryHelperVarHelper)) {
            // The new Folder element carries only the additionalFICategoryElement attribute, with
            // no content.
            LNElement folderElement = new LNElement("FICategoryElement");
            folderElement.setAttribute("additionalFICategoryElement", "Folder");
            fiCategoryHelperVarHelper.addChild(folderElement);

        }
    }

    /**
     * Prueft, ob ein FICategoryElement vom Typ Position vorhanden ist.
     */
    private boolean hasPositionElement(LNElement fiCategoryHelperVarHelper) {
        List<LNElement> children = fiCategoryHelperVarHelper.getChildren("FICategoryElement");
        // Returns true on the first Position match, so an empty child list yields false.
        for (LNElement categoryHelper : children) {
            if ("Position".equals(XMLUtil.getString(categoryHelper, "additionalFICategoryElement"))) {
                return true;
            }
        }
        return false;
    }

}
