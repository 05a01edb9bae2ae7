package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot;

import com.calnolio.common.dom.taxonomy.elements.AbstractLNTaxNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionReconciliationRestrictionContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.AbstractCubeElementPanel;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.lisa.ui.UIContext;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Extension of CubeContext which adds additional functionality for pivot cubes:
 * 
 * <ul>
 * <li>The dimension model includes special values for row and column dimension
 * <li>Additional accessors for the current selected dimension elements of all
 * non-row, non-column dimensions
 * </ul>
 * 
 * 
 */
public class PivotCubeContext extends CubeContext {

	private final PivotDimensionModel model;

	/**
	 * Create a new PivotCubeContext
	 * @param model 	dimension model holding selected elements of non-row, non-column dimensions
	 * @param instanceDocumentValueManager 	instance document value manager providing values for columns
	 * @param cubeElement cube element to display
	 * @param uiContext context to use for UI
	 */
	public PivotCubeContext(PivotDimensionModel model, @NotNull InstanceDocumentValueManager instanceDocumentValueManager,
			@NotNull CubeElement cubeElement, final UIContext uiContext, AbstractCubeElementPanel panel) {
		super(instanceDocumentValueManager, cubeElement, uiContext, panel);
		this.model = model;
	}
	
	/**
	 * Get the column dimension selected in this cube context
	 * @return currently selected column dimension
	 */
	public DimensionElement getColumnDimension() {
		// The column dimension is stored in the model under a reserved key rather than read from
		// the cube.
		return (DimensionElement) model.get(PivotDimensionModel.COLUMN_DIMENSION_KEY);
	}

	/**
	 * Get the row dimension selected in this cube context
	 * @return currently selected row dimension
	 */
	@Override
	@Nullable
	public DimensionElement getRowDimension() {
		// Unlike the column, the row dimension always comes from the cube's row drill-down
		// dimension, not from the model.
		return getCubeElement().getRowDrillDownDimension();
	}

	/**
	 * Get the dimension model of this cube context
	 * @return underlying dimension model
	 */
	public PivotDimensionModel getDimensionModel() {
		return model;
	}

	/**
	 * Restriction children are applied first and the partner dimension last, so the partner node
	 * wins if a restriction names the same dimension.
	 */
	void applyReconciliation(
			String partnerDimension,
			AbstractLNTaxNode node,
			List<DimensionReconciliationRestrictionContainer> restrictions) {

		for (DimensionReconciliationRestrictionContainer container : restrictions) {
			final String dimensionID = container.getDimension().getIdentifier();
			// Dimensions unknown to the model and restrictions without a selected child are
			// skipped.
			if(model.contains(dimensionID)
					&& container.getSelectedDimensionChild() != null) {
				model.set(dimensionID, container.getSelectedDimensionChild());
			}
		}

		if(model.contains(partnerDimension)) {
			model.set(partnerDimension, node);
		}
	}

	List<DimensionElement> getOtherDimensions() {
		// The copy keeps the cube's own dimension list unchanged; the order here fixes the indexes
		// used for the selector fields and saved properties.
		final List<DimensionElement> otherDimensions = new ArrayList<DimensionElement>(getCubeElement().getDimensionList());
		otherDimensions.remove(getColumnDimension());
		otherDimensions.remove(getCubeElement().getRowDrillDownDimension());
		return otherDimensions;
	}

	List<UUID> getDimensionUuids() {
		final List<UUID> uuids = new ArrayList<UUID>();
		for (DimensionElement d : getOtherDimensions()) {
			DimensionElementElementInterface deei = (DimensionElementElementInterface) getDimensionModel().get(d.getIdentifier());
			// A null entry keeps the list aligned by index with getOtherDimensions when a
			// dimension has no selection.
			uuids.add(deei == null ? null : deei.getUUID());
		}
		return uuids;
	}

	DimensionElementElementInterface getSelection(DimensionElement dimension) {
		return (DimensionElementElementInterface) model.get(dimension.getIdentifier());
	}

	public FieldDataTypeContainer createFieldContainer(Object value, Integer period) {
		if(value instanceof ConceptElement) {
			// The period argument is not passed on; concept containers get a null second argument.
			return new FieldDataTypeContainer((ConceptElement) value, null);
		}
		// Any value that is not a concept must be a field child row node, or the cast throws.
		return new FieldDataTypeContainer((FieldChildRowNode) value);
	}

	public FieldDataTypeContainer createFieldContainer(Object value) {
		if(value instanceof ConceptElement) {
			return new FieldDataTypeContainer((ConceptElement) value);
		}
		return new FieldDataTypeContainer((FieldChildRowNode) value);
	}
}
