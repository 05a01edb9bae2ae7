/*
 * Models a formula field inside a dimension. The node keeps a result data type, an optional number
 * of decimals and an optional selected enum, and passes the formula text and its variables to a
 * FormulaContainer that each constructor builds. Imported nodes read their attributes in
 * loadFromElement and write the same attribute names back in doFillXMLElement, so the two methods
 * must stay in step. Edits arrive through a lazily built edit controller whose operations map form
 * keys to setters; each setter returns the form keys to refresh. Validation checks the formula,
 * the required decimals and reference cycles, and the node listens to the nodes its formula and
 * enum refer to, so changes there schedule revalidation.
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
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.container.FormulaContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxDPSection;
import com.calnolio.common.dom.taxonomy.sections.FormulaDimensionElementElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.CollectionUtil;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.circle.CircleDetection;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A field that represents a formula.
 * Contains the formula text controller and further formula related information.
 */
public class FormulaDimensionElementElement extends DimensionElementElement implements DOMNodeListener, FormulaContainerHolder, CalculatedDimensionElementElement {
    /**
     * Form key of the read-only operation that shows the parent dimension.
     */
    public static final String DIMENSION_ELEMENT = "dimensionElement";
    /**
     * Used both as the XML attribute holding the DataType enum name and as the form key of the
     * data type operation.
     */
    public static final String FORMULA_RESULT_TYPE = "formulaResultType";
    /**
     * Used both as the XML attribute holding the decimal count as a long and as the form key of
     * the decimals operation. setDataType also returns it so the form refreshes the decimals
     * field.
     */
    public static final String FORMULA_DECIMALS = "formulaDecimals";

    private static final long serialVersionUID = 7619947615328988106L;

    private static final UIText typeName = UIText.DE("Formel");
    private static final Symbol formulaSymbol = Symbol.FORMULA_16;

    /**
     * Holds the formula text, its variable delegates and the highlight setting. Most formula
     * edits, validation and XML output are delegated to it.
     */
    private FormulaContainer formulaContainer;

    /**
     * Result type of the formula. It decides whether decimals are required, which XML version is
     * needed and whether the selected enum is listened to.
     */
    private DataType dataType;

    /**
     * Null means no decimals were set. validateNode reports this only for PERCENT and
     * DECIMAL_NUMBER.
     */
    private FormattedNumber decimals;

    /**
     * Created on first request by getEditController and then reused.
     */
    private DOMEditController editController;

    /**
     * Taken into account by register only when dataType is SINGLE_CHOICE. It is still written to
     * XML whenever it is non-null.
     */
    private EnumElement selectedEnum;

    /**
     * Creates a new instance of the FormulaDimensionElementElement class.
     */
    public FormulaDimensionElementElement() {
        // New nodes start as a local-currency value with no decimals, which passes the decimals
        // check in validateNode.
        this.dataType = DataType.VALUE_IN_LOCAL_CURRENCY;
        // The default comes from the property definition and may be null. Every use here checks
        // for null.
        this.selectedEnum = (EnumElement) PropertyEnum.SELECTED_ENUM.getDefaultValueForTableColumnElement();
        // The container gets this node as its holder, so it can call back, for example through
        // fireNodeChanged.
        formulaContainer = new FormulaContainer(this);
    }

    /**
     * Creates a new instance of the FormulaDimensionElementElement class.
     *
     * @param importExportHandler the import_export_handler
     * @param elem the elem
     */
    public FormulaDimensionElementElement(DOMImportExportHandler importExportHandler, LNElement elem) {
        // The superclass reads the shared attributes first. loadFromElement then reads the
        // formula-specific ones.
        super(importExportHandler, elem);
        loadFromElement(importExportHandler, elem);
        // The container reads its own formula data from the same XML element.
        formulaContainer = new FormulaContainer(this, importExportHandler, elem);
    }

    @Override
    public void fillStatistics(Map<String, Integer> statisticsMap) {
        super.fillStatistics(statisticsMap);
        // merge stores 1 when the key is missing and otherwise adds 1, so each formula node counts
        // once. For example, three formula nodes give dimensionFormulaCount = 3.
        statisticsMap.merge("dimensionFormulaCount", 1, (a, b) -> a + b);
    }

    @Override
    public void nodeKilled(DOMExecutionContext ec, AbstractDOMNode deletedNode, AbstractDOMNode parent) {
        // Outside edit mode, when a partner dimension element is deleted from a partner dimension,
        // the formula text is rewritten rather than having the reference dropped by the container.
        // In every other case the container handles the deletion itself.
        if (!ec.isEditMode() && deletedNode instanceof PartnerDimensionElementNode
            && getParentDimension() instanceof PartnerDimensionNode) {
            replaceDeletedNodeVariables(ec, deletedNode);
        } else {
            formulaContainer.nodeKilled(deletedNode);
        }
        // Runs in both branches, because the formula may have become invalid after either change.
        ec.getNodeValidationManager().scheduleValidation(this);
    }

    @Override
    public void subjectChanged(DOMExecutionContext ec, DOMNodeListener.Subject subject) {
        // Every subject registered in register ends up here, and each change only queues a
        // validation of this node.
        ec.getNodeValidationManager().scheduleValidation(this);
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        // Subscribes to every node the formula container reports as relevant, so changes to
        // referenced nodes reach subjectChanged.
        for (Iterator<?> iter = formulaContainer.getRelevantNodes(); iter.hasNext();) {
            subjects.add((AbstractDOMNode) iter.next());
        }
        // The enum and its choice elements matter only for single-choice results. For other types
        // they are not listened to even if selectedEnum is set.
        if (dataType == DataType.SINGLE_CHOICE && selectedEnum != null) {
            subjects.add(selectedEnum);
            subjects.addAll(selectedEnum.findChoiceElements());
        }
    }

    @Override
    public FormulaContainer getFormulaContainer() {
        return formulaContainer;
    }

    @Override
    public void fireNodeChanged(DOMExecutionContext dec) {
        // Exposes nodeChanged through the holder interface, so the formula container can trigger
        // the change notification.
        this.nodeChanged(dec);
    }

    @Override
    public List<DimensionElement> getDimensionList() {
        // A formula element has no dimension list of its own.
        return Collections.emptyList();
    }

    /**
     * Gets the data type.
     *
     * @return the data type
     */
    @Override
    public DataType getDataType() {
        return dataType;
    }

    /**
     * Gets the decimals.
     *
     * @return the decimals
     */
    public FormattedNumber getDecimals() {
        return this.decimals;
    }

    /**
     * Gets the decimals as integer.
     *
     * @return the decimals as integer (0 if null)
     */
    public Integer getDecimalsAsInteger() {
        // Returns 0 when no decimals are set. Otherwise the FormattedNumber is narrowed to an int,
        // for example a stored 2 gives 2.
        return this.decimals == null ? Integer.valueOf(0) : decimals.intValue();
    }

    /**
     * Sets the decimals.
     *
     * @param uic the context
     * @param decimals the decimals
     * @return the list of changed form keys
     */
    private List<String> setDecimals(DOMUIContext uic, FormattedNumber decimals) {
        // Util.equals decides whether anything changed. An unchanged value fires no node change
        // and returns an empty key list, so the form does not refresh.
        if (!Util.equals(decimals, this.decimals)) {
            this.decimals = decimals;
            nodeChanged(uic);
            // The returned key names the form field that must be refreshed.
            return Collections.singletonList("keyDecimals");
        }
        return Collections.emptyList();
    }

    /**
     * Gets the {@link EnumElement} for which the field must be filled manually (if data type is single choice).
     *
     * @return the enum element
     */
    public EnumElement getSelectedEnum() {
        return this.selectedEnum;
    }

    /**
     * Sets the {@link EnumElement} for which the field must be filled manually (if data type is single choice).
     *
     * @param uic the context
     * @param newEnum the new enum
     * @return the list
     */
    public List<String> setSelectedEnum(DOMUIContext uic, EnumElement newEnum) {
        // A change is detected only when the current enum is non-null and equal to the new one.
        boolean isEqual = this.selectedEnum != null && Util.equals(this.selectedEnum, newEnum);
        if (isEqual) {
            return Collections.emptyList();
        } else {
            selectedEnum = newEnum;
            // Goes through fireNodeChanged, which is the same as nodeChanged.
            fireNodeChanged(uic);
            return Collections.singletonList("keySelectionFromEnum");
        }
    }

    /**
     * Gets the EditController for this.
     *
     * @return The EditController.
     */
    @Override
    public DOMEditController getEditController() {
        // Lazy creation means the controller and its operation registrations are built only for
        // nodes that are actually edited.
        if (editController == null) {
            editController = new FormulaDimensionEditController(this);
        }
        return editController;
    }

    /**
     * Creates the DOMDPSection for this type of TreeNode.
     *
     * @param context the context
     * @param model the model
     * @param tabbed not used by this element
     * @param guiMode the GUI mode
     * @param options the options
     * @return the DOMDPSection
     */
    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode guiMode, DOMGUIController.Options... options) {
        // Only the ID display component is shown. The icon is taken from the superclass symbol,
        // not from formulaSymbol.
        return new FormulaDimensionElementElementDPSection(context, model,
            Collections.singletonList(DefaultLNTaxDPSection.DisplayComponents.ID), guiMode, super.getSymbol(), options);
    }

    @Override
    @NotNull
    public UIText getTypeName() {
        return typeName;
    }

    @Override
    protected int getDefaultIconId() {
        // The default icon is always the formula symbol, whatever the data type.
        return formulaSymbol.getIconID();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void validateNode(List<Data> results) {
        super.validateNode(results);
        // Formula errors from the container are added after the superclass results and before the
        // checks on decimals and cycles.
        formulaContainer.validate(results);
        DataType currentDataType = getDataType();
        // PERCENT and DECIMAL_NUMBER need an explicit number of decimals. setDataType gives them 2
        // by default, but the value can later be set to null through the decimals operation.
        if ((Util.equals(currentDataType, DataType.PERCENT) || Util.equals(currentDataType, DataType.DECIMAL_NUMBER))
            && decimals == null) {
            results.add(UIText.DE("Bitte geben Sie eine Anzahl an Nachkommastellen an!"));
        }

        // CircleDetection starts at this node and follows getDescendants. If it finds a cycle, the
        // path is joined into one string inside the message.
        CircleDetection circleDetection = new CircleDetection(this);
        if (circleDetection.detect()) {
            results.add(UIText.textDE("Zirkel gefunden: '%1'").param("%1", (Data) Text.valueOf(CollectionUtil.buildListString(circleDetection.getCirclePath()))).build());
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean isCalculationRelevant() {
        // Formula elements always take part in calculation, even though they list no further
        // relevant elements.
        return true;
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public List<DimensionElementElementInterface> getCalculatedRelevantElements() {
        return Collections.emptyList();
    }

    @Override
    public FormulaResultDataType getDataTypeForFormula() {
        // Turns the field's data type into the result type that the formula evaluator works with.
        return dataType.getFormulaResultDataType();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public Iterator<? extends CircleNode> getDescendants() {
        // build list of descendants.
        // will be used in CircleDetection
        List<DimensionElementElementInterface> resultList = new ArrayList<>();
        // Collects the elements the formula refers to directly, for cycle detection. A delegate is
        // followed only if its node is a DimensionElementElementInterface and it has no dimension
        // reference enum.
        for (VariableDelegate tmpVarDel : formulaContainer.getVariableDelegateList()) {
            if (tmpVarDel.getDelegateNode() instanceof DimensionElementElementInterface
                    && tmpVarDel.getDimReferenceEnum() == null) {
                DimensionElementElementInterface delegateNode = (DimensionElementElementInterface) tmpVarDel.getDelegateNode();
                if (delegateNode != null) {
                    resultList.add(delegateNode);
                }
            }
        }
        // The list is rebuilt on each call, so the iterator reflects the current variable
        // delegates.
        return resultList.iterator();
    }

    @Override
    public String getHttpStructureIOName() {
        // Tag name under which this node appears in the HTTP structure output.
        return "DimensionFormula";
    }

    @Override
    public void fillHTTPOutputMap(Map<String, String> map) {
        super.fillHTTPOutputMap(map);
        // Adds the data type under the shared key and the raw formula text under "Formula", on top
        // of the superclass attributes.
        map.put(HttpOutputTaxonomyNode.HTTP_OUTPUT_KEY_DATA_TYP, getDataType().getStructureIOName());
        map.put("Formula", getFormulaContainer().getFormulaText());
    }

    @Override
    @Nullable
    public Iterator<Map<String, String>> getHttpOutputVariableIterator() {
        // Builds one map per variable delegate. Each map pairs the variable name with the
        // identifier of the node it refers to.
        List<Map<String, String>> variables = new ArrayList<>();
        for (VariableDelegate variableDelegate : formulaContainer.getVariableDelegateList()) {
            Map<String, String> variableMap = new HashMap<>();
            DataTypeHolder dataTypeHolder = variableDelegate.getDelegateNode();
            // The referenced node is looked up again in the tree by the UUID of the delegate node,
            // and its identifier is what gets output.
            AbstractDOMNode referencedNode = getDOMRootNode().findNode(dataTypeHolder.getUUID());

            variableMap.put("VariableName", variableDelegate.getVariableName());
            variableMap.put("VariableNode", referencedNode.getIdentifier());
            variables.add(variableMap);
        }
        return variables.iterator();
    }

    @Override
    protected void nodePasted(DOMExecutionContext ec) {
        // The check for a root node comes first, so the formula container is updated against the
        // parent dimension only when the pasted node is in the tree. A change is fired only when
        // the update reports that something changed.
        if (getDOMRootNode() != null && formulaContainer.update(getParentDimension())) {
            //only call nodeChanged when the node is part of the tree
            nodeChanged(ec);
        }
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        // For example, TRUE_FALSE or any type in the NUMBER group needs only V9_2, while any other
        // type, such as a single choice outside the NUMBER group, needs V2010.
        if (getDataType() != DataType.TRUE_FALSE && getDataType().getGroup() != DataType.DataTypeGroup.NUMBER) {
            return DOMVersion.V2010;
        }
        return DOMVersion.V9_2;
    }

    @Override
    protected void doFillXMLElement(LNElement elem) {
        super.doFillXMLElement(elem);
        // The enum name is what loadFromElement passes back to DataType.valueOf.
        elem.setAttribute(FORMULA_RESULT_TYPE, dataType.name());
        if (selectedEnum != null) {
            // Only the element ID is stored. On import it is resolved back to the node through a
            // reference setter.
            elem.setAttribute("keySelectionFromEnum",
                    XMLUtil.toString(selectedEnum.getElementID()));
        }
        if (decimals != null) {
            // Decimals are written as a whole number, the same form loadFromElement reads with
            // getLong.
            elem.setAttribute(FORMULA_DECIMALS, XMLUtil.toString(decimals.longValue()));
        }
        // The container writes its formula attributes last, into the same element.
        formulaContainer.fillXMLElement(elem);
    }

    @Override
    public UIText getWarningMessage() {
        return getFormulaContainer().getWarningMessage();
    }

    private void replaceDeletedNodeVariables(DOMExecutionContext ec, AbstractDOMNode deletedNode) {
        // Reads the current formula text from the container under the same key that
        // FormulaValueOperation uses.
        String oldFormula = (String) getFormulaContainer().getValue("keyFormula");
        for (VariableDelegate vd : getFormulaContainer().getVariableDelegateList()) {
            // Each variable bound to the deleted node has its name replaced by "0" in the text.
            // For example, "a + b" with b deleted becomes "a + 0".
            if (deletedNode.equals(vd.getDelegateNode())) {
                String variableName = vd.getVariableName();
                oldFormula = oldFormula.replace(variableName, "0");
            }
        }
        // Writing the text back through the container gives the same path as a user edit of the
        // formula.
        getFormulaContainer().setValue(ec, "keyFormula", oldFormula);
    }

    private void loadFromElement(DOMImportExportHandler importExportHandler, LNElement elem) {
        // A missing attribute falls back to VALUE_IN_LOCAL_CURRENCY, so old elements without a
        // result type load as currency values. An unknown name makes DataType.valueOf throw
        // IllegalArgumentException.
        dataType = DataType.valueOf(XMLUtil.getString(elem, FORMULA_RESULT_TYPE, DataType.VALUE_IN_LOCAL_CURRENCY.name()));
        // decimals stays null unless the attribute is present, matching doFillXMLElement, which
        // writes it only when set.
        if (XMLUtil.containsAttribute(elem, "formulaDecimals")) {
            this.decimals = new FormattedNumber(XMLUtil.getLong(elem, FORMULA_DECIMALS), 0, true);
        }
        if (XMLUtil.containsAttribute(elem, "keySelectionFromEnum")) {
            // The enum is referenced by UUID and may not exist yet while loading. The handler
            // calls back later, either with the resolved node or with referenceNotFound.
            importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(elem, "keySelectionFromEnum"),
                    new DOMImportExportHandler.ReferenceSetter() {
                @Override
                public void setReference(DOMNode node) {
                    selectedEnum = (EnumElement) node;
                }

                @Override
                public void referenceNotFound() {
                    // An unresolved reference leaves the node without a selected enum instead of
                    // failing the import.
                    selectedEnum = null;
                }
            });
        }
    }

    /**
     * Sets the data type.
     *
     * @param ec the context
     * @param dataType the data type
     * @return the list of change form values
     */
    private List<String> setDataType(DOMExecutionContext ec, DataType dataType) {
        // Null and unchanged values are ignored without firing a node change.
        boolean isEqual = this.dataType == dataType;
        if (isEqual || dataType == null) {
            return Collections.emptyList();
        } else {
            this.dataType = dataType;
            // Switching to PERCENT or DECIMAL_NUMBER always resets decimals to 2, even if a value
            // was set before. Any other type clears them, so stale decimals are not written to
            // XML.
            if (dataType == DataType.PERCENT || dataType == DataType.DECIMAL_NUMBER) {
                this.decimals = new FormattedNumber(2L, 0, true);
            } else {
                this.decimals = null;
            }
            this.nodeChanged(ec);
            // Both keys are returned because a type change can also change the decimals shown in
            // the form.
            return Arrays.asList(FORMULA_DECIMALS, FORMULA_RESULT_TYPE);
        }
    }

    /**
     * The EditController for this type of TreeNode.
     */
    private static class FormulaDimensionEditController extends DefaultLNTaxEditController<FormulaDimensionElementElement> {
        /**
         * The edit controller maps form keys to singleton operations. Each operation reads from
         * the node and writes back through the node's private setters.
         */
        private static final long serialVersionUID = -2749083794273104416L;

        /**
         * Instantiates a new FormulaDimensionEditController based on the given node
         *
         * @param node the node to create the edit controller for
         */
        private FormulaDimensionEditController(FormulaDimensionElementElement node) {
            super(node);
            // The formula, variable holder and highlight keys are passed straight to the formula
            // container. The other keys use this node's own fields.
            registerEditControllerOperation("keyFormula", FormulaValueOperation.INSTANCE);
            registerEditControllerOperation("keyVariableHolder", VariableHolderOperation.INSTANCE);
            registerEditControllerOperation(FORMULA_RESULT_TYPE, DataTypeOperation.INSTANCE);
            registerEditControllerOperation(FORMULA_DECIMALS, DecimalsOperation.INSTANCE);
            registerEditControllerOperation(DIMENSION_ELEMENT, ParentDimensionOperation.INSTANCE);
            registerEditControllerOperation("keySelectionFromEnum", SelectedEnumOperation.INSTANCE);
            // The field type and parent dimension are registered with read-only operations, so
            // they have getters only.
            registerEditControllerOperation("keyFieldType", FieldTypeOperation.INSTANCE);
            registerEditControllerOperation("keyHighlightFormulaResult", HighlightFormulaResultOperation.INSTANCE);
        }

        /**
         * {@inheritDoc}.
         */
        @Override
        protected UserActionList doGetUserActionList(FormulaDimensionElementElement node, DOMExplorerDetailSection desc) {
            // The actions are grouped by separators: navigation, then cut or copy, sort and
            // delete, then rename, then activation.
            UserActionList actionList = new UserActionList();
            actionList.add(new DOMUserActions.AsRootUserAction(desc, node, false));
            actionList.add(new DOMUserActions.OneFolderUpUserAction(desc, false));
            actionList.addSeparator();
            // Two cut-or-copy actions are added; they differ only in their boolean flag.
            actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(desc, node, true));
            actionList.add(new DOMUserActions.CutOrCopyNodeUserAction(desc, node, false));
            actionList.add(new DOMUserActions.SortChildrenUserAction(desc, node));
            actionList.add(new DOMUserActions.DeleteNodeUserAction(desc, node));
            actionList.addSeparator();
            actionList.add(new DOMUserActions.RenameUserAction(desc, node));
            actionList.addSeparator();
            // The last action switches the element's rule activation.
            actionList.add(new RuleActivationHandler.DeActivateElementUserAction(desc, node));
            return actionList;
        }

        /**
         * Operation for the formula text.
         */
        private static class FormulaValueOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<FormulaDimensionElementElement, Object> {
            private static final long serialVersionUID = -2036834354376418555L;

            /**
             * {@inheritDoc}.
             */
            @Override
            protected List<String> setValue(DOMUIContext context, FormulaDimensionElementElement node,
                    Object newValue) {
                // The container's setter returns the form keys to refresh, and that list is
                // returned unchanged.
                return node.getFormulaContainer().setValue(context, "keyFormula", newValue);
            }

            @Override
            protected Object getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                return node.getFormulaContainer().getValue("keyFormula");
            }

            /** Singleton instance */
            private static final FormulaValueOperation INSTANCE = new FormulaValueOperation();
        }

        /**
         * Operation for the number of decimals.
         */
        private static class DecimalsOperation
            extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<FormulaDimensionElementElement, FormattedNumber> {
            private static final long serialVersionUID = -7042847397979022835L;

            /**
             * {@inheritDoc}.
             */
            @Override
            protected List<String> setValue(DOMUIContext context, FormulaDimensionElementElement node,
                    FormattedNumber newValue) {
                // Goes through setDecimals, so an unchanged value fires no node change and returns
                // no keys.
                return node.setDecimals(context, newValue);
            }

            @Override
            protected FormattedNumber getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                return node.getDecimals();
            }

            /** Singleton instance */
            private static final DecimalsOperation INSTANCE = new DecimalsOperation();
        }

        /**
         * Operation for highlighting the formula result.
         */
        private static class HighlightFormulaResultOperation
                extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<FormulaDimensionElementElement, Object> {
            private static final long serialVersionUID = 8118123181727121980L;

            /**
             * {@inheritDoc}.
             */
            @Override
            protected List<String> setValue(DOMUIContext context, FormulaDimensionElementElement node,
                    Object newValue) {
                // The highlight setting is stored in the formula container under its own key, not
                // on this node.
                return node.getFormulaContainer().setValue(context, "keyHighlightFormulaResult", newValue);
            }

            @Override
            protected Object getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                return node.getFormulaContainer().getValue("keyHighlightFormulaResult");
            }

            /** Singleton instance */
            private static final HighlightFormulaResultOperation INSTANCE = new HighlightFormulaResultOperation();
        }

        /**
         * Operation for the variable holder.
         */
        private static class VariableHolderOperation
                extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<FormulaDimensionElementElement, Object> {
            private static final long serialVersionUID = 8118123181727121990L;

            /**
             * {@inheritDoc}.
             */
            @Override
            protected List<String> setValue(DOMUIContext context, FormulaDimensionElementElement node,
                    Object newValue) {
                // The variable holder value is kept in the formula container alongside the formula
                // text.
                return node.getFormulaContainer().setValue(context, "keyVariableHolder", newValue);
            }

            @Override
            protected Object getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                return node.getFormulaContainer().getValue("keyVariableHolder");
            }

            /** Singleton instance */
            private static final VariableHolderOperation INSTANCE = new VariableHolderOperation();
        }

        /**
         * Operation for the formula result data type.
         */
        private static class DataTypeOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<FormulaDimensionElementElement, DataType> {
            private static final long serialVersionUID = -6740818185163707220L;

            /**
             * {@inheritDoc}.
             */
            @Override
            protected List<String> setValue(DOMUIContext context, FormulaDimensionElementElement node,
                    DataType newValue) {
                // Goes through setDataType, which also resets decimals. A null value is ignored
                // there.
                return node.setDataType(context, newValue);
            }

            /** Singleton instance */
            private static final DataTypeOperation INSTANCE = new DataTypeOperation();

            @Override
            protected DataType getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                return node.getDataType();
            }
        }

        private static class SelectedEnumOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<FormulaDimensionElementElement, EnumElement> {
            private static final long serialVersionUID = -6740818185163707220L;

            /**
             * {@inheritDoc}.
             */
            @Override
            protected List<String> setValue(DOMUIContext context, FormulaDimensionElementElement node,
                    EnumElement newValue) {
                // Goes through setSelectedEnum, which fires the node change and returns the key to
                // refresh.
                return node.setSelectedEnum(context, newValue);
            }

            /** Singleton instance */
            private static final SelectedEnumOperation INSTANCE = new SelectedEnumOperation();

            @Override
            protected EnumElement getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                return node.getSelectedEnum();
            }
        }

        private static class ParentDimensionOperation
            extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<FormulaDimensionElementElement, DimensionElement> {
            private static final long serialVersionUID = 7852345095283260503L;

            @Override
            protected DimensionElement getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                // Read-only. It shows the parent dimension, which cannot be edited here.
                return node.getParentDimension();
            }

            /** Singleton instance */
            private static final ParentDimensionOperation INSTANCE = new ParentDimensionOperation();
        }

        private static class FieldTypeOperation
                extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<FormulaDimensionElementElement, FieldType> {
            private static final long serialVersionUID = 2773979309378476672L;

            @Override
            protected FieldType getValue(DOMUIContext context, FormulaDimensionElementElement node) {
                // Always reports FORMULA, whatever the node's state.
                return FieldType.FORMULA;
            }

            private static final FieldTypeOperation INSTANCE = new FieldTypeOperation();
        }
    }

    /**
     * Configuration the new-node user action uses to create formula elements, with the formula
     * type name and symbol.
     */
    public static class NewFormulaDimensionElementElementConfiguration extends DOMUserActions.NewNodeConfiguration<FormulaDimensionElementElement> {
        /**
         * Kept because configureNewNode needs a UI context to set the icon, and the superclass
         * call does not receive one.
         */
        private final DOMUIContext uiContext;
        public NewFormulaDimensionElementElementConfiguration(DOMUIContext uiContext) {
            super(FormulaDimensionElementElement.class, (Data) UIText.DE("Formel"), formulaSymbol);
            this.uiContext = uiContext;
        }

        @Override
        protected void configureNewNode(FormulaDimensionElementElement dimensionElementElement, AbstractDOMNode actionNode) {
            super.configureNewNode(dimensionElementElement, actionNode);
            // After the superclass configuration, the icon is set from the node's own symbol
            // suggestion, which can differ from the default formula symbol.
            dimensionElementElement.setIconId(uiContext, dimensionElementElement.getSymbolSuggestion().getIconID());
        }

    }
}
