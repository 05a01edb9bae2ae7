/*
 * Marks the end of IC data collection as a fixed, read-only milestone. It reuses the milestone
 * node but always shows a constant German label and reports itself as an IC milestone. It blocks
 * detail-panel editing and attribute export, and takes its edit controller type from
 * ICAdjustMilestoneElement.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;

public class ICCollectMilestoneElement extends MilestoneElement {

    private final DOMEditController editController = new ICAdjustMilestoneElement.ICAdjustMilestoneEditController(this);

    private final UIName label = UIName.DE("IC-Datenerfassung beendet");

    public ICCollectMilestoneElement() {
    }

    public ICCollectMilestoneElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString((Data) label);
    }

    @Override
    public boolean isDPSectionEditable() {
        return false;
    }

    @Override
    public boolean isICMilestone() {
        return true;
    }

    @Override
    public boolean isAttributeExportable() {
        return false;
    }

    @Override
    public String getElementName(String languageKey, String labelKey) {
        return toString();
    }

}
