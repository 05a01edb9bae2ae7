package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * The Class ICAdjustMilestoneElement.
 */
public class ICAdjustMilestoneElement extends MilestoneElement {
    /**
     * The controller is created eagerly with this node during field initialisation, and one
     * instance is kept per node.
     */
    private final DOMEditController editController = new ICAdjustMilestoneEditController(this);
    private final UIName displayName = UIName.DE("IC-Abstimmung beendet");
    private boolean changeOfPartnerValuesBeyondDueDate;

    public ICAdjustMilestoneElement() {
    }

    /**
     * Instantiates a new IC adjust milestone element.
     *
     * @param handler the handler
     * @param element the element
     */
    public ICAdjustMilestoneElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        loadFromElement(element);
    }

    /**
     * Gets the EditController for this.
     *
     * @return The EditController.
     */
    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    /**
     * Gets the string representation.
     *
     * @return the string representation
     */
    @Override
    public String toString() {
        // The display name is fixed, so every instance shows the same text however it was loaded.
        return DisplayDataFormatContextManager.toDisplayString((Data) displayName);
    }

    @Override
    public boolean isDPSectionEditable() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isICMilestone() {
        return true;
    }

    @Override
    public boolean isAttributeExportable() {
        return false;
    }

    /**
     * Returns the display text as name for this element.
     */
    @Override
    public String getElementName(String languageKey, String labelKey) {
        return this.toString();
    }

    /**
     * Gets if no partner value is changeable beyond due date.
     *
     * @return true, if it is not possible to change partner values beyond due date
     */
    public boolean isNoPartnerValueChangeableBeyondDueDate() {
        // The flag is returned as it is stored, with no negation, even though the method name
        // reads as the opposite.
        return changeOfPartnerValuesBeyondDueDate;
    }

    /** {@inheritDoc} */
    @Override
    protected void doFillXMLElement(LNElement elem) {
        super.doFillXMLElement(elem);
        elem.setAttribute("keyChangeOfPartnerValuesBeyondDueDate", XMLUtil.toString(changeOfPartnerValuesBeyondDueDate));
    }

    /**
     * Sets if it is possible to change partner values beyond the due date.
     *
     * @param uic the user interface context
     * @param newValue the new value
     * @return a list of form keys to update
     */
    private List<String> setChangeOfPartnerValuesBeyondDueDate (DOMUIContext uic, Boolean newValue) {
        // This auto-unboxes newValue, so passing null throws a NullPointerException. An unchanged
        // value fires no change and returns an empty list.
        if (changeOfPartnerValuesBeyondDueDate != newValue) {
            changeOfPartnerValuesBeyondDueDate = newValue;
            nodeChanged(uic);
            return Collections.singletonList("keyChangeOfPartnerValuesBeyondDueDate");
        } else {
            return Collections.emptyList();
        }
    }

    private void loadFromElement(LNElement elem) {
        // A missing attribute loads as false. It is stored under the same key that
        // doFillXMLElement writes.
        changeOfPartnerValuesBeyondDueDate = XMLUtil.getBoolean(elem, ICAdjustMilestoneEditController.CHANGE_PARTNER_VALUES_BEYOND_DUE_DATE, false);
    }

    public static class ICAdjustMilestoneEditController extends MilestoneElement.MilestoneEditController {
        private static final long serialVersionUID = -5378135340941477666L;
        public static final String CHANGE_PARTNER_VALUES_BEYOND_DUE_DATE = "keyChangeOfPartnerValuesBeyondDueDate";

        /**
         * Instantiates a new IC adjust milestone edit controller.
         *
         * @param node the node
         */
        ICAdjustMilestoneEditController(MilestoneElement node) {
            super(node);
            registerEditControllerOperation(CHANGE_PARTNER_VALUES_BEYOND_DUE_DATE, NoPartnerValueOperation.INSTANCE);
        }

        /** {@inheritDoc} */
        @Override
        protected void addCopyAndDeleteUserAction(UserActionList actionList, MilestoneElement node, DOMExplorerDetailSection des) {
            //prevent copying and deletion of IC_ADJUST milestone
        }
    }

    /**
     * With this operation, an edit controller can set whether partner values may be changed beyond the due date.
     */
    private static class NoPartnerValueOperation
        extends AbstractDOMEditController.AbstractEditControllerOperation<ICAdjustMilestoneElement, Boolean> {

        private static final long serialVersionUID = 3941402984139336302L;

        @Override
        protected List<String> setValue(DOMUIContext context, ICAdjustMilestoneElement node, Boolean newValue) {
            return node.setChangeOfPartnerValuesBeyondDueDate(context, newValue);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, ICAdjustMilestoneElement node) {
            return node.isNoPartnerValueChangeableBeyondDueDate();
        }

        /** Singleton instance */
        private static final NoPartnerValueOperation INSTANCE = new NoPartnerValueOperation();
    }
}
