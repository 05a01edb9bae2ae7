package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.ReferenceHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.PartnerDimensionElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.NameData;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;

import org.jetbrains.annotations.NotNull;

/**
 * An implementation of an {@link DimensionElementElement} for partner reporting units.
 */
public class PartnerDimensionElementNode extends DimensionElementElement {

    private static final long serialVersionUID = 1208774536446524250L;

    /** XML attribute which tells the value of the isAccountingArea attribute of the class */
    public static final String IS_ACCOUNTING_AREA = "isAccountingArea";

    /**
     * Created lazily on first use by getEditController.
     */
    private EditController editController;

    /** The handler for the reference for this element */
    private ReferenceHandler referenceHandler;

    /** TRUE if this is a reference to an accounting area */
    private boolean accountingArea;

    /**
     * Creates a new Instance of this element
     *
     * @param referenceOID The OID of the referenced accounting area or instance document
     * @param isAccountingArea <code>true</code> if it is an accounting area
     */
    public PartnerDimensionElementNode(long referenceOID, boolean isAccountingArea) {
        // The reference handler has to exist before the identifier is set, because the identifier
        // is taken from the referenced object's global name.
        updateBy(referenceOID, isAccountingArea);
        setIdentifier(null, getReferenceHandler().getReferenceName().getGlobalName().stringValue());
    }

    /**
     * Creates a new Instance of this element
     *
     * @param importExportHandler The node import export handler
     * @param xmlElement The corresponding xml element
     */
    public PartnerDimensionElementNode(DOMImportExportHandler importExportHandler, LNElement xmlElement) {
        super(importExportHandler, xmlElement);
        // A missing accounting area flag counts as false, so the reference is then treated as an
        // instance document.
        updateBy(XMLUtil.getLong(xmlElement, "referenceOID"), XMLUtil.getBoolean(xmlElement, IS_ACCOUNTING_AREA, false));
    }

    /**
     * Set the underlying reference of this element
     *
     * @param referenceOID The OID of the referenced accounting area or instance document
     * @param isAccountingArea TRUE if this is an accounting area reference
     */
    public final void updateBy(long referenceOID, boolean isAccountingArea) {
        // The flag picks the handler type, and through it which name key is used when the
        // referenced object is looked up.
        if (isAccountingArea) {
            referenceHandler = new AccountingAreaReferenceHandler(referenceOID);
        } else {
            referenceHandler = new InstanceDocumentReferenceHandler(referenceOID);
        }
        // The flag is stored as well, because the symbol and the XML output read it directly.
        accountingArea = isAccountingArea;
    }

    @Override
    @NotNull
    public UIText getTypeName() {
        return UIText.DE("Partner-Berichtseinheit");
    }

    @Override
    public String getElementName(String languageKey, String labelKey) {
        return DisplayDataFormatContextManager.toDisplayString((Data) referenceHandler.getReferenceName());
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        Symbol symbol = super.getSymbol();

        // An accounting area reference adds a reference overlay to the base symbol; instance
        // documents keep the plain symbol.
        if (accountingArea) {
            symbol = Symbol.createCascadingSymbol(symbol, Symbol.REFERENCE_16);
        }

        return symbol;
    }

    @Override
    protected int getDefaultIconId() {
        return Symbol.INSTANCE_DOCUMENT_16.getIconID();
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode editState,
            DOMGUIController.Options... options) {
        return new PartnerDimensionElementDPSection(context, model, getReferenceHandler().getReferenceOID(), editState, getSymbol(), options);
    }

    @Override
    public DOMEditController getEditController() {
        // Not thread safe: two threads calling at once could each build their own controller.
        if (editController == null) {
            editController = new PartnerDimensionElementNode.EditController(this);
        }
        return editController;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V111_2;
    }

    @Override
    protected ReferenceHandler getReferenceHandler() {
        return referenceHandler;
    }

    @Override
    protected void doFillXMLElement(LNElement domXmlElement) {
        super.doFillXMLElement(domXmlElement);

        domXmlElement.setAttribute(IS_ACCOUNTING_AREA, XMLUtil.toString(accountingArea));
        // Written with the flag so the XML constructor can rebuild the same handler type.
        domXmlElement.setAttribute("referenceOID", XMLUtil.toString(referenceHandler.getReferenceOID()));
    }

    /**
     * This is a reference handler for an accounting area.
     */
    static final class AccountingAreaReferenceHandler implements ReferenceHandler {

        private static final long serialVersionUID = 4113894670718594819L;

        private final long referenceOID;

        AccountingAreaReferenceHandler(long referencedOID) {
            // Reference OIDs must be positive; this is only checked when assertions are enabled.
            assert referencedOID > 0;
            this.referenceOID = referencedOID;
        }

        @Override
        public long getReferenceOID() {
            return referenceOID;
        }

        @Override
        @NotNull
        public NameData getReferenceName() {
            // The name is looked up on every call and is not cached here.
            return ExternalAccessManager.getInstance().getIdentifiableName(ExternalAccessManager.IdentifiableKey.ACCOUNTING_AREA_KEY, referenceOID);
        }
    }

    /**
     * This is an implementation of the reference handler for the instance document type
     */
    private class InstanceDocumentReferenceHandler implements ReferenceHandler {

        private static final long serialVersionUID = -4378272169436312593L;
        private final long referenceOID;

        /**
         * Constructor
         *
         * @param referencedOID The referenced OID
         */
        InstanceDocumentReferenceHandler(long referencedOID) {
            // Same positive OID rule as for accounting areas, checked only when assertions are
            // enabled.
            assert referencedOID > 0;
            this.referenceOID = referencedOID;
        }

        @Override
        public long getReferenceOID() {
            return referenceOID;
        }

        @Override
        @NotNull
        public NameData getReferenceName() {
            return ExternalAccessManager.getInstance().getIdentifiableName(ExternalAccessManager.IdentifiableKey.INSTANCE_DOCUMENT_KEY, referenceOID);
        }
    }

    /** The edit controller for {@link PartnerDimensionElementNode} */
    public static class EditController extends DimensionElementElement.EditController<PartnerDimensionElementNode> {

        private static final long serialVersionUID = 3928888369084065412L;

        /**
         * Creates the controller for the given node
         *
         * @param element The instance of the partner dimension element to work with
         */
        private EditController(PartnerDimensionElementNode element) {
            super(element);
        }

        /**
         * Delete and rename are disabled for this element type.
         */
        @Override
        protected UserActionList doGetUserActionList(PartnerDimensionElementNode domNode, DOMExplorerDetailSection explorer) {
            UserActionList userActionList = new UserActionList();
            userActionList.add(new DOMUserActions.AsRootUserAction(explorer, domNode, false));
            userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorer, false));
            userActionList.addSeparator();
            userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorer, domNode, true));
            userActionList.add(new DOMUserActions.CopyNameUserAction(explorer, domNode));
            userActionList.add(new DOMUserActions.SortChildrenUserAction(explorer, domNode));
            // The delete action is still listed but disabled, so users can see it but not run it.
            DOMUserActions.DeleteNodeUserAction replaceAction = new DOMUserActions.DeleteNodeUserAction(explorer, domNode);
            replaceAction.setEnabled(false);
            userActionList.add(replaceAction);
            userActionList.addSeparator();

            DOMUserActions.RenameUserAction renameUserAction = new DOMUserActions.RenameUserAction(explorer, domNode);
            // Renaming is disabled because the displayed name comes from the referenced object.
            renameUserAction.setEnabled(false);
            userActionList.add(renameUserAction);

            userActionList.addSeparator();
            userActionList.add(new RuleActivationHandler.DeActivateElementUserAction(explorer, domNode));

            return userActionList;
        }

    }
}
