package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hält die Einschränkung einer Dimension bzw. eines ihrer Elemente oder Ordner.
 */
public class DimensionReconciliationRestrictionContainer implements Serializable {

	/**
	 * Stored and returned unchanged; nothing in this class uses it for restriction logic.
	 */
	private boolean dimensionOfAllFields;

	/**
	 * Die eingeschränkte Dimension.
	 */
	@NotNull
	private DimensionElement dimension;

	/**
	 * Das dimension Child ist Null, wenn die komplette Dimension eingeschränkt wurde. Andernfalls ist dies der Ordner oder das Element,
	 * welches eingeschränkt wurde. Über dieses Element wird die Liste der relevanten Elemente berechnet.
	 */
	@Nullable
	private AbstractLNTaxNode selectedDimensionChild;

	private List<DimensionElementElement> relevantDimensionElementElements;

	/**
	 * Konstruktor für einen DimensionReconciliationRestrictionContainer.
	 * 
	 * @param dimensionOfAllFields
	 *            Flag, ob die Dimension für alle Felder gilt
	 * @param dimension
	 *            Das DimensionElement, welches Eingeschränkt wurde
	 * @param selectedDimensionChild
	 *            Das Element oder der Ordner, welcher eingeschränkt wurde
	 */
	public DimensionReconciliationRestrictionContainer(boolean dimensionOfAllFields, @Nullable DimensionElement dimension,
			@Nullable AbstractLNTaxNode selectedDimensionChild) {
		// Accepts null despite the @NotNull field; register and getDimension then fail or return
		// null when no child is selected.
		this.dimension = dimension;
		this.selectedDimensionChild = selectedDimensionChild;
		this.dimensionOfAllFields = dimensionOfAllFields;
	}

	public void register(Set<DOMNodeListener.Subject> subjects) {
		// Registriert das restringierte Dimensionselement oder die gesamte Dimension samt aller Teilelemente
		Iterator<AbstractDOMNode> dimensionIterator;
		// Registers the root of the restriction and, through the tree iterator, everything below
		// it, so a change anywhere in the restricted part is noticed. Every node in that tree must
		// be a Subject or the cast throws.
		if (selectedDimensionChild != null) {
			subjects.add(selectedDimensionChild);
			dimensionIterator = selectedDimensionChild.getTreeIterator();
		} else {
			subjects.add(getDimension());
			dimensionIterator = getDimension().getTreeIterator();
		}
		
		while (dimensionIterator.hasNext()) {
			subjects.add((DOMNodeListener.Subject) dimensionIterator.next());
		}		
	}

	public boolean isDimensionOfAllFields() {
		return dimensionOfAllFields;
	}

	@NotNull
	public DimensionElement getDimension() {
		return dimension;
	}

	@Nullable
	public AbstractLNTaxNode getSelectedDimensionChild() {
		return selectedDimensionChild;
	}

	public List<DimensionElementElement> getRelevantDimensionElementElements() {

		// With the whole dimension restricted, no element list is computed and the result is
		// empty.
		if (selectedDimensionChild == null) {
			return Collections.emptyList();
		}

		if (selectedDimensionChild instanceof DimensionElementElement) {
			return Collections.singletonList((DimensionElementElement) selectedDimensionChild);
		} else {
			// Anything other than an element is assumed to be a folder, as
			// setSelectedDimensionChild guarantees; a child set through the constructor is not
			// checked. The list is recomputed on every call.
			relevantDimensionElementElements = ((DimensionElementFolderElement) selectedDimensionChild).getCalculatedRelevantElements();
			return Collections.unmodifiableList(relevantDimensionElementElements);
		}

	}

	/**
	 * Setzt das eingeschränkte Kind der Dimension. Erlaubt sind null, ein {@link DimensionElementElement} oder ein
	 * {@link DimensionElementFolderElement}.
	 * 
	 * @param selectedDimensionChild
	 *            kann null sein um ein Einschränken der gesamten Dimension anzugeben
	 */
	public void setSelectedDimensionChild(@Nullable AbstractLNTaxNode selectedDimensionChild) {
		// Same rule as getRelevantDimensionElementElements relies on: null, an element or an
		// element folder.
		if(selectedDimensionChild != null && 
				!((selectedDimensionChild instanceof DimensionElementElement) || (selectedDimensionChild instanceof DimensionElementFolderElement))) {
			throw new IllegalArgumentException("snh - no valid dimension child");
		}
			
		this.selectedDimensionChild = selectedDimensionChild;
	}

	/**
	 * Ersetzt die Dimension des Containers.
	 * 
	 * @param dimension
	 *            neue Dimension des Containers
	 */
	void setDimension(DimensionElement dimension) {
		this.dimension = dimension;
	}

}
