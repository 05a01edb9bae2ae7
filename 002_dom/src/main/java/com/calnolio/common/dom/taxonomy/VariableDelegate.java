/*
 * A VariableDelegate binds a formula variable name to a DOM node that carries a data type, either
 * a concept field or a table column. For concept nodes it also keeps, per dimension UUID, the
 * dimension element selected for that dimension. Dimensions owned by the formula container are
 * kept out of that map, and any other dimension holds the dimension itself until a concrete
 * element is chosen. setDelegateNode, updateFormulaDimensions and setSelectedDimensionElement keep
 * the map consistent, and validate and refersToDeactivatedDimensionElementElement read it.
 * getXMLElement and loadFromXML round-trip the state, with references resolved later through
 * importer callbacks and an import finalizer.
 */
package com.calnolio.common.dom.taxonomy;

import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElement;
import com.calnolio.common.dom.taxonomy.elements.DeactivatableElementParent;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaContainerHolder;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.RuleActivationHandler;
import com.calnolio.common.dom.taxonomy.elements.RuleType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.lisa.util.formula.VariableNameFormatter;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class VariableDelegate implements Serializable {
    private static final long serialVersionUID = -5433096010677859216L;

    public static final String HTTP_OUTPUT_KEY_VARIABLE_NAME = "VariableName";
    public static final String HTTP_OUTPUT_KEY_VARIABLE_NODE = "VariableNode";

    /**
     * Normalised through VariableNameFormatter in the two string constructors, but taken verbatim
     * from the XML attribute in loadFromXML.
     */
    private String variableName;
    private DataTypeHolder delegateNode; // a field or table column node in the dom
    private Set<DimensionElement> formulaDimensions = new HashSet(); // the dimensions of the formula container
    /**
     * Assigned only by its setter or by an import callback, and written to XML as the enum's
     * element ID.
     */
    private EnumElement dimReferenceEnum;
    /**
     * setDelegateNode clears this unless the new node is a TableColumnElement, and import defaults
     * it to SUMME for table columns; validate uses it to pick the checks a column must pass.
     */
    private RuleType ruleType;

    private final Map<UUID, DimensionElementElementInterface> selectedDimensionElements = new HashMap<>(); // the selected elements of the dimensions of a concept node (if any)

    /**
     * formulaDimensions starts empty here, so a later setDelegateNode puts every dimension of a
     * concept node into the selection map.
     */
    public VariableDelegate(String variableName) {
        this.variableName = VariableNameFormatter.format(variableName);
    }

    /**
     * The list is copied into a fresh set, so later changes to the caller's list have no effect
     * and duplicate dimensions collapse.
     */
    public VariableDelegate(String variableName, List<DimensionElement> formulaDimensions) {
        this.variableName = VariableNameFormatter.format(variableName);
        this.formulaDimensions = new HashSet(formulaDimensions);
    }

    /**
     * delegateNode, dimReferenceEnum and the selection entries are assigned in callbacks
     * registered with the importer, not directly by this constructor.
     */
    public VariableDelegate(FormulaContainerHolder holder, DOMImportExportHandler importer, LNElement element) {
        loadFromXML(holder, importer, element);
    }

    /**
     * The set is changed in place and then the selection map is rebuilt against the same list, so
     * dimensions that just became formula dimensions and have no selection drop out of the map.
     */
    public void updateFormulaDimensions(List<DimensionElement> formulaDimensions) {
        this.formulaDimensions.clear();
        this.formulaDimensions.addAll(formulaDimensions);

        updateDimensionMap(formulaDimensions);
    }

    public String getVariableName() {
        return variableName;
    }

    /**
     * Read-only view; changes must go through the setters so the rules on formula dimensions are
     * kept.
     */
    public Map<UUID, DimensionElementElementInterface> getSelectedDimensionElementMap() {
        return Collections.unmodifiableMap(selectedDimensionElements);
    }

    /**
     * Rebuilds the map from scratch, e.g. a concept with dimensions A and B and formula dimensions
     * {B} yields {A -> A}; a non-concept node leaves the map empty.
     */
    public void setDelegateNode(DataTypeHolder newDelegateNode) {
        delegateNode = newDelegateNode;
        selectedDimensionElements.clear();

        if (newDelegateNode instanceof ConceptElement) {
            for (DimensionElement dim : ((ConceptElement) newDelegateNode).getDimensionList()) {
                if (formulaDimensions.contains(dim)) {
                    continue; //skip that
                }
                selectedDimensionElements.put(dim.getUUID(), dim);
            }
        }

        // ruleType only has meaning for table columns, so switching to any other node drops it.
        if(!(newDelegateNode instanceof TableColumnElement)){
            ruleType = null;
        }
    }

    public DataTypeHolder getDelegateNode() {
        return delegateNode;
    }

    public EnumElement getDimReferenceEnum() {
        return dimReferenceEnum;
    }

    public void setDimReferenceEnum(EnumElement dimReferenceEnum) {
        this.dimReferenceEnum = dimReferenceEnum;
    }

    /**
     * Get an overview of the selected dimension elements.
     * Includes all dimensions of the concept node.
     *
     * @return a map containing the selected dimension elementelemnts for all dimensions of the concept node the delegate refers to
     */
    public Map<UUID, DimensionElementElementInterface> getDimensionElementElementMap() {
        // Non-concept nodes, including null, get an immutable empty map.
        if (delegateNode == null || !(delegateNode instanceof ConceptElement)) {
            return Collections.emptyMap();
        }

        // Each dimension of the concept gets a key even if unselected, so a formula dimension B
        // shows up as B -> null; selections for UUIDs not on the concept are left out.
        Map<UUID, DimensionElementElementInterface> map = new HashMap();
        Set<UUID> elementsOfVariableDelegate = ((ConceptElement) delegateNode).getDimensionList().stream()
                .map(DimensionElement::getUUID)
                .collect(Collectors.toSet());

        for (UUID uuid : elementsOfVariableDelegate) {
            map.put(uuid, selectedDimensionElements.get(uuid));
        }

        return map;
    }

    /**
     * No effect when the UUID has no entry.
     */
    public void removeDimensionEntry(UUID uuidToRemove){
        selectedDimensionElements.remove(uuidToRemove);
    }

    /**
     * Returns true at the first FormulaDimensionElementElement among the values, skipping the
     * given key; e.g. {A -> formula element, B -> plain element} checked with A's UUID gives
     * false.
     */
    public boolean isContainingAFormulaAlready(UUID dontCheckElementWithThisUUID){
        for(UUID uuid : selectedDimensionElements.keySet()){
            if(uuid.equals(dontCheckElementWithThisUUID)){
                continue;
            }
            DimensionElementElementInterface deei = selectedDimensionElements.get(uuid);
            if(deei instanceof FormulaDimensionElementElement){
                return true;
            }
        }
        return false;
    }

    /**
     * A null selection means "clear": a formula dimension loses its entry, while any other
     * dimension falls back to the dimension itself as placeholder.
     */
    public void setSelectedDimensionElement(UUID dimensionParentId, DimensionElementElementInterface selectedElement) {
        if (selectedElement == null) {
            boolean needsProcessing = true;
            // The loop does not stop at a match; a repeated match just removes the same key again.
            for(DimensionElement dim : formulaDimensions){
                if(dim.getElementID().equals(dimensionParentId)){
                    needsProcessing = false;
                    removeDimensionEntry(dimensionParentId);
                }
            }
            // This is a field with an atomic variable - user selected the empty selection

            if(!needsProcessing){
                return;
            }

            // the dimension is not one of the formula container: fall back to the dimension itself
            for (DimensionElement dim : ((ConceptElement) delegateNode).getDimensionList()) {
                if (dim.getElementID().equals(dimensionParentId)) {
                    selectedDimensionElements.put(dimensionParentId, dim);
                }
            }
        } else {
            // Any non-null selection is stored as given, without checking that the dimension
            // belongs to the concept.
            selectedDimensionElements.put(dimensionParentId, selectedElement);
        }
    }

    /**
     * Explicitly updates the dimension elements of the vardelegate according
     * to the delegate node. Dimensions of the delegate node that are contained
     * in {@code dimensionList} and have no selection in
     * {@code selectedDimensionElements} are dropped; for all other dimensions
     * the current selection is kept, or the dimension itself is used.
     *
     * @param dimensionList the dimensions of the formula container
     */
    public void updateDimensionMap(List<DimensionElement> dimensionList) {
        // For non-concept delegates the map is left untouched.
        if (delegateNode instanceof ConceptElement) {
            Map<UUID, DimensionElementElementInterface> map = new HashMap<>();
            // collect the dimensions of the delegate node that are kept
            for (DimensionElement dim : ((ConceptElement) delegateNode).getDimensionList()) {
                // A dimension listed in dimensionList with no current selection is skipped so it
                // stays absent; every other concept dimension is first collected with itself as
                // value.
                if (dimensionList.contains(dim) && (selectedDimensionElements.get(dim.getUUID()) == null
                        || !((ConceptElement) delegateNode).getDimensionList().contains(dim))) {
                    continue;
                }
                map.put(dim.getUUID(), dim);
            }

            // The second pass overlays existing selections, so e.g. A already set to element a1
            // keeps a1 while a dimension new to the concept keeps itself.
            for (Map.Entry<UUID, DimensionElementElementInterface> entry : map.entrySet()) {
                if (!selectedDimensionElements.containsKey(entry.getKey())) {
                    continue;
                }
                map.put(entry.getKey(), selectedDimensionElements.get(entry.getKey()));
            }
            // Filled in place because the field is final; selections for UUIDs no longer on the
            // concept disappear here.
            selectedDimensionElements.clear();
            selectedDimensionElements.putAll(map);

        }
    }

    /**
     * Each early failure (NIL name, missing node, concept checks in a rule) adds one message and
     * returns false, while the table column checks may add several messages before returning;
     * skipTableColumn turns those checks off and inRule turns the concept checks on.
     */
    public boolean validate(List<Data> errors, boolean skipTableColumn, boolean inRule) {
        // Compared ignoring case, so "nil" is rejected too.
        if (variableName.equalsIgnoreCase("NIL")) {
            errors.add(UIText.DE("Variablen dürfen nicht NIL heißen!"));
            return false;
        }

        if(delegateNode == null) {
            errors.add(UIText.DE("Bitte weisen Sie allen Variablen ein Feld oder" +
                    " ein Auswahlelement zu!"));
            return false;
        }

        boolean valid = true;

        if(inRule && delegateNode instanceof  ConceptElement){
            ConceptElement element = (ConceptElement) delegateNode;
            DataType dataType = element.getDataType();
            if(dataType != null){
                // Only concepts whose type is neither TRUE_FALSE nor in the NUMBER group need a
                // selection for every dimension; numeric and boolean concepts pass with unset
                // dimensions.
                if(dataType != DataType.TRUE_FALSE && dataType.getGroup() != DataType.DataTypeGroup.NUMBER){
                    //search for not set dimensions !
                    for(DimensionElement dim : element.getDimensionList()){
                        // The first dimension without an entry ends validation with one message
                        // naming the data type.
                        DimensionElementElementInterface deei = selectedDimensionElements.get(dim.getElementID());
                        if(deei == null){
                            errors.add(UIText.textDE("Bei Variablen mit dem Datentyp '%1' müssen alle Dimensionsspalten gefüllt sein!")
                                    .param("%1", dataType.getName()).build());
                            return false;
                        }
                    }
                }
            }else{
                // A concept with no data type is reported only when validating inside a rule.
                errors.add(UIText.textDE("Für das Feld '%1' ist kein Datentyp gesetzt!")
                        .param("%1", Text.valueOf(element.toString())).build());
                return false;
            }
        }

        if (!skipTableColumn && delegateNode instanceof TableColumnElement) {
            TableColumnElement tce = (TableColumnElement) delegateNode;

            List<TableColumnElement> columnList = tce.getParentTable().getTableColumnElementList();

            // Despite its name this holds the column's data type.
            DataType timePeriod = tce.getDataType();
            // a sum rule requires a numeric data type
            if(timePeriod != null
                    && timePeriod.getGroup() != DataType.DataTypeGroup.NUMBER
                    && ruleType == RuleType.SUMME) {
                errors.add(UIText.textDE("Bitte wählen Sie für die Spalte '%1' einen numerischen " +
                        "Datentyp!")
                        .param("%1", Text.valueOf(tce.toString()))
                        .build());
                valid = false;
            }


            // Unless the rule type is ROW, the column must be aggregated and the table must show
            // its sum row; validity becomes false even when the column list is empty and no
            // message is added.
            if ((!tce.getColumnContainer().isAggregated()
                    || !tce.getParentTable().isShowSumRow())
                    && ruleType != RuleType.ROW) {
                // determine row-number of column
                // add +1 as the index starts on 0...
                if (!columnList.isEmpty()) {
                    // indexOf is zero-based, so the third column is reported as "3"; a column
                    // missing from the list would give 0.
                    int number = columnList.indexOf(tce) + 1;

                    errors.add(UIText.textDE("Bitte aktivieren Sie in den Eigenschaften der " +
                            "Tabelle '%1' das Kontrollkästchen 'Summenzeile anzeigen' und auf dem" +
                            " Reiter 'Spalten' in Zeile '%2' das Kontrollkästchen 'Aggregation'!")
                            .param("%1", Text.valueOf(tce.getParentTable().toString()))
                            .param("%2", Text.valueOf(String.valueOf(number)))
                            .build());
                }

                valid = false;
            }
        }

        return valid;
    }

    /**
     * Answers whether this VariableDelegate refers to a deactivated element, either
     * directly through its delegate node or through a deactivated DimensionElementElement
     * in its dimension map. A formula dimension element counts as deactivated if it is
     * deactivated itself or if all variables of its formula container refer to deactivated elements.
     *
     * @return <code>true</code> if deactivated elements are referred to
     */
    public boolean refersToDeactivatedDimensionElementElement() {
        // A deactivated node answers true at once, and a parent node alone decides the result from
        // its active state without looking at the dimension map.
        if (this.delegateNode instanceof DeactivatableElement && !((DeactivatableElement) delegateNode).isActivated()) {
            return true;
        }
        if (this.delegateNode instanceof DeactivatableElementParent) {
            return (((DeactivatableElementParent) delegateNode).getActiveState() == RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED);
        }

        // Uses the concept-wide map, so only concept nodes reach this loop, and null values for
        // unselected dimensions match none of the branches.
        for (Map.Entry<UUID, DimensionElementElementInterface> entry : getDimensionElementElementMap().entrySet()) {
            if (entry.getValue() instanceof FormulaDimensionElementElement) {
                FormulaDimensionElementElement formulaDimensionElement = (FormulaDimensionElementElement) entry.getValue();
                if (!formulaDimensionElement.isActivated()) {
                    return true;
                }
                // Recurses into every delegate of the formula container; an empty list counts as
                // all deactivated and yields true, and once one delegate is active the && skips
                // the remaining recursive calls.
                List<VariableDelegate> formulaContainerVariableDelegates = formulaDimensionElement.getFormulaContainer().getVariableDelegateList();
                boolean allVariablesRefersToDeactivatedElements = true;
                for (VariableDelegate delegate : formulaContainerVariableDelegates) {
                    allVariablesRefersToDeactivatedElements = allVariablesRefersToDeactivatedElements && delegate.refersToDeactivatedDimensionElementElement();
                }

                if (allVariablesRefersToDeactivatedElements) {
                    return true;
                }
            } else if (entry.getValue() instanceof DimensionElementElement) {
                // A plain dimension element counts only through its own activation flag.
                if (!((DimensionElementElement) entry.getValue()).isActivated()) {
                    return true;
                }
            } else if (entry.getValue() instanceof DeactivatableElementParent
                    && ((DeactivatableElementParent) entry.getValue()).getActiveState() == RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED) {
                return true;
            }
        }

        return false;
    }


    /**
     * Equality covers the selection map, node and name only; ruleType, dimReferenceEnum and
     * formulaDimensions are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VariableDelegate)) {
            return false;
        }

        VariableDelegate that = (VariableDelegate) o;

        if (selectedDimensionElements != null ? !selectedDimensionElements.equals(that.selectedDimensionElements) : that.selectedDimensionElements != null) {
            return false;
        }
        if (delegateNode != null ? !delegateNode.equals(that.delegateNode) : that.delegateNode != null) {
            return false;
        }
        if (variableName != null ? !variableName.equals(that.variableName) : that.variableName != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal delegates hash alike.
        int result = selectedDimensionElements != null ? selectedDimensionElements.hashCode() : 0;
        result = 31 * result + (variableName != null ? variableName.hashCode() : 0);
        result = 31 * result + (delegateNode != null ? delegateNode.hashCode() : 0);
        return result;
    }

    /**
     * Null fields are omitted as attributes, and each selection becomes a dimensionMapEntry child
     * pairing dimension UUID with element ID; formulaDimensions is not written because import
     * takes it from the holder.
     */
    public LNElement getXMLElement(String elementName) {
        LNElement element = new LNElement(elementName);

        element.setAttribute("variableName", XMLUtil.toString(variableName));
        if (delegateNode != null) {
            element.setAttribute("fieldOrTable", XMLUtil.toString(delegateNode.getElementID()));
        }

        if (ruleType != null) {
            element.setAttribute("ruleType", XMLUtil.toString(ruleType.name()));
        }

        if (dimReferenceEnum != null) {
            element.setAttribute("dimReferenceEnum", XMLUtil.toString(dimReferenceEnum.getElementID()));
        }

        for (Map.Entry<UUID, DimensionElementElementInterface> entry : selectedDimensionElements.entrySet()) {
            LNElement entryElement = new LNElement("dimensionMapEntry");
            entryElement.setAttribute("dimensionElementID", XMLUtil.toString(entry.getKey()));
            // Expects every stored selection to be non-null.
            entryElement.setAttribute("dimensionElementElementID", XMLUtil.toString(entry.getValue().getElementID()));
            element.addChild(entryElement);
        }

        return element;
    }

    /**
     * The name is read as stored and not passed through VariableNameFormatter again.
     */
    private void loadFromXML(FormulaContainerHolder holder, DOMImportExportHandler importer, LNElement element) {
        variableName = XMLUtil.getString(element, "variableName");

        if (XMLUtil.containsAttribute(element, "fieldOrTable")) {
            // Once the ID resolves, the node is assigned and a table column without a rule type
            // defaults to SUMME; an unresolved ID is ignored, leaving delegateNode null, which
            // validate reports.
            importer.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "fieldOrTable"), new DOMImportExportHandler.ReferenceSetter() {
                @Override
                public void setReference(DOMNode node) {
                    delegateNode = (DataTypeHolder) node;
                    if(delegateNode instanceof TableColumnElement && ruleType==null){
                        ruleType = RuleType.SUMME;
                    }
                }

                @Override
                public void referenceNotFound() {
                }
            });
        }

        // An empty value leaves ruleType unset; otherwise the text must name a RuleType constant
        // or valueOf throws.
        if(!XMLUtil.getString(element, "ruleType").isEmpty()) {
            ruleType = RuleType.valueOf(XMLUtil.getString(element, "ruleType"));
        }

        // delegateNode is set at this point only if the importer ran the callback immediately;
        // this applies the same SUMME default as the callback.
        if(delegateNode instanceof TableColumnElement && ruleType==null){
            ruleType = RuleType.SUMME;
        }

        if (XMLUtil.containsAttribute(element, "dimReferenceEnum")) {
            importer.addReferenceSetter(XMLUtil.getUUIDOrNull(element, "dimReferenceEnum"), new DOMImportExportHandler.ReferenceSetter() {
                @Override
                public void setReference(DOMNode node) {
                    dimReferenceEnum = (EnumElement) node;
                }

                @Override
                public void referenceNotFound() {
                }
            });
        }

        // The raw double cast adapts the untyped children list to LNElement.
        for (final LNElement entryElement : (List<LNElement>) (List) element.getChildren("dimensionMapEntry")) {
            final UUID parentUUID = XMLUtil.getUUIDOrNull(entryElement, "dimensionElementID");
            // Each resolved element is stored under its dimension UUID, and entries whose element
            // cannot be resolved are silently dropped.
            importer.addReferenceSetter(XMLUtil.getUUIDOrNull(entryElement, "dimensionElementElementID"), new DOMImportExportHandler.ReferenceSetter() {

                @Override
                public void setReference(DOMNode node) {
                    DimensionElementElementInterface deei = (DimensionElementElementInterface) node;
                    selectedDimensionElements.put(parentUUID, deei);
                }

                @Override
                public void referenceNotFound() {
                }
            });
        }

        // Runs after references are resolved: formulaDimensions is taken from the holder, with or
        // without dimensionMapEntry children, and every dimension of the concept that is neither a
        // formula dimension nor already selected gets the dimension itself as its selection,
        // matching what setDelegateNode builds.
        importer.addImportFinalizer(new DOMImportExportHandler.ImportFinalizer() {
            @Override
            public void finalizeImport(DOMImportExportHandler.ImportState importState, AbstractDOMRootNode taxonomyDocument) {
                // Without a holder, formulaDimensions keeps the empty set from its initializer.
                if(holder != null){
                    formulaDimensions = new HashSet(holder.getDimensionList());
                }
                if (delegateNode instanceof ConceptElement) {
                    // With no holder no dimension counts as a formula dimension, so every
                    // unselected concept dimension gets itself as placeholder.
                    List<DimensionElement> dims = (holder == null) ? Collections.emptyList() : holder.getDimensionList();

                    for (DimensionElement dim : ((ConceptElement) delegateNode).getDimensionList()) {
                        if (dims.contains(dim)) {
                            continue;
                        }

                        if(selectedDimensionElements.get(dim.getUUID()) != null){
                            continue;
                        }
                        selectedDimensionElements.put(dim.getUUID(), dim);
                    }
                }
            }
        });
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    /**
     * Stored as given; since setDelegateNode clears it for non-column nodes, set the node before
     * the rule type.
     */
    public void setRuleType(RuleType ruleType) {
        this.ruleType = ruleType;
    }
}
