/*
 * Field container for reference fields. It holds the concept element whose value this field takes
 * over, plus an optional negation flag. Setting "keyReference" fires a node change, lets the
 * concept's synchronizer align values with the new reference, and schedules validation for every
 * reference-type concept in the taxonomy. validate checks that a reference exists and that its
 * data type, dimensions and detail outline are compatible; getRelevantNodes yields only the
 * reference. On XML import the reference is stored as a UUID and filled in later through a
 * callback registered with the import handler.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptRootElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/** {@link DefaultFieldContainer} for {@link FieldType#REFERENCE}. */
public class ReferenceContainer extends DefaultFieldContainer implements CalculatedContainer {

    private static final long serialVersionUID = 4043058064438325390L;

    /** Element the current element is referencing. */
    private ConceptElement reference;

    /** true if the reference's value has to be negated. */
    private Boolean referenceNegated;


    /** Default field container. */
    public ReferenceContainer(ConceptElement conceptElement) {
        super(conceptElement);
    }

    /** Field container of {@link FieldType#REFERENCE} (from XML import). */
    public ReferenceContainer(ConceptElement conceptElement, DOMImportExportHandler importHandler, LNElement xml) {
        super(conceptElement, importHandler, xml);
        // Registers a callback, so reference is still null right after construction and is only
        // set once the import handler resolves the UUID.
        initFromXml(importHandler, xml);
    }


    @Override
    public Object getValue(String modelKey) {
        if (modelKey.equals("keyReference")) {
            return this.reference;
        } else if (modelKey.equals("keyReferenceValueNegated")) {
            return this.referenceNegated;
        } else {
            return super.getValue(modelKey);
        }
    }

    @Override
    public List<String> setValue(DOMUIContext context, String modelKey, Object value) {
        if (modelKey.equals("keyReference")) {
            // The cast lets null through, so a null value clears the reference if one was set.
            return setReference(context, (ConceptElement) value);
        } else if (modelKey.equals("keyReferenceValueNegated")) {
            return setReferenceNegated(context, (Boolean) value);
        } else {
            return super.setValue(context, modelKey, value);
        }
    }

    @Override
    public Iterator<AbstractDOMNode> getRelevantNodes() {
        // Yields the single reference element as the only relevant node.
        return IteratorUtil.getSingleIterator(this.reference);
    }

    @Override
    public void validate(List<Data> errorMessages) {
        // With no reference, this message is the only one added; the superclass validation is
        // skipped in this case.
        if (this.reference == null) {
            errorMessages.add(UIText.DE("Bitte wählen Sie einen Bezug!"));
        } else {
            DataType dataType = getConceptElement().getDataType();
            // If the concept has no data type, all reference checks are skipped, but the
            // superclass validation still runs.
            if (dataType != null) {
                if (!Util.equals(getDataType(), this.reference.getDataType())) {
                    errorMessages.add(UIText.DE("Bitte wählen Sie als Bezug ein Element mit gleichem Datentyp!"));
                }
                List<DimensionElement> myDimList = getConceptElement().getDimensionList();
                ConceptElement finalReferenceElement = this.reference;
                List<ConceptElement> visitedReferences = new ArrayList<>();
                // Follows a chain of references to the first element that is not itself a
                // reference, e.g. A refers to B refers to C gives C; a cycle stops at the first
                // element seen again.
                while (finalReferenceElement != null && finalReferenceElement.getFieldType() == FieldType.REFERENCE
                        && !visitedReferences.contains(finalReferenceElement)) {
                    visitedReferences.add(finalReferenceElement);
                    finalReferenceElement = finalReferenceElement.getReference();
                }
                // Every dimension of this field must also appear in the element at the end of the
                // reference chain. For example, own {A,B} with target {A,B,C} passes, while own
                // {A,B} with target {A} fails. The check is skipped when this field has no
                // dimensions or the chain ends in null.
                if (myDimList.size() > 0 && finalReferenceElement != null
                        && !finalReferenceElement.getDimensionList().containsAll(myDimList)) {
                    errorMessages.add(UIText.DE("Der gewählte multidimensionale Aufriss ist nicht vereinbar mit "
                            + "dem multidimensionalen Aufriss des Bezugs!"));
                }
                // For a reference field whose type is not numeric, the dimensions are compared
                // with the direct reference rather than the chain end. For example, own {A}
                // against reference {A,B}: containsAll is false and the sizes are 1 and 2, so an
                // error is added.
                if (getConceptElement().getFieldType().isReference()
                        && !dataType.getGroup().equals(DataType.DataTypeGroup.NUMBER)) {
                    if (!myDimList.containsAll(this.reference.getDimensionList())
                            && myDimList.size() != this.reference.getDimensionList().size()) {
                        errorMessages.add(UIText.DE("Bei einem Datentypen vom Typ 'Text', 'Zeit' oder"
                                + " 'Sonstiges' muss der multidimensionale Aufriss dem multidimensionalen"
                                + " Aufriss des Bezugs entsprechen!"));
                    }
                }

                DetailOutlineEnum detailOutline = getConceptElement().getDetailOutline();
                DetailOutlineEnum referenceDetailOutline = this.reference.getDetailOutline();
                // If the reference has no detail outline, this field may not have one. If both
                // have one, the reference's isOtherDetailOutlineCompatible decides. A field
                // without a detail outline always passes this check.
                if (referenceDetailOutline == null) {
                    if (detailOutline != null) {
                        errorMessages.add(UIText.DE("Der Bezug besitzt keinen Detailaufriss, deshalb kann kein Detailaufriss gewählt werden!"));
                    }
                } else if (detailOutline != null) {
                    if (!referenceDetailOutline.isOtherDetailOutlineCompatible(detailOutline)) {
                        errorMessages.add(UIText.DE("Der gewählte Detailaufriss ist nicht vereinbar mit dem Detailaufriss des Bezugs!"));
                    }
                }

            }
            // Runs after the reference checks, so reference errors come first in the list.
            super.validate(errorMessages);
        }
    }

    @Override
    public boolean isDrillDownActivated() {
        // Drill-down follows the referenced element and is off while there is no reference.
        return this.reference == null ? false : this.reference.isDrilldownActivated();
    }

    @Override
    protected List<String> setDataType(DOMUIContext context, DataType dataType, boolean updateReferences) {
        // A data type change is accepted only when clearing it or when it equals the reference's
        // data type. Any other type, or any type while no reference is set, changes nothing and
        // returns an empty list.
        if (dataType == null || (reference != null && Util.equals(reference.getDataType(), dataType))) {
            List<String> result = new ArrayList<>();
            // Negation applies only to numbers, so a cleared or non-numeric type resets the flag
            // to null.
            if (dataType == null || !Util.equals(dataType.getGroup(), DataType.DataTypeGroup.NUMBER)) {
                result.addAll(setReferenceNegated(context, null));
            }
            result.addAll(super.setDataType(context, dataType, updateReferences));
            List<PropertyEnum> keysToValidate = new ArrayList<>();
            Collections.addAll(keysToValidate, PropertyEnum.AGGREGATION, PropertyEnum.DEBIT_CREDIT,
                    PropertyEnum.DEBIT_CREDIT_LOOK_AND_FEEL,
                    PropertyEnum.DETAIL_OUTLINE);
            // After the type change, the synchronizer resets the listed properties where they are
            // inactive for this field type and the new data type. Their changed keys are merged
            // into the result.
            result.addAll(getConceptElement().getSynchronizer().resetInactiveValues(keysToValidate, context,
                    getConceptElement().getFieldType(), dataType));
            return result;
        }
        return Collections.emptyList();
    }

    private List<String> setReference(DOMUIContext context, ConceptElement reference) {
        // Setting the same reference, including null over null, fires nothing and reports no
        // change.
        if (Util.equals(this.reference, reference)) {
            return Collections.emptyList();
        }

        List<String> changed = new ArrayList<>();
        changed.add("keyReference");

        this.reference = reference;
        // The event fires after the field is assigned, so listeners already see the new reference.
        fireNodeChanged(context);

        // The new reference, which may be null, is handed to the synchronizer, and the keys it
        // changes are added after "keyReference".
        changed.addAll(getConceptElement().getSynchronizer().synchronizeReferenceValues(context, reference));
        // All reference concepts are rescheduled, not just this one, because validate follows
        // chains of references that may pass through this field.
        scheduleReferenceValidation(context);

        return changed;
    }

    private List<String> setReferenceNegated(DOMUIContext context, @Nullable Boolean newRefNegated) {
        if (Util.equals(this.referenceNegated, newRefNegated)) {
            return Collections.emptyList();
        }

        this.referenceNegated = newRefNegated;
        fireNodeChanged(context);

        return Arrays.asList("keyReferenceValueNegated");
    }

    private void scheduleReferenceValidation(DOMExecutionContext context) {
        Taxonomy taxonomy = getConceptElement().getDOMRootNode();
        // A concept element without a root node gets no validation scheduled.
        if (taxonomy != null) {
            Iterator<ConceptElement> references = findConceptElements(taxonomy);

            while (references.hasNext()) {
                ConceptElement referenceElement = references.next();
                context.getNodeValidationManager().scheduleValidation(referenceElement);
            }
        }
    }

    @Override
    public void fillXMLElement(LNElement element) {
        super.fillXMLElement(element);

        // A null flag is not written; since initFromXml reads a missing attribute as false, null
        // comes back as false after a round trip.
        if (this.referenceNegated != null) {
            element.setAttribute("isReferenceNegated", XMLUtil.toString(this.referenceNegated.booleanValue()));
        }

        if (this.reference != null) {
            // Stored as the element ID, which initFromXml registers with the import handler for
            // later lookup.
            element.setAttribute("referenceUUID", XMLUtil.toString(this.reference.getElementID()));
        }
    }

    private void initFromXml(DOMImportExportHandler importHandler, LNElement xml) {
        this.referenceNegated = XMLUtil.getBoolean(xml, "isReferenceNegated", false);

        if (XMLUtil.containsAttribute(xml, "referenceUUID")) {
            // The import handler looks the target up later. The setter assigns the found node,
            // cast to ConceptElement, and referenceNotFound leaves the reference null.
            importHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(xml, "referenceUUID"),
                    new DOMImportExportHandler.ReferenceSetter() {

                @Override
                public void setReference(DOMNode referenceNode) {
                    ReferenceContainer.this.reference = (ConceptElement) referenceNode;
                }

                @Override
                public void referenceNotFound() {
                    ReferenceContainer.this.reference = null;
                }
            });
        }
    }

    private Iterator<ConceptElement> findConceptElements(AbstractDOMRootNode taxonomy) {
        // The search starts at the ConceptRootElement child if there is one, otherwise at the
        // taxonomy itself.
        ConceptRootElement conceptRootElement = taxonomy.getChildByClassType(ConceptRootElement.class);
        final AbstractDOMNode elementRoot = conceptRootElement != null ? conceptRootElement : taxonomy;
        // Walks the whole tree below that root. The filter maps each node to itself when it is a
        // concept with a reference field type, and to null otherwise.
        return new IteratorUtil.TypeFilterIterator<ConceptElement, AbstractDOMNode>(IteratorUtil.getTreeIterator(new Tree<AbstractDOMNode>() {

            @Override
            public AbstractDOMNode getRoot() {
                return elementRoot;
            }

            @Override
            public Iterator<? extends AbstractDOMNode> getChildren(AbstractDOMNode element) {
                return element.getChildren().iterator();
            }
        })) {

            @Override
            public ConceptElement filter(AbstractDOMNode obj) {
                if (obj instanceof ConceptElement && ((ConceptElement) obj).getFieldType().isReference()) {
                    return (ConceptElement) obj;
                }
                return null;
            }
        };
    }
}
