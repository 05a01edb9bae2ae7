/*
 * Keeps one reconciliation between two sides, each a selection of concept fields: a receiver side
 * and a supplier side. The edit controller's two registered operations replace a side's nodes and
 * then fire nodeChanged. XML import and export read and write each side under its own child tag.
 * validateNode checks that both sides are filled, disjoint and share one period type, then runs
 * the inherited folder and field-type checks, which call back into the fillErrorMessageFor methods
 * for side-specific German messages. Node removals and subject changes are passed on to both
 * selections so they follow the node tree.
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
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.sections.reconciliation.ReconciliationElementDPSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * DOMElement handling reconciliation-relevant data.
 *
 * It references all fields relevant to a reconciliation for one intercompany partner combination.
 */
public class ReconciliationElement extends AbstractReconciliationElement {

	private static final long serialVersionUID = -5819302311500373258L;

	/**
	 * Property keys under which the edit controller registers the two field operations, also
	 * reported back by setValue as the changed property; callers must use these exact strings, so
	 * changing a value changes the key they have to pass.
	 */
	public static final String KEY_RECEIVER_FIELDS = "receiverFields";
	public static final String KEY_SUPPLIER_FIELDS = "suppliereFields";

	/**
	 * One controller per element, bound to this instance; its constructor registers the receiver
	 * and supplier operations.
	 */
	private final DOMEditController editController = new ReconciliationEditController(this);

	/**
	 * Receiver-side selection: written and read under the "ReceiverChild" tag and exported over
	 * HTTP with field type "Buyer", while the supplier side uses "SupplierChild" and "Seller".
	 */
	private ElementSelection receiverFields = new ElementSelection();
	private ElementSelection supplierFields = new ElementSelection();

	public ReconciliationElement() {
		// A new element starts with the group-currency value detail type, passed to the parent
		// constructor.
		super(DetailType.VALUE_PER_GROUP_CURRENCY);
	}

	/**
	 * Constructor to be used in the import process.
	 */
	public ReconciliationElement(DOMImportExportHandler ioHandler, LNElement source) {
		// Instance field initializers run only after super(...) returns, so both selections and
		// the edit controller exist by the time the XML content is read on the next line.
		super(ioHandler, source);
		// Reads this element's own XML data; doInitByXMLElement below fills the receiver and
		// supplier selections from their child tags.
		initByXMLElement(ioHandler, source);
	}

	@Override
	@SuppressWarnings("boxing")
	public void fillStatistics(Map<String, Integer> statistics) {
		super.fillStatistics(statistics);
		// Counters add up across all elements: each element adds 1 to the element count and the
		// sizes of both sides to the field count, e.g. 2 supplier plus 3 receiver fields add 5.
		statistics.merge("reconciliationElementCount", 1, Integer::sum);
		statistics.merge("reconciliationElementFieldCount",
				this.supplierFields.getFieldConcepts().size()
						+ this.receiverFields.getFieldConcepts().size(),
				Integer::sum);
	}

	@Override
	public DOMEditController getEditController() {
		return this.editController;
	}

	
	@Override
	@NotNull
	public Data getTypeName() {
		// German display name shown to users as the type of this node.
		return UIText.DE("Leistungsbeziehung");
	}
	
	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.ARROW_LEFT_RIGHT_BLUE_16;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed,
			DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		// The tabbed flag and options are not used; the section is built only from context, model
		// and mode.
		return new ReconciliationElementDPSection(uiContext, model, mode);
	}

	@Override
	public void validateNode(List<Data> resultList) {
		// The two emptiness checks are independent, so an element with no fields at all gets both
		// messages.
		if (this.receiverFields.isEmpty()) {
			resultList.add(UIText.DE("Bitte wählen Sie mindestens ein Feld beim Leistungsempfänger!"));
		}
		if (this.supplierFields.isEmpty()) {
			resultList.add(UIText.DE("Bitte wählen Sie mindestens ein Feld beim Leistungserbringer!"));
		}
		// Copies the receiver list and keeps only fields also chosen on the supplier side, e.g.
		// receiver [A, B, C] and supplier [B, C, D] leave [B, C].
		final List<ConceptElement> intersection = new ArrayList<>(this.receiverFields.getFieldConcepts());
		intersection.retainAll(this.supplierFields.getFieldConcepts());
		if (!intersection.isEmpty()) {
			StringBuilder bld = new StringBuilder();
			// Builds a quoted, comma-separated list with the separator only between entries, e.g.
			// 'B', 'C'.
			for(Iterator<ConceptElement> it = intersection.iterator(); it.hasNext();) {
				ConceptElement elem = it.next();
				bld.append("'").append(elem).append("'");
				if (it.hasNext()) {
					bld.append(", ");
				}
			}
			// One overlapping field selects the singular message and more than one the plural; the
			// list is passed in as %1.
			resultList.add(UIText.iif(intersection.size() == 1).thenDE("Das Feld %1 kann beim Leistungserbringer und Leistungsempfänger nicht gewählt werden!")
					.otherwise("Die Felder %1 können beim Leistungserbringer und Leistungsempfänger nicht gewählt werden!")
					.param("%1", Text.safeValueOf(bld.toString())).build());
		}
		// Supplier fields come first, so the first supplier field (or the first receiver field if
		// the supplier side is empty) sets the reference period type; every later field is
		// compared with it.
		final List<ConceptElement> combinedFields = new ArrayList<>(this.supplierFields.getFieldConcepts());
		combinedFields.addAll(this.receiverFields.getFieldConcepts());
		PeriodTypeEnum periodType = null;
		for (ConceptElement elem : combinedFields) {
			// A field whose period type is null leaves the reference unset, so the next field
			// supplies it.
			if (periodType == null) {
				periodType = elem.getPeriodType();
			} else if(!Util.equals(elem.getPeriodType(), periodType)){
				// Only one period-type message is added, however many fields differ, because the
				// loop stops at the first mismatch.
				resultList.add(UIText.DE("Der Periodentyp der Felder muss übereinstimmen!"));
				break;
			}
		}
		// Inherited checks follow; each side is passed with its field type, so the
		// fillErrorMessageFor callbacks below can pick receiver or supplier wording.
		addEmptyFolderWarnings(resultList);
		collectFieldTypeErrors(ReconciliationFieldType.RECEIVER, this.receiverFields, resultList);
		collectFieldTypeErrors(ReconciliationFieldType.SUPPLIER, this.supplierFields, resultList);
	}

	@Override
	public void nodeKilled(DOMExecutionContext execContext, AbstractDOMNode childNode, AbstractDOMNode oldParent) {
		// The parent runs first; then the removed node is dropped from both sides, and nodeChanged
		// is fired even if the node was in neither selection.
		super.nodeKilled(execContext, childNode, oldParent);
		this.receiverFields.removeNode(childNode);
		this.supplierFields.removeNode(childNode);
		nodeChanged(execContext);
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects) {
		// Adds the subjects of both selections, so that changes to selected nodes reach this
		// element and are passed on through updateFieldManagers.
		super.register(subjects);
		this.receiverFields.collectSubjects(subjects);
		this.supplierFields.collectSubjects(subjects);
	}

	public List<ConceptElement> getReceiverFields(){
		// Gives back whatever the selection returns for its field concepts.
		return this.receiverFields.getFieldConcepts();
	}

	public List<ConceptElement> getSupplierFields(){
		return this.supplierFields.getFieldConcepts();
	}

	@Override
	public boolean containsField(ConceptElement field) {
		// True when the field is selected on either side; isReceiverField tells which one.
		return (this.receiverFields.getFieldConcepts().contains(field)
				|| this.supplierFields.getFieldConcepts().contains(field));
	}

	@Override
	public Set<CubeElement> calculateDimensionRestrictionRelevantCubes() {
		// Cubes come from the fields of each side.
		final Set<CubeElement> result = new HashSet<>();
		final Set<CubeElement> receiverCubes = this.receiverFields.getCubes();
		final Set<CubeElement> supplierCubes = this.supplierFields.getCubes();
		// cubes are only relevant when both sides have fields
		if(!(receiverCubes.isEmpty() || supplierCubes.isEmpty())){
			// If either side has no cubes the result stays empty, e.g. receiver cubes {X} and
			// supplier cubes {} give {}; otherwise it holds the union of both sets.
			result.addAll(receiverCubes);
			result.addAll(supplierCubes);
		}
		return result;
	}

	@Override
	public boolean isAnyFieldFulfillingTheGivenPredicate(Predicate<ConceptElement> predicate) {
		// Receiver fields are tested before supplier fields, and the first match returns at once,
		// so the predicate may not be called for every field.
		for(ConceptElement c : getReceiverFields()) {
			if(predicate.test(c)) {
				return true;
			}
		}
		for(ConceptElement c : getSupplierFields()) {
			if(predicate.test(c)) {
				return true;
			}
		}
		return false;
	}

	public boolean isReceiverField(ConceptElement field){
		// The assert requires the field to be on one of the two sides; with assertions off, a
		// field on neither side gives false, the same answer as for a supplier field.
		final boolean isReceiver = this.receiverFields.getFieldConcepts().contains(field);
		assert isReceiver || this.supplierFields.getFieldConcepts().contains(field) : "snh: field is no receiver field nor a supplier field : " + field;
		return isReceiver;
	}

	@Override
	protected void updateFieldManagers(DOMNodeListener.Subject subject) {
		// Each change notification goes to both selections, supplier first, so both can update
		// their state for that subject.
		this.supplierFields.onSubjectChanged(subject);
		this.receiverFields.onSubjectChanged(subject);
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Lowest DOM version that can hold this element type.
		return DOMVersion.V111_2;
	}

	@Override
	protected void doFillXMLElement(LNElement docElem) {
		super.doFillXMLElement(docElem);
		// The tag names here must match those read in doInitByXMLElement, or a saved element would
		// reload with empty sides.
		this.receiverFields.writeXml(docElem, "ReceiverChild");
		this.supplierFields.writeXml(docElem, "SupplierChild");
	}

	@Override
	protected void doInitByXMLElement(DOMImportExportHandler ioHandler, LNElement src) {
		// Reads each side from its own child tag; a side whose tag is absent depends on what
		// readXml does with it.
		this.receiverFields.readXml(ioHandler, src, "ReceiverChild");
		this.supplierFields.readXml(ioHandler, src, "SupplierChild");
	}

	@Override
	protected void fillErrorMessageForDrillDownMisMatch(ReconciliationFieldType fieldType, List<Data> target, ConceptElement field,
			ElementSelection elementSelection) {
		// Shared pattern for all message builders: find where the field sits in the selection; no
		// parent gives a message naming only the field, a concept parent adds it as a "Position",
		// any other parent adds it as a folder ("Ordner"). The field type chooses the receiver or
		// supplier wording.
		final AbstractDOMNode parent = findParentInConcepts(elementSelection, field);
		if (parent == null) {
			target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER).thenDE("Das Feld '%1' des Leistungsempfängers hat keinen Detailaufriss!")
					.otherwise("Das Feld '%1' des Leistungserbringers hat keinen Detailaufriss!")
					.param("%1", Text.safeValueOf(field.toString())).build());
		} else {
			// Parent is a concept, so the message places the field under a position rather than a
			// folder.
			if (parent instanceof ConceptElement) {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter der Position '%2' des Leistungsempfängers hat keinen Detailaufriss!")
						.otherwise("Das Feld '%1' unter der Position '%2' des Leistungserbringers hat keinen Detailaufriss!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			} else {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter dem Ordner '%2' des Leistungsempfängers hat keinen Detailaufriss!")
						.otherwise("Das Feld '%1' unter dem Ordner '%2' des Leistungserbringers hat keinen Detailaufriss!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement#fillErrorMessageForMultiDimensionMisMatch(com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType, java.util.List, com.calnolio.common.dom.taxonomy.elements.ConceptElement, com.calnolio.common.dom.taxonomy.elements.ElementSelection)
	 */
	@Override
	protected void fillErrorMessageForMultiDimensionMisMatch(ReconciliationFieldType fieldType, List<Data> target, ConceptElement field,
			ElementSelection elementSelection) {
		// Same three-way choice of wording as the drill-down message, here reporting that the
		// field has no multidimensional breakdown.
		final AbstractDOMNode parent = findParentInConcepts(elementSelection, field);
		if (parent == null) {
			target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER).thenDE("Das Feld '%1' des Leistungsempfängers hat keinen multidimensionalen Aufriss!")
					.otherwise("Das Feld '%1' des Leistungserbringers hat keinen multidimensionalen Aufriss!")
					.param("%1", Text.safeValueOf(field.toString())).build());
		} else {
			if (parent instanceof ConceptElement) {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter der Position '%2' des Leistungsempfängers hat keinen multidimensionalen Aufriss!")
						.otherwise("Das Feld '%1' unter der Position '%2' des Leistungserbringers hat keinen multidimensionalen Aufriss!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			} else {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter dem Ordner '%2' des Leistungsempfängers hat keinen multidimensionalen Aufriss!")
						.otherwise("Das Feld '%1' unter dem Ordner '%2' des Leistungserbringers hat keinen multidimensionalen Aufriss!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement#fillErrorMessageForPartnerDimensionMisMatch(com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType, java.util.List, com.calnolio.common.dom.taxonomy.elements.ConceptElement, com.calnolio.common.dom.taxonomy.elements.DimensionElement, com.calnolio.common.dom.taxonomy.elements.ElementSelection)
	 */
	@Override
	protected void fillErrorMessageForPartnerDimensionMisMatch(ReconciliationFieldType fieldType, List<Data> target,
			ConceptElement field, DimensionElement missingParent, ElementSelection elementSelection) {
		// The missing dimension is always passed in as an extra parameter: %2 when there is no
		// parent, %3 when the parent takes %2.
		final AbstractDOMNode parent = findParentInConcepts(elementSelection, field);
		if (parent == null) {
			target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER).thenDE("Das Feld '%1' des Leistungsempfängers muss mindestens nach '%2' multidimensional aufgerissen sein!")
					.otherwise("Das Feld '%1' des Leistungserbringers muss mindestens nach '%2' multidimensional aufgerissen sein!")
					.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(missingParent.toString())).build());
		} else {
			// With a parent the placeholders move up by one: %2 names the parent and %3 the
			// required dimension.
			if (parent instanceof ConceptElement) {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter der Position '%2' des Leistungsempfängers muss mindestens nach '%3' multidimensional aufgerissen sein!")
						.otherwise("Das Feld '%1' unter der Position '%2' des Leistungserbringers muss mindestens nach '%3' multidimensional aufgerissen sein!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString()))
						.param("%3", Text.safeValueOf(missingParent.toString())).build());
			} else {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter dem Ordner '%2' des Leistungsempfängers muss mindestens nach '%3' multidimensional aufgerissen sein!")
						.otherwise("Das Feld '%1' unter dem Ordner '%2' des Leistungserbringers muss mindestens nach '%3' multidimensional aufgerissen sein!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString()))
						.param("%3", Text.safeValueOf(missingParent.toString())).build());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement#fillErrorMessageForTransactionMisMatch(com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType, java.util.List, com.calnolio.common.dom.taxonomy.elements.ConceptElement, com.calnolio.common.dom.taxonomy.elements.ElementSelection)
	 */
	@Override
	protected void fillErrorMessageForTransactionMisMatch(ReconciliationFieldType fieldType, List<Data> target, ConceptElement field, ElementSelection elementSelection) {
		// The required detail outlines come from the enum's display names, so renaming an outline
		// also changes these messages.
		final AbstractDOMNode parent = findParentInConcepts(elementSelection, field);
		if (parent == null) {
			// Without a parent the three allowed outlines fill %2 to %4; with a parent they move
			// to %3 to %5.
			target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER).thenDE("Das Feld '%1' des Leistungsempfängers muss den Detailaufriss '%2', '%3' oder '%4' haben!")
					.otherwise("Das Feld '%1' des Leistungserbringers muss den Detailaufriss '%2', '%3' oder '%4' haben!")
					.param("%1", Text.safeValueOf(field.toString())).param("%2", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData())
					.param("%3", DetailOutlineEnum.VALUE_TRANSACTION.getNameData()).param("%4", DetailOutlineEnum.ACCOUNTS_TRANSACTION.getNameData()).build());
		} else {
			if (parent instanceof ConceptElement) {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter der Position '%2' des Leistungsempfängers muss den Detailaufriss '%3', '%4' oder '%5' haben!")
						.otherwise("Das Feld '%1' unter der Position '%2' des Leistungserbringers muss den Detailaufriss '%3', '%4' oder '%5' haben!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString()))
						.param("%3", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData()).param("%4", DetailOutlineEnum.VALUE_TRANSACTION.getNameData())
						.param("%5", DetailOutlineEnum.ACCOUNTS_TRANSACTION.getNameData()).build());
			} else {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter dem Ordner '%2' des Leistungsempfängers muss den Detailaufriss '%3', '%4' oder '%5' haben!")
						.otherwise("Das Feld '%1' unter dem Ordner '%2' des Leistungserbringers muss den Detailaufriss '%3', '%4' oder '%5' haben!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString()))
						.param("%3", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData()).param("%4", DetailOutlineEnum.VALUE_TRANSACTION.getNameData())
						.param("%5", DetailOutlineEnum.ACCOUNTS_TRANSACTION.getNameData()).build());
			}
		}
	}

	@Override
	protected void fillErrorMessageForNoPeriodType(ReconciliationFieldType fieldType, List<Data> target, ConceptElement field,
			ElementSelection elementSelection) {
		// Reports a field that has no period type, placed under a position, a folder, or nothing,
		// as in the other builders.
		final AbstractDOMNode parent = findParentInConcepts(elementSelection, field);
		if (parent == null) {
			target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER).thenDE("Das Feld '%1' des Leistungsempfängers muss eine Angabe zum Periodentyp enthalten!")
					.otherwise("Das Feld '%1' des Leistungserbringers muss eine Angabe zum Periodentyp enthalten!")
					.param("%1", Text.safeValueOf(field.toString())).build());
		} else {
			if (parent instanceof ConceptElement) {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter der Position '%2' des Leistungsempfängers muss eine Angabe zum Periodentyp enthalten!")
						.otherwise("Das Feld '%1' unter der Position '%2' des Leistungserbringers muss eine Angabe zum Periodentyp enthalten!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			} else {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter dem Ordner '%2' des Leistungsempfängers muss eine Angabe zum Periodentyp enthalten!")
						.otherwise("Das Feld '%1' unter dem Ordner '%2' des Leistungserbringers muss eine Angabe zum Periodentyp enthalten!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement#fillErrorMessageForSingleDocumentMisMatch(com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType, java.util.List, com.calnolio.common.dom.taxonomy.elements.ConceptElement, com.calnolio.common.dom.taxonomy.elements.ElementSelection)
	 */
	@Override
	protected void fillErrorMessageForSingleDocumentMisMatch(ReconciliationFieldType fieldType, List<Data> target,
			ConceptElement field, ElementSelection elementSelection) {
			// Same pattern with one required outline, the single-document breakdown, given in %2
			// or in %3 when a parent is named.
			final AbstractDOMNode parent = findParentInConcepts(elementSelection, field);
			if (parent == null) {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER).thenDE("Das Feld '%1' des Leistungsempfängers muss den Detailaufriss '%2' haben!")
						.otherwise("Das Feld '%1' des Leistungserbringers muss den Detailaufriss '%2' haben!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData()).build());
			} else {
				if (parent instanceof ConceptElement) {
					target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
							.thenDE("Das Feld '%1' unter der Position '%2' des Leistungsempfängers muss den Detailaufriss '%3' haben!")
							.otherwise("Das Feld '%1' unter der Position '%2' des Leistungserbringers muss den Detailaufriss '%3' haben!")
							.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString()))
							.param("%3", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData()).build());
				} else {
					target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
							.thenDE("Das Feld '%1' unter dem Ordner '%2' des Leistungsempfängers muss den Detailaufriss '%3' haben!")
							.otherwise("Das Feld '%1' unter dem Ordner '%2' des Leistungserbringers muss den Detailaufriss '%3' haben!")
							.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString()))
							.param("%3", DetailOutlineEnum.SINGLE_DOCUMENT.getNameData()).build());
				}
			}
	}

	/* (non-Javadoc)
	 * @see com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement#fillErrorMessageForLocalCurrencyMisMatch(com.calnolio.common.dom.taxonomy.elements.ReconciliationFieldType, java.util.List, com.calnolio.common.dom.taxonomy.elements.ConceptElement, com.calnolio.common.dom.taxonomy.elements.ElementSelection)
	 */
	@Override
	protected void fillErrorMessageForLocalCurrencyMisMatch(ReconciliationFieldType fieldType, List<Data> target,
			ConceptElement field, ElementSelection elementSelection) {
		// Reports that the field's data type is not the reporting-currency type named in the
		// message.
		final AbstractDOMNode parent = findParentInConcepts(elementSelection, field);
		if (parent == null) {
			target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER).thenDE("Das Feld '%1' des Leistungsempfängers hat nicht den Datentyp 'Berichtswährung'!")
					.otherwise("Das Feld '%1' des Leistungserbringers hat nicht den Datentyp 'Berichtswährung'!")
					.param("%1", Text.safeValueOf(field.toString())).build());
		} else {
			if (parent instanceof ConceptElement) {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter der Position '%2' des Leistungsempfängers hat nicht den Datentyp 'Berichtswährung'!")
						.otherwise("Das Feld '%1' unter der Position '%2' des Leistungserbringers hat nicht den Datentyp 'Berichtswährung'!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			} else {
				target.add(UIText.iif(fieldType == ReconciliationFieldType.RECEIVER)
						.thenDE("Das Feld '%1' unter dem Ordner '%2' des Leistungsempfängers hat nicht den Datentyp 'Berichtswährung'!")
						.otherwise("Das Feld '%1' unter dem Ordner '%2' des Leistungserbringers hat nicht den Datentyp 'Berichtswährung'!")
						.param("%1", Text.safeValueOf(field.toString())).param("%2", Text.safeValueOf(parent.toString())).build());
			}
		}
	}

	@Override
	public String getHttpStructureIOName() {
		// Name under which this element's structure is exchanged over HTTP.
		return "ICRelationship";
	}

	@Override
	public Iterator<Map<String, String>> getHttpIcCombinationIterator() {
		// One map per selected field, holding its identifier and side; receivers come first as
		// "Buyer", suppliers follow as "Seller", e.g. 1 receiver and 2 supplier fields give 3
		// maps.
		final List<Map<String, String>> results = new ArrayList<>();
		for (ConceptElement con : getReceiverFields()) {
			Map<String, String> m = new HashMap<>();
			m.put("ICFields", con.getIdentifier());
			m.put("ICFieldType", "Buyer");
			results.add(m);
		}
		for (ConceptElement con : getSupplierFields()) {
			Map<String, String> m = new HashMap<>();
			m.put("ICFields", con.getIdentifier());
			m.put("ICFieldType", "Seller");
			results.add(m);
		}
		// The iterator runs over a list built on this call, so later edits to the selections do
		// not change it.
		return results.iterator();
	}

	/**
	 * Registers both field operations under the public keys, so edits through KEY_RECEIVER_FIELDS
	 * and KEY_SUPPLIER_FIELDS reach the matching selection.
	 */
	private static final class ReconciliationEditController
	extends AbstractReconciliationEditController<ReconciliationElement> {

		private static final long serialVersionUID = 9016656297874895015L;

		private ReconciliationEditController(ReconciliationElement context) {
			super(context);
			registerEditControllerOperation(KEY_RECEIVER_FIELDS, ReceiverFieldsOperation.INSTANCE);
			registerEditControllerOperation(KEY_SUPPLIER_FIELDS, SupplierFieldsOperation.INSTANCE);
		}
	}

	private static class ReceiverFieldsOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<ReconciliationElement,List<AbstractDOMNode>> {

		private static final long serialVersionUID = 3098776676371397953L;

		/**
		 * A single instance holds no state and is shared by all elements; the element to work on
		 * is passed as variableSection on each call.
		 */
		private static final ReceiverFieldsOperation INSTANCE = new ReceiverFieldsOperation();

		@Override
		public boolean isForcedProperty(ReconciliationElement variableSection, String property) {
			// Returns true for every element and property name.
			return true;
		}

		@Override
		protected List<String> setValue(DOMUIContext context, ReconciliationElement variableSection, List<AbstractDOMNode> value) {
			// The selection is replaced before nodeChanged fires, so listeners see the new
			// receiver fields; the returned list names only the receiver key.
			variableSection.receiverFields.setNodes(value);
			List<String> changedProperties = variableSection.newChangedPropertyList();
			changedProperties.add(ReconciliationElement.KEY_RECEIVER_FIELDS);
			variableSection.nodeChanged(context);
			return changedProperties;
		}

		@Override
		protected List<AbstractDOMNode> getValue(DOMUIContext context, ReconciliationElement variableSection) {
			// Gives back the selection's nodes, which setValue replaces.
			return variableSection.receiverFields.getNodes();
		}
	}

	private static class SupplierFieldsOperation
	extends AbstractDOMEditController.AbstractEditControllerOperation<ReconciliationElement,List<AbstractDOMNode>> {

		private static final long serialVersionUID = -3318284839392222863L;

		/**
		 * Shared, stateless instance like the receiver operation.
		 */
		private static final SupplierFieldsOperation INSTANCE = new SupplierFieldsOperation();

		@Override
		public boolean isForcedProperty(ReconciliationElement variableSection, String property) {
			return true;
		}

		@Override
		protected List<String> setValue(DOMUIContext context, ReconciliationElement variableSection, List<AbstractDOMNode> value) {
			// Mirrors the receiver operation: replace the supplier nodes, report the supplier key,
			// then fire nodeChanged.
			variableSection.supplierFields.setNodes(value);
			List<String> changedProperties = variableSection.newChangedPropertyList();
			changedProperties.add(ReconciliationElement.KEY_SUPPLIER_FIELDS);
			variableSection.nodeChanged(context);
			return changedProperties;
		}

		@Override
		protected List<AbstractDOMNode> getValue(DOMUIContext context, ReconciliationElement variableSection) {
			// Gives back the supplier selection's nodes, which setValue replaces.
			return variableSection.supplierFields.getNodes();
		}
	}
}
