/*
 * Models a reconciliation node whose fields are chosen as pair combinations and kept in one
 * ElementSelection. Validation, statistics, XML reading and writing, the HTTP combination export
 * and field lookups all read that selection. Edits arrive through the edit controller under
 * KEY_PAIR_FIELDS, whose operation replaces the selection, refreshes drill-down restrictions and
 * then reports the node as changed. Concept deletions and subject changes are passed on to the
 * selection so it stays in step with the rest of the tree. The error-message builders choose a
 * shorter or longer wording depending on where the faulty field sits in the selection.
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
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.sections.reconciliation.PairRelationshipReconciliationElementDPSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A node of type {@link AbstractReconciliationElement.DetailType#VALUE_PER_GROUP_CURRENCY} for pair combinations of fields having the type {@link
 * ReconciliationFieldType#PAIR}.<br>
 */
public class PairRelationshipReconciliationElement extends AbstractReconciliationElement {

    private static final long serialVersionUID = 3317490277812527495L;

    /** The attribute key */
    public static final String KEY_PAIR_FIELDS = "pairFields";

    /**
     * One controller per instance, bound to this node; edits of KEY_PAIR_FIELDS reach fieldManager
     * through it.
     */
    private final DOMEditController editController = new PairFieldsEditController(this);
    /** The field manager for the pair fields */
    private ElementSelection fieldManager = new ElementSelection();

    /** No arg constructor. */
    public PairRelationshipReconciliationElement() {
        // Starts with an empty selection; fields are added later through the edit operation.
        super(DetailType.VALUE_PER_GROUP_CURRENCY);
    }

    /**
     * Creates a Pair relationship reconciliation element from an xml element.
     *
     * @param importExportHandler The node import export handler
     * @param lneXmlElement The corresponding xml element
     */
    public PairRelationshipReconciliationElement(DOMImportExportHandler importExportHandler, LNElement lneXmlElement) {
        super(importExportHandler, lneXmlElement);

        // Runs in the constructor body, after the field initializers have created fieldManager, so
        // reading the FieldChild children can fill the selection.
        initByXMLElement(importExportHandler, lneXmlElement);
    }

    @Override
    public void fillStatistics(Map<String, Integer> mapNodeCounts) {
        super.fillStatistics(mapNodeCounts);

        // merge with Integer::sum starts absent keys at the given value, so totals add up across
        // nodes: elements with 3 and 2 fields give an element count of 2 and a field count of 5.
        mapNodeCounts.merge("reconciliationElementCount", 1, Integer::sum);
        mapNodeCounts.merge("reconciliationElementFieldCount", fieldManager.getFieldConcepts().size(), Integer::sum);
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return UIText.DE("Paarkombination");
    }

    @Override
    @NotNull
    public Symbol getSymbol() {
        return Symbol.MEETING_16;
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode editState,
            DOMGUIController.Options... options) {
        // The tabbed flag and options are not passed on; the section gets only the context, model
        // and edit state.
        return new PairRelationshipReconciliationElementDPSection(context, sectionModel, editState);
    }

    @Override
    public void validateNode(List<Data> errorMessages) {
        // An empty selection is reported as an error, but the other checks still run, so more
        // messages may follow.
        if (fieldManager.isEmpty()) {
            errorMessages.add(UIText.DE("Bitte wählen Sie mindestens ein Feld!"));
        }

        // Empty-folder warnings are collected before the per-field type checks, so they come first
        // in the list.
        addEmptyFolderWarnings(errorMessages);

        // ### Validate fields
        collectFieldTypeErrors(ReconciliationFieldType.PAIR, fieldManager, errorMessages);

    }

    @Override
    public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
        super.nodeKilled(executionContext, killedNode, parent);
        // Only concept deletions touch the selection; after the node is removed, nodeChanged
        // signals that this element's content has changed.
        if (killedNode instanceof ConceptElement) {
            fieldManager.removeNode(killedNode);
            nodeChanged(executionContext);
        }
    }

    @Override
    public void register(Set<DOMNodeListener.Subject> subjects) {
        super.register(subjects);
        // Adds the subjects of the selected fields to those the base class registers.
        fieldManager.collectSubjects(subjects);
    }

    public List<ConceptElement> getPairFields() {
        // The same concept list used by validation, statistics and the export.
        return fieldManager.getFieldConcepts();
    }

    @Override
    public boolean containsField(ConceptElement conceptElement) {
        // Matches by the list's contains, so equals on ConceptElement decides.
        return getPairFields().contains(conceptElement);
    }

    @Override
    public Set<CubeElement> calculateDimensionRestrictionRelevantCubes() {
        // The cubes are derived from the current selection, so they follow every edit of the pair
        // fields.
        return fieldManager.getCubes();
    }

    @Override
    public boolean isAnyFieldFulfillingTheGivenPredicate(Predicate<ConceptElement> predicate) {
        // Stops at the first match; an empty selection always yields false.
        for (ConceptElement conceptElement : getPairFields()) {
            if (predicate.test(conceptElement)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void updateFieldManagers(DOMNodeListener.Subject subject) {
        // Forwards the changed subject so the selection can update its entries.
        this.fieldManager.onSubjectChanged(subject);
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        // The lowest model version in which this node type is available.
        return DOMVersion.V111_2;
    }

    @Override
    protected void doInitByXMLElement(DOMImportExportHandler importExportHandler, LNElement domXmlElement) {
        // The tag must match the one written in doFillXMLElement, or saved fields would not be
        // read back.
        this.fieldManager.readXml(importExportHandler, domXmlElement, "FieldChild");
    }

    @Override
    protected void doFillXMLElement(LNElement domXmlElement) {
        // Base attributes are written before the field children.
        super.doFillXMLElement(domXmlElement);
        this.fieldManager.writeXml(domXmlElement, "FieldChild");
    }

    @Override
    protected void fillErrorMessageForDrillDownMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages, ConceptElement fieldConceptWithErrors,
            ElementSelection fieldManager) {
        // With no parent found, the message names only the field. Otherwise it also names the
        // parent, called a position when the parent is a ConceptElement and a folder when it is
        // not. The other message builders below follow the same pattern.
        final AbstractDOMNode parentNodeInFieldSelection = findParentInConcepts(fieldManager, fieldConceptWithErrors);

        if (parentNodeInFieldSelection == null) {
            errorMessages.add(UIText.textDE("Das Feld '%1' hat keinen Detailaufriss!").param("%1", Text.safeValueOf(fieldConceptWithErrors.toString())).build());
        } else {
            errorMessages.add(UIText.iif(parentNodeInFieldSelection instanceof ConceptElement)
                    .thenDE("Das Feld '%1' unter der Position '%2' hat keinen Detailaufriss!")
                    .otherwise("Das Feld '%1' unter dem Ordner '%2' hat keinen Detailaufriss!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(parentNodeInFieldSelection.toString()))
                    .build());
        }
    }

    @Override
    protected void fillErrorMessageForMultiDimensionMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages, ConceptElement fieldConceptWithErrors,
            ElementSelection fieldManager) {
        final AbstractDOMNode parentNodeInFieldSelection = findParentInConcepts(fieldManager, fieldConceptWithErrors);

        if (parentNodeInFieldSelection == null) {
            errorMessages.add(UIText.textDE("Das Feld '%1' hat keinen multidimensionalen Aufriss!").param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .build());
        } else {
            errorMessages.add(UIText.iif(parentNodeInFieldSelection instanceof ConceptElement)
                    .thenDE("Das Feld '%1' unter der Position '%2' hat keinen multidimensionalen Aufriss!")
                    .otherwise("Das Feld '%1' unter dem Ordner '%2' hat keinen multidimensionalen Aufriss!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(parentNodeInFieldSelection.toString()))
                    .build());
        }
    }

    @Override
    protected void fillErrorMessageForPartnerDimensionMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages, ConceptElement fieldConceptWithErrors,
            DimensionElement expectedPartner, ElementSelection fieldManager) {
        final AbstractDOMNode parentNodeInFieldSelection = findParentInConcepts(fieldManager, fieldConceptWithErrors);

        if (parentNodeInFieldSelection == null) {
            // Here the expected partner dimension becomes an extra parameter: %2 in the short form
            // and %3 in the long one.
            errorMessages.add(UIText.textDE("Das Feld '%1' muss mindestens nach '%2' multidimensional aufgerissen sein!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(expectedPartner.toString()))
                    .build());
        } else {
            errorMessages.add(UIText.iif(parentNodeInFieldSelection instanceof ConceptElement)
                    .thenDE("Das Feld '%1' unter der Position '%2' muss mindestens nach '%3' multidimensional aufgerissen sein!")
                    .otherwise("Das Feld '%1' unter dem Ordner '%2' muss mindestens nach '%3' multidimensional aufgerissen sein!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(parentNodeInFieldSelection.toString()))
                    .param("%3", Text.safeValueOf(expectedPartner.toString()))
                    .build());
        }

    }

    @Override
    protected void fillErrorMessageForTransactionMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages, ConceptElement fieldConceptWithErrors,
            ElementSelection fieldManager) {

        final AbstractDOMNode parentNodeInFieldSelection = findParentInConcepts(fieldManager, fieldConceptWithErrors);

        if (parentNodeInFieldSelection == null) {
            // Names the three accepted detail outlines, with their display names taken from
            // DetailOutlineEnum.
            errorMessages.add(UIText.textDE("Das Feld '%1' muss den Detailaufriss '%2', '%3' oder '%4' haben!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData())
                    .param("%3", DetailOutlineEnum.VALUE_TRANSACTION.getNameData())
                    .param("%4", DetailOutlineEnum.ACCOUNTS_TRANSACTION.getNameData())
                    .build());
        } else {
            errorMessages.add(UIText.iif(parentNodeInFieldSelection instanceof ConceptElement)
                    .thenDE("Das Feld '%1' unter der Position '%2' muss den Detailaufriss '%3', '%4' oder '%5' haben!")
                    .otherwise("Das Feld '%1' unter dem Ordner '%2' muss den Detailaufriss '%3', '%4' oder '%5' haben!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(parentNodeInFieldSelection.toString()))
                    .param("%3", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData())
                    .param("%4", DetailOutlineEnum.VALUE_TRANSACTION.getNameData())
                    .param("%5", DetailOutlineEnum.ACCOUNTS_TRANSACTION.getNameData())
                    .build());
        }
    }

    @Override
    protected void fillErrorMessageForNoPeriodType(ReconciliationFieldType fieldType, List<Data> errorMessages, ConceptElement fieldConceptWithErrors,
            ElementSelection fieldManager) {
        final AbstractDOMNode parentNodeInFieldSelection = findParentInConcepts(fieldManager, fieldConceptWithErrors);

        if (parentNodeInFieldSelection == null) {
            errorMessages.add(UIText.textDE("Das Feld '%1' muss eine Angabe zum Periodentyp enthalten!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .build());
        } else {
            errorMessages.add(UIText.iif(parentNodeInFieldSelection instanceof ConceptElement)
                    .thenDE("Das Feld '%1' unter der Position '%2' muss eine Angabe zum Periodentyp enthalten!")
                    .otherwise("Das Feld '%1' unter dem Ordner '%2' muss eine Angabe zum Periodentyp enthalten!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(parentNodeInFieldSelection.toString()))
                    .build());
        }
    }

    @Override
    protected void fillErrorMessageForSingleDocumentMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages, ConceptElement fieldConceptWithErrors,
            ElementSelection fieldManager) {
        final AbstractDOMNode parentNodeInFieldSelection = findParentInConcepts(fieldManager, fieldConceptWithErrors);

        if (parentNodeInFieldSelection == null) {
            // Same as the transaction case, but only the single-document outline is accepted.
            errorMessages.add(UIText.textDE("Das Feld '%1' muss den Detailaufriss '%2' haben!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData())
                    .build());
        } else {
            errorMessages.add(UIText.iif(parentNodeInFieldSelection instanceof ConceptElement)
                    .thenDE("Das Feld '%1' unter der Position '%2' muss den Detailaufriss '%3' haben!")
                    .otherwise("Das Feld '%1' unter dem Ordner '%2' muss den Detailaufriss '%3' haben!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(parentNodeInFieldSelection.toString()))
                    .param("%3", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData())
                    .build());
        }
    }

    @Override
    protected void fillErrorMessageForLocalCurrencyMisMatch(ReconciliationFieldType fieldType, List<Data> errorMessages, ConceptElement fieldConceptWithErrors,
            ElementSelection fieldManager) {
        final AbstractDOMNode parentNodeInFieldSelection = findParentInConcepts(fieldManager, fieldConceptWithErrors);

        if (parentNodeInFieldSelection == null) {
            // Flags a field whose data type is not reporting currency.
            errorMessages.add(UIText.textDE("Das Feld '%1' hat nicht den Datentyp 'Berichtswährung'!").param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .build());
        } else {
            errorMessages.add(UIText.iif(parentNodeInFieldSelection instanceof ConceptElement)
                    .thenDE("Das Feld '%1' unter der Position '%2' hat nicht den Datentyp 'Berichtswährung'!")
                    .otherwise("Das Feld '%1' unter dem Ordner '%2' hat nicht den Datentyp 'Berichtswährung'!")
                    .param("%1", Text.safeValueOf(fieldConceptWithErrors.toString()))
                    .param("%2", Text.safeValueOf(parentNodeInFieldSelection.toString()))
                    .build());
        }
    }

    @Override
    public String getHttpStructureIOName() {
        // Structure name under which this node appears in the HTTP interface.
        return "ICPairCombination";
    }

    @Override
    public Iterator<Map<String, String>> getHttpIcCombinationIterator() {
        // Builds one map per pair field, in selection order; fields A and B give two maps, each
        // holding that field's identifier under ICFields and the constant PairCombination under
        // ICFieldType. An empty selection gives an empty iterator.
        List<Map<String, String>> combinationList = new ArrayList<>();
        for (ConceptElement pairFieldElement : getPairFields()) {
            Map<String, String> pairCombinationData = new HashMap<>();
            pairCombinationData.put("ICFields", pairFieldElement.getIdentifier());
            pairCombinationData.put("ICFieldType", "PairCombination");
            combinationList.add(pairCombinationData);
        }
        return combinationList.iterator();
    }

    private static final class PairFieldsEditController extends AbstractReconciliationEditController<PairRelationshipReconciliationElement> {

        private static final long serialVersionUID = -4518916023669988917L;

        private PairFieldsEditController(PairRelationshipReconciliationElement reconciliationElement) {
            super(reconciliationElement);

            // Registers the shared operation under KEY_PAIR_FIELDS, the same key that setValue
            // reports as changed.
            registerEditControllerOperation(KEY_PAIR_FIELDS, PairFieldsEditOperation.instance);
        }
    }

    private static class PairFieldsEditOperation
            extends AbstractDOMEditController.AbstractEditControllerOperation<PairRelationshipReconciliationElement, List<AbstractDOMNode>> {

        private static final long serialVersionUID = -7869231262979454664L;

        /**
         * The operation holds no state, since each call gets its element, so a single instance
         * serves every controller.
         */
        private static final PairFieldsEditOperation instance = new PairFieldsEditOperation();

        @Override
        public boolean isForcedProperty(PairRelationshipReconciliationElement domNode, String propertyId) {
            // Returns true for every node and property id.
            return true;
        }

        @Override
        protected List<String> setValue(DOMUIContext context, PairRelationshipReconciliationElement element, List<AbstractDOMNode> nodes) {
            // Replaces the whole selection rather than merging it into the old one.
            element.fieldManager.setNodes(nodes);

            // Drill-down restrictions depend on the selected fields, so they are refreshed only
            // after setNodes. The list returned here gets KEY_PAIR_FIELDS added, so it must be
            // mutable.
            final List<String> resultAttributes = element.refreshDrilldownRestrictions();
            resultAttributes.add(KEY_PAIR_FIELDS);
            // The change is reported only after both the selection and the restrictions are
            // updated.
            element.nodeChanged(context);

            return resultAttributes;
        }

        @Override
        protected List<AbstractDOMNode> getValue(DOMUIContext context, PairRelationshipReconciliationElement element) {
            // Returns the selected nodes themselves, as they are kept in the selection, not only
            // their concepts.
            return element.fieldManager.getNodes();
        }
    }

}
