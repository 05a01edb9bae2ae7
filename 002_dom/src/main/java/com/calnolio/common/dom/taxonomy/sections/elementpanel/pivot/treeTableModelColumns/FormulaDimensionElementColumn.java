/*
 * Pivot column for a formula dimension element; its values are read-only. Reads pass the formula's
 * decimal count into the field container. For the plain value column of a single-choice formula
 * with a selected enum, readValue looks up the stored list element and returns its text. It
 * returns null when that selection is hidden or matches no element. All other cases use the
 * inherited read.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.SelectableListElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.DimensionColumnHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotUtil;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

public class FormulaDimensionElementColumn extends BasePivotColumn {

	private final FormulaDimensionElementElement formulaElement;
	/**
	 * The same context the base class receives, kept here for readValue's value manager and
	 * dimension key.
	 */
	PivotCubeContext cubeContext;

	public FormulaDimensionElementColumn(PivotCubeContext dimensionColumnContext, DimensionColumnHelper dimensionHelper,
			FormulaDimensionElementElement formulaElement, ValueType valueType) {
		super(dimensionColumnContext, dimensionHelper, formulaElement, valueType);

		this.formulaElement = formulaElement;
		this.cubeContext = dimensionColumnContext;
		
	}

	

	@Override
	public FieldKey createFieldKey(Object row) {
		return buildFieldKey(formulaElement, getContext().createFieldContainer(row), getContext().getAdditionalChildrenManager()
				.getRowDimensionElement(row));
	}
	
	@Override
	public Object getDataItem(Object row) {
		if (row instanceof ConceptElement || row instanceof FieldChildRowNode) {
			DimensionElementElementInterface rowDimensionElement = getContext().getAdditionalChildrenManager()
					.getRowDimensionElement(row);

			FieldDataTypeContainer fieldContainer = getContext().createFieldContainer(row, formulaElement.getDecimalsAsInteger());

			return readValue(formulaElement, fieldContainer, rowDimensionElement);
		} else {
			return null;
		}
	}

	@Override
	public boolean setDataItem(Object row, Object value) {
		throw new UnsupportedOperationException("snh - formula values can not be changed!");
	}
		
	@Override
	Object readValue(DimensionElementElementInterface dimensionElement, FieldDataTypeContainer fieldContainer, @Nullable DimensionElementElementInterface rowDimension) {
		InstanceDocumentValueManager valueManager = cubeContext.getValueManager();
		
		// Only the VALUE column type, whose explorer index is 0, gets the choice lookup; the
		// debit/credit column reads through the base class.
		if (dimensionElement instanceof FormulaDimensionElementElement && getValueType().getExplorerColumnIndex() == 0) {
			EnumElement selectedEnum = ((FormulaDimensionElementElement)dimensionElement).getSelectedEnum();
			
			if (selectedEnum != null && ((FormulaDimensionElementElement)dimensionElement).getDataType() == DataType.SINGLE_CHOICE) {

				// The key is built from the field's UUID, its child key, and a dimension key made
				// from the column element and the row dimension.
				InstanceDocumentEntry entryForField = InstanceDocumentValueManager
						.createFieldKey(fieldContainer.getConceptElementUUID(), fieldContainer.getChildKey(), PivotUtil.createDimensionKey(dimensionElement, cubeContext, rowDimension))
						.getValueEntryToRead(valueManager);
				
				// An entry of any other type falls through to the base read below.
				if (entryForField instanceof SingleChoiceValueEntry) {

					SingleChoiceValueEntry singleChoiceEntry = (SingleChoiceValueEntry) entryForField;

					UUID selectedListElement = singleChoiceEntry.getSelectedListElement();

					SelectableListElement selectedElement;

					// check if item is hidden
					if (cubeContext.getValueManager().getHiddenUUIDs(selectedEnum).contains(selectedListElement)) {
						selectedElement = null;
					} else {
						selectedElement = selectedEnum.findSelectedListElement(selectedListElement);
					}
					
					// An ID that matches no list element also gives null.
					return selectedElement != null ? (selectedElement.toString()) : null;
				}
			}
			
		}
		return super.readValue(dimensionElement, fieldContainer, rowDimension);
	}
}
