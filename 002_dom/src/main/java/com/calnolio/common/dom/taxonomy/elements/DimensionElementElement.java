/*
 * Models one element of a taxonomy dimension as a DOM node. It holds two value-change restriction
 * flags, an activation flag and an instance-document visibility configuration, and reads and
 * writes them as XML attributes and a child element. The detail panel reaches this state through
 * the nested edit controller: its operations map property keys to the node's getters and setters.
 * Each setter calls nodeChanged and returns the keys of the properties it changed. Validation, run
 * again whenever the parent dimension or folder changes, rejects a default element that is
 * deactivated or whose visibility is restricted.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.container.ConflictContainer;
import com.calnolio.common.dom.taxonomy.sections.DimensionElementElementDPSection;
import com.calnolio.common.dom.taxonomy.widgets.WidgetsUtil;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a dimensional element for configuration in a hierarchy.
 *
 */
public class DimensionElementElement extends AbstractLNTaxNode
        implements DOMNodeListener, DOMGUIController, DimensionElementElementInterface, InstanceDocumentConfigurationHolder,
        ValueChangeRestrictionElement, DeactivatableElement, SelectableListElement {

    private static final long serialVersionUID = -2421079466252780897L;

    /**
     * Type name returned by getTypeName for every instance.
     */
    private static final UIText typeName = UIText.DE("Dimensionselement");

    /**
     * Supplies the fallback icon id in getDefaultIconId and the icon of the new-node
     * configuration.
     */
    private static final Symbol defaultSymbol = Symbol.BII_CUBES;

    /**
     * Key in the HTTP output map whose value is "true" or "false", depending on whether this
     * element is its dimension's default element.
     */
    public static final String HTTP_OUTPUT_KEY_DIMENSION_ELEMENT_IS_DEFAULT = "IsDimensionDefaultElement";

    /**
     * Created on first use by getEditController and reused afterwards.
     */
    private DOMEditController editController;

    /**
     * Restriction flags, each stored as its own XML attribute and changed through an edit
     * controller operation.
     */
    private boolean valueChangeOnlyViaDataImport = false;
    private boolean valueChangeOnlyViaAdminUser = false;

    /**
     * Visibility of this element per instance document; replaced as a whole when the node is read
     * from XML.
     */
    private InstanceDocumentConfiguration instanceDocumentConfiguration;

    /**
     * Drives the symbol, the row colour, validation, the "isActive" attribute and the
     * "Deactivated" HTTP output; a missing attribute reads as true.
     */
    private boolean activated = true;

    public DimensionElementElement() {
        // Only this constructor creates an empty configuration; the XML constructor builds it from
        // the stored child element instead.
        this.instanceDocumentConfiguration = new InstanceDocumentConfiguration();
    }

    /**
     * DOM constructor
     *
     * @param importHandler the importHandler this node should be added to.
     * @param data          the xmlElement with data to be read from LNFileFormat
     */
    public DimensionElementElement(DOMImportExportHandler importHandler, LNElement data) {
        super(importHandler, data);
        // Runs after the base constructor so the fields are filled from the same element;
        // attributes that are absent fall back to false, false and true.
        readFromXml(data);

    }

    @Override
    public void fillStatistics(Map<String, Integer> map) {
        super.fillStatistics(map);

        // Adds one to an existing count or starts it at 1, so three elements yield
        // dimensionElementCount = 3.
        map.merge("dimensionElementCount", 1, Integer::sum);
    }

    @Override
    public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {

    }

    @Override
    public void subjectChanged(DOMExecutionContext executionContext, Subject subject) {
        // The subjects registered below affect whether this element is the default and how its
        // folder restricts it, so any change to them schedules a revalidation of this node.
        executionContext.getNodeValidationManager().scheduleValidation(this);
    }

    @Override
    public void register(Set<Subject> set) {
        // The parent dimension is always watched; the direct parent is watched only when it is a
        // folder.
        set.add(getParentDimension());
        AbstractDOMNode parent = getParent();
        if (parent instanceof DimensionElementFolderElement) {
            set.add(parent);
        }
    }

    @Override
    public DOMEditController getEditController() {
        if (editController == null) {
            editController = new EditController<>(this);
        }
        return editController;
    }

    @Override
    protected void doKill(DOMExecutionContext executionContext) {
    }

    @Override
    @NotNull
    public UIText getTypeName() {
        return typeName;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model,
                                           boolean tabbed, Mode mode, DOMGUIController.Options... options) {
        // Passes the current symbol, so the panel shows the disabled and default overlays computed
        // by getSymbol.
        return new DimensionElementElementDPSection(uiContext, model, null, mode, getSymbol(), options);
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        // Builds the icon in layers: the stored icon id first, then a disabled variant if
        // deactivated, then a DEFAULT_16 overlay if this is the default element; a deactivated
        // default element gets both.
        Symbol symbol = Symbol.tryValueOf(super.getIconId());
        if (!activated) {
            symbol = Symbol.createDisabledSymbol(symbol);
        }
        if (isDefaultDimensionElement()) {
            symbol = Symbol.createCascadingSymbol(symbol, Symbol.DEFAULT_16);
        }
        return symbol;
    }

    @Override
    protected int getDefaultIconId() {
        return defaultSymbol.getIconID();
    }

    @Override
    public int getRowFormatID() {
        // Active elements are drawn blue, deactivated ones gray.
        return activated ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
    }

    @Override
    public boolean isValueChangeOnlyViaDataImport() {
        return valueChangeOnlyViaDataImport;
    }

    @Override
    public boolean isValueChangeOnlyViaAdminUser() {
        return valueChangeOnlyViaAdminUser;
    }

    @Override
    public FormulaResultDataType getDataTypeForFormula() {
        return FormulaResultDataType.TYPELESS;
    }

    @Override
    public InstanceDocumentConfiguration getInstanceDocumentConfiguration() {
        return instanceDocumentConfiguration;
    }

    @Override
    public List<String> setAllInstanceDocuments(DOMUIContext uiContext, boolean newValue) {
        // Nothing is changed or redrawn when the requested value equals the current one.
        boolean updateNeeded = !Util.equals(isAllInstanceDocuments(), newValue);
        if (updateNeeded) {
            // all instance documents is disabled if the folder is not all
            newValue = isParentFolderUnrestricted() ? false : newValue;
            instanceDocumentConfiguration.setAllInstanceDocuments(newValue);
            nodeChanged(uiContext);
            // Compares against the dimension's default view element, so the information message
            // appears only when that element loses visibility for all instance documents.
            if (!newValue && equals(getParentDimension().getDefaultViewElement())) {
                // show message if a dimension default element was marked as not visible to all instance documents
                LNOptionPane.showInformationMessage(uiContext.getXWindow(), UIText.DE("Hinweis"),
                        UITextBlock.DE("Das Dimensionselement ist nicht für alle Berichtseinheiten\n"
                                + "sichtbar und gleichzeitig als Standardelement für eine\n"
                                + "Hintergrunddimension festgelegt. In den Berichtsmappen\n"
                                + "von Berichtseinheiten, die das Dimensionselement nicht\n"
                                + "sehen können, werden daher keine Standardelemente für\n"
                                + "Hintergrunddimensionen angezeigt."));
            }
        }
        // The property key is returned whether or not the value actually changed.
        return Collections.singletonList("allInstanceDocuments");
    }

    @Override
    public boolean isAllInstanceDocuments() {
        return instanceDocumentConfiguration.isAllInstanceDocuments();
    }

    @Override
    public Set<OID> getInstanceDocuments() {
        return instanceDocumentConfiguration.getInstanceDocuments();
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V1801;
    }

    @Override
    protected void nodePasted(DOMExecutionContext executionContext, boolean copyCut, boolean changeName, UUID newParentID) {
        super.nodePasted(executionContext, copyCut, changeName, newParentID);
        // Lets the base class finish the paste first, then adjusts the visibility configuration
        // for the new location, passing on whether the name was changed.
        handleInstanceDocumentConfigurationChangesAfterIWasPasted(executionContext, changeName);
    }

    @Override
    public void validateNode(List<Data> errors) {
        super.validateNode(errors);
        // The restriction check runs only for restricted elements, and the configuration is
        // validated only when the restriction is allowed; a restricted default element therefore
        // gets one error and no configuration errors.
        if (!isAllInstanceDocuments() && checkRestrictionAllowed(errors)) {
            instanceDocumentConfiguration.validateNode(errors);
        }
        // A default element must stay active; this mirrors the visibility rule checked above.
        if (isDefaultDimensionElement() && !isActivated()) {
            errors.add(UIText.DE("Das Standarddimensionselement kann nicht deaktiviert werden!"));
        }
    }

    /**
     * Adds an error and returns false when this is the default element, which blocks the
     * configuration validation in validateNode.
     */
    protected boolean checkRestrictionAllowed(List<Data> errors) {
        if (isDefaultDimensionElement()) {
            errors.add(UIText.DE("Die Sichtbarkeit des Standarddimensionselements kann nicht eingeschränkt werden!"));
            return false;
        }
        return true;
    }

    boolean isDefaultDimensionElement() {
        // Decided by identity against the nearest DimensionElement ancestor; an element with no
        // such ancestor is never the default.
        DimensionElement dimension = getAncestorOrNull(DimensionElement.class);
        return dimension != null && dimension.getDefaultDimensionElementElement() == this;
    }

    /**
     * Acts only when the requested state differs from the current one. The change goes through
     * only if an ancestor dimension exists, the user confirms possible data loss and the dimension
     * accepts this element as its default; otherwise an empty list is returned.
     */
    List<String> setDefaultElement(DOMUIContext uiContext, boolean newValue) {
        if (!Util.equals(isDefaultDimensionElement(), newValue)) {
            DimensionElement dimension = getAncestorOrNull(DimensionElement.class);
            if (dimension != null && confirmDefaultChangeDataLoss(uiContext) && dimension.setDefaultDimensionElement(uiContext, this)) {
                nodeChanged(uiContext);
                return Collections.singletonList("defaultDimensionElement");
            }
        }
        return Collections.emptyList();
    }

    /**
     * Asks for confirmation only when some cube drills down its rows by this element's dimension;
     * otherwise it returns true without a dialog.
     */
    private boolean confirmDefaultChangeDataLoss(DOMUIContext uiContext) {
        boolean drillDownFound = false;
        // Walks the whole tree under the concept root child of the DOM root and stops at the first
        // matching cube.
        Iterator<AbstractDOMNode> it = getDOMRootNode().getChildByClassType(ConceptRootElement.class).getTreeIterator();
        // Non-cube nodes map to null, so the loop sees only cubes.
        Iterator<CubeElement> drillDownIterator = IteratorUtil.getTypeFilterIterator(it, n
                -> (n instanceof CubeElement) ? (CubeElement) n : null);
        DimensionElement dimension = getParentDimension();
        while (drillDownIterator.hasNext()) {
            if (dimension.equals(drillDownIterator.next().getRowDrillDownDimension())) {
                drillDownFound = true;
                break;
            }
        }
        return !drillDownFound || WidgetsUtil.confirmDataLossWhenAnyValuesExists(uiContext);
    }

    /**
     * Boxed accessor used by DataImportOnlyOperation.
     */
    private Boolean getValueChangeOnlyViaDataImport() {
        return valueChangeOnlyViaDataImport;
    }

    /**
     * Updates the flag and marks the node changed only on a real change, returning the edit
     * controller key; an unchanged value yields an empty list.
     */
    private List<String> setValueChangeOnlyViaDataImport(DOMUIContext uiContext, Boolean newValue) {
        if (valueChangeOnlyViaDataImport != newValue) {
            valueChangeOnlyViaDataImport = newValue;
            nodeChanged(uiContext);
            return Collections.singletonList("keyValueChangeOnlyViaDataImport");
        }

        return Collections.emptyList();
    }

    /**
     * Boxed accessor used by AdminUserOnlyOperation.
     */
    private Boolean getValueChangeOnlyViaAdminUser() {
        return valueChangeOnlyViaAdminUser;
    }

    /**
     * Same pattern as the data-import setter, under the key "keyValueChangeOnlyViaUser".
     */
    private List<String> setValueChangeOnlyViaAdminUser(DOMUIContext uiContext, Boolean newValue) {
        if (valueChangeOnlyViaAdminUser != newValue) {
            valueChangeOnlyViaAdminUser = newValue;
            nodeChanged(uiContext);
            return Collections.singletonList("keyValueChangeOnlyViaUser");
        }
        return Collections.emptyList();
    }

    /**
     * check if the parent folder is a folder that is not set to all instance documents and has no instance
     * documents or folders set
     *
     * @return true if that is the case, otherwise false
     */
    private boolean isParentFolderUnrestricted() {
        // Stays false when the parent is not a folder.
        boolean result = false;
        // if the parent is a folder then check its configuration
        if (getParent() instanceof DimensionElementFolderElement) {
            DimensionElementFolderElement folder = (DimensionElementFolderElement) getParent();
            result = !folder.getInstanceDocumentConfiguration().isAllInstanceDocuments()
                    && folder.getInstanceDocumentConfiguration().getInstanceDocumentsAndFolders().isEmpty();
        }
        return result;
    }

    @Override
    protected void parentChanged(DOMExecutionContext executionContext, AbstractDOMNode oldParent,
                                 AbstractDOMNode newParent) {
        super.parentChanged(executionContext, oldParent, newParent);
        // A move changes the children of both the old and the new parent, so each one that is a
        // deactivatable parent has its state propagated again.
        if (oldParent instanceof DeactivatableElementParent) {
            RuleActivationHandler.propagateState((DeactivatableElementParent)oldParent, executionContext);
        }
        if (newParent instanceof DeactivatableElementParent) {
            RuleActivationHandler.propagateState((DeactivatableElementParent)newParent, executionContext);
        }
    }

    @Override
    public void setActive(boolean active, DOMExecutionContext executionContext, boolean skipConfirm) {
        // An unchanged state is a no-op; deactivation asks for confirmation unless skipConfirm is
        // set, and activation never asks.
        if (active != this.activated) {
            // only perform change if state change and confirmation allow/skip it
            boolean tryChange = true;
            // confirm possible data loss when deactivating
            if (!skipConfirm && !active) {
                // This path casts the execution context to a UI context so the data-loss dialog
                // can be shown.
                tryChange = WidgetsUtil.confirmDataLossWhenAnyValuesExists((DOMUIContext) executionContext);
            }
            if (tryChange) {
                activated = active;
                AbstractDOMNode parent = getParent();
                if (parent instanceof DeactivatableElementParent) {
                    // The parent's state is propagated before nodeChanged, so it already reflects
                    // the new activation flag when listeners react.
                    RuleActivationHandler.propagateState((DeactivatableElementParent) parent, executionContext);
                }
                nodeChanged(executionContext);
            }
        }
    }

    @Override
    public boolean dataLossWhenDeactivated(DOMExecutionContext executionContext) {
        // Reads the conflict container stored in the execution properties under
        // "taxonomyConflictContainer" and reports data loss if any instance document holds values.
        ConflictContainer container = (ConflictContainer) executionContext.getExecutionPropertiesMap().get("taxonomyConflictContainer");
        return container.anyInstanceDocumentContainsValues();
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    protected void doFillXMLElement(LNElement data) {
        super.doFillXMLElement(data);

        // Attribute names must match readFromXml; the admin flag is stored as
        // "valueChangeOnlyViaUser".
        data.setAttribute("valueChangeOnlyViaDataImport", XMLUtil.toString(valueChangeOnlyViaDataImport));
        data.setAttribute("valueChangeOnlyViaUser", XMLUtil.toString(valueChangeOnlyViaAdminUser));
        data.setAttribute("isActive", XMLUtil.toString(activated));

        // The configuration is written as a child element named "InstanceDocumentConfiguration",
        // which readFromXml reads back.
        data.addChild(instanceDocumentConfiguration.toLNElement("InstanceDocumentConfiguration"));
    }

    private void readFromXml(LNElement data) {
        // Defaults match the field initializers: both restriction flags false and the element
        // active.
        valueChangeOnlyViaDataImport = XMLUtil.getBoolean(data, "valueChangeOnlyViaDataImport", false);
        valueChangeOnlyViaAdminUser = XMLUtil.getBoolean(data, "valueChangeOnlyViaUser", false);
        activated = XMLUtil.getBoolean(data, "isActive", true);
        LNElement instanceDocumentConfigurationAsXmlElement = data.getChild("InstanceDocumentConfiguration");
        // The configuration is rebuilt from the child element read above.
        instanceDocumentConfiguration = new InstanceDocumentConfiguration(instanceDocumentConfigurationAsXmlElement);
    }

    @Override
    public String getHttpStructureIOName() {
        // Name under which this node appears in the HTTP structure output.
        return "DimensionElement";
    }

    @Override
    public void fillHTTPOutputMap(Map<String, String> map) {
        super.fillHTTPOutputMap(map);
        // "true" when this node equals the parent dimension's default element, otherwise "false".
        map.put(HTTP_OUTPUT_KEY_DIMENSION_ELEMENT_IS_DEFAULT, String.valueOf(equals(getParentDimension().getDefaultDimensionElementElement())));
        // Written inverted, so an active element yields "false".
        map.put("Deactivated", String.valueOf(!activated));
    }

    /**
     * Binds the detail panel property keys to static operation singletons; each key must equal the
     * string the matching node setter returns.
     */
    public static class EditController<T extends DimensionElementElement> extends DefaultLNTaxEditController<T> {

        private static final long serialVersionUID = 7196350612611607919L;

        /**
         * Same key that setDefaultElement returns on success.
         */
        public static final String DEFAULT_DIMENSION_ELEMENT = "defaultDimensionElement";

        EditController(T node) {
            super(node);
            registerEditControllerOperation(DEFAULT_DIMENSION_ELEMENT, DefaultElementOperation.INSTANCE);
            registerEditControllerOperation("keyValueChangeOnlyViaDataImport", DataImportOnlyOperation.INSTANCE);
            registerEditControllerOperation("keyValueChangeOnlyViaUser", AdminUserOnlyOperation.INSTANCE);
            registerEditControllerOperation("allInstanceDocuments", AllInstanceDocumentsOperation.INSTANCE);
            registerEditControllerOperation("instanceDocumentsAndFoldersList", InstanceDocumentsListOperation.INSTANCE);
        }

        @Override
        protected UserActionList doGetUserActionList(T node, DOMExplorerDetailSection section) {
            // Actions are grouped by separators: special views, cut/copy/sort/delete, rename, then
            // the deactivation toggle.
            UserActionList actionList = new UserActionList();

            // Sondersichten
            actionList.add(new DOMUserActions.AsRootUserAction(section, node, false));
            actionList.add(new DOMUserActions.OneFolderUpUserAction(section, false));
            actionList.addSeparator();
            // Redigieren
            actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
            actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
            actionList.add(new DOMUserActions.SortChildrenUserAction(section, node));
            // Uses the nested delete action so the confirmation text depends on the parent type.
            actionList.add(new DeleteElementUserAction(section, node));
            actionList.addSeparator();
            // Bearbeiten
            actionList.add(new DOMUserActions.RenameUserAction(section, node));
            actionList.addSeparator();
            // Deaktivierungs-Aktion
            actionList.add(new RuleActivationHandler.DeActivateElementUserAction(section, node));
            return actionList;
        }
    }

    /**
     * Exposes the default-element state as a Boolean property; setting it goes through
     * setDefaultElement with its confirmation and the dimension's consent.
     */
    private static class DefaultElementOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<DimensionElementElement, Boolean> {

        private static final long serialVersionUID = 5118740572024096888L;

        private static final DefaultElementOperation INSTANCE = new DefaultElementOperation();

        @Override
        protected List<String> setValue(DOMUIContext uiContext, DimensionElementElement node, Boolean data) {
            return node.setDefaultElement(uiContext, data);
        }

        @Override
        protected Boolean getValue(DOMUIContext uiContext, DimensionElementElement node) {
            return node.isDefaultDimensionElement();
        }
    }

    /**
     * Boolean property backed by the data-import restriction flag.
     */
    private static class DataImportOnlyOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DimensionElementElement, Boolean> {

        private static final long serialVersionUID = 3941402984139336302L;

        @Override
        protected List<String> setValue(DOMUIContext context, DimensionElementElement node, Boolean data) {
            return node.setValueChangeOnlyViaDataImport(context, data);
        }

        private static final DataImportOnlyOperation INSTANCE = new DataImportOnlyOperation();

        @Override
        protected Boolean getValue(DOMUIContext context, DimensionElementElement node) {
            return node.getValueChangeOnlyViaDataImport();
        }

    }

    /**
     * Boolean property backed by the admin-user restriction flag.
     */
    private static class AdminUserOnlyOperation extends AbstractDOMEditController.AbstractEditControllerOperation<DimensionElementElement, Boolean> {

        private static final long serialVersionUID = 5043650898296974674L;

        private static final AdminUserOnlyOperation INSTANCE = new AdminUserOnlyOperation();

        @Override
        protected List<String> setValue(DOMUIContext context, DimensionElementElement node, Boolean data) {
            return node.setValueChangeOnlyViaAdminUser(context, data);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, DimensionElementElement node) {
            return node.getValueChangeOnlyViaAdminUser();
        }

    }

    /**
     * Boolean property for visibility to all instance documents, routed through
     * setAllInstanceDocuments and its folder rule.
     */
    private static class AllInstanceDocumentsOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<DimensionElementElement, Boolean> {

        private static final long serialVersionUID = 5422193677013254585L;

        private static final AllInstanceDocumentsOperation INSTANCE = new AllInstanceDocumentsOperation();

        @Override
        protected List<String> setValue(DOMUIContext context, DimensionElementElement node, Boolean data) {
            return node.setAllInstanceDocuments(context, data);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, DimensionElementElement node) {
            return node.isAllInstanceDocuments();
        }
    }

    /**
     * A forced-property operation: setValue ignores the passed list, marks the node changed and
     * reloads the list from the client, then reports both list keys as changed.
     */
    private static class InstanceDocumentsListOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<DimensionElementElement, List<OID>> {

        private static final long serialVersionUID = -8071200944624908960L;

        private static final InstanceDocumentsListOperation INSTANCE = new InstanceDocumentsListOperation();

        @Override
        protected List<String> setValue(DOMUIContext context, DimensionElementElement node, List<OID> data) {
            node.nodeChanged(context);
            node.updateInstanceDocumentsListFromClient(context);
            return Arrays.asList("instanceDocumentsAndFoldersList", "instanceDocumentsList");
        }

        @Override
        protected List<OID> getValue(DOMUIContext context, DimensionElementElement node) {
            // Reads the combined list of instance documents and folders from the node.
            return node.getInstanceDocumentsAndFoldersList();
        }
    }

    private static class DeleteElementUserAction extends DOMUserActions.DeleteNodeUserAction {

        private static final long serialVersionUID = 5435513219122402466L;

        private DeleteElementUserAction(DOMExplorerDetailSection explorerDetailSection, AbstractDOMNode node) {
            super(explorerDetailSection, node);
        }

        @Override
        @NotNull
        protected Data getSingleConfirmationMessage(AbstractDOMNode node) {
            // When the parent is a PartnerDimensionNode, the message also warns that all values
            // recorded for the element are deleted; the node's text goes into the %1 placeholder.
            if (node.getParent() instanceof PartnerDimensionNode) {
                return UIText.textDE("Soll das Element '%1' wirklich gelöscht werden? Alle für das Dimensionselement "
                        + "erfassten Werte werden gelöscht!").param("%1", Text.safeValueOf(node.toString())).build();
            } else {
                return UIText.textDE("Soll das Element '%1' wirklich gelöscht werden?").param("%1", Text.safeValueOf(node.toString()))
                        .build();
            }
        }
    }

    /**
     * Keeps the UI context so configureNewNode can set the icon of a freshly created element.
     */
    public static class NewDimensionElementElementConfiguration
            extends DOMUserActions.NewNodeConfiguration<DimensionElementElement> {

        private final DOMUIContext uiContext;

        public NewDimensionElementElementConfiguration(DOMUIContext uiContext) {
            super(DimensionElementElement.class, UIText.DE("Dimensionselement"), defaultSymbol);
            this.uiContext = uiContext;
        }

        @Override
        protected void configureNewNode(DimensionElementElement newNode, AbstractDOMNode parent) {
            super.configureNewNode(newNode, parent);
            // Replaces the icon with the node's suggested symbol after the base configuration has
            // run.
            newNode.setIconId(uiContext, newNode.getSymbolSuggestion().getIconID());
        }
    }
}
