/*
 * Maps one pivot column for a single dimension element onto values in the instance document. A
 * read combines the column's dimension element, a field container built from the row, and the
 * row's own dimension element from the additional children manager, then goes through the
 * inherited readValue. A write builds a field key from the row's field and the dimension key.
 * Depending on the column's ValueType, it writes either a debit/credit string or a display value
 * through the value manager. A write that reports a change fires a value entry event for the
 * field.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.DimensionColumnHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeContext;

import java.util.List;

import ln.base_data.other.UUID;

public class DimensionElementElementColumn extends BasePivotColumn {

	private final DimensionElementElement dimensionElement;
	private final InstanceDocumentValueManager valueManager;

	public DimensionElementElementColumn(PivotCubeContext dimensionColumnContext, DimensionColumnHelper dimensionHelper,
			DimensionElementElement dimensionElement, ValueType valueType) {
		super(dimensionColumnContext, dimensionHelper, dimensionElement, valueType);

		this.dimensionElement = dimensionElement;
		this.valueManager = dimensionColumnContext.getValueManager();
	}

	
	@Override
	public FieldKey createFieldKey(Object row) {
		return buildFieldKey(dimensionElement, getContext().createFieldContainer(row), getContext()
				.getAdditionalChildrenManager()
				.getRowDimensionElement(row));
	}
	
	@Override
	public Object getDataItem(Object row) {
		// Only concept rows, additional children nodes and row dimension nodes carry values; any
		// other row shows null.
		if (row instanceof ConceptElement || row instanceof AdditionalChildrenNode || row instanceof RowDimensionNode) {
			final DimensionElementElementInterface rowDimension = getContext().getAdditionalChildrenManager()
					.getRowDimensionElement(row);
			FieldDataTypeContainer fieldContainer = getContext().createFieldContainer(row);
			return readValue(dimensionElement, fieldContainer, rowDimension);
		} else {
			return null;
		}
	}

	@Override
	public boolean setDataItem(Object row, Object value) {
		if (row instanceof ConceptElement) {
			final ConceptElement displayValueElement = (ConceptElement) row;
			final DimensionElementElementInterface rowDimension = getContext().getAdditionalChildrenManager()
					.getRowDimensionElement(row);
			return setValue(displayValueElement, dimensionKey(dimensionElement, rowDimension), value,
					getValueType() == ValueType.DEBIT_CREDIT_VALUE);
		} else if(row instanceof FieldChildRowNode) {
			final FieldChildRowNode fieldChildNode = (FieldChildRowNode) row;
			final DimensionElementElementInterface rowDimension = getContext().getAdditionalChildrenManager()
					.getRowDimensionElement(row);
			return setValue(fieldChildNode, dimensionKey(dimensionElement, rowDimension), value,
					getValueType() == ValueType.DEBIT_CREDIT_VALUE);
		}
		
		return false;
	}

	/**
	 * Writes one value at the field key built from the element and the dimension key. In
	 * debit/credit mode the value is cast, so it must be a String. The change event fires only
	 * when the write reported a change, and the return value tells the caller whether anything
	 * changed.
	 */
	public boolean setValue(ConceptElement displayValueElement, List<UUID> dimensionKey, Object value,
			boolean inLIReportDebitCreditEntry) {
		
		FieldKey set = InstanceDocumentValueManager.createFieldKey(displayValueElement, dimensionKey);
		
		boolean changed = false;
		
		if (inLIReportDebitCreditEntry) {
			changed = valueManager.write().setDebitCredit(set, (String)value);
		} else {
			changed = valueManager.write().setDisplayValue(set, value);
		}
		
		if (changed) {
			valueManager.fireValueEntryChanged(displayValueElement.getElementID(), null,
					AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);	
		}
		
		return changed;
		
	}
	
	
	/**
	 * Field child rows of account-type detail outlines keep their value in detail outline row 0
	 * under the account child key. Other fields fall back to the concept element write.
	 */
	public boolean setValue(FieldChildRowNode fieldChildNode, List<UUID> dimensionKey, Object value,
			boolean inLIReportDebitCreditEntry) {
		ConceptElement field = fieldChildNode.getField();
		
		if (field.getFieldType().isField()
				&& (field.getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID || field.getDetailOutline() == DetailOutlineEnum.ACCOUNTS)) {
			
			FieldKey parentKey = InstanceDocumentValueManager.createFieldKey(fieldChildNode.getField(), fieldChildNode.getAccountChildKey(), dimensionKey);
			int rowCount = valueManager.read().getDetailOutlineRowCount(parentKey);

			// With zero rows the row is created first, with one row, row 0 is overwritten, and
			// with two or more rows nothing is written and false is returned.
			if (rowCount < 2) {
				FieldKey set = InstanceDocumentValueManager.createFieldKey(fieldChildNode.getField(),
						fieldChildNode.getAccountChildKey(), dimensionKey, 0);

				boolean addRow = false;
				
				if (rowCount == 0) {
					// add new row from parent dimension key
					valueManager.write().addDetailOutlineRow(set);
					addRow = true;
				}
				
				// Adding the row counts as a change even when the value write reports none, so the
				// event still fires.
				boolean changed = false; 
				
				if (inLIReportDebitCreditEntry) {
					changed = valueManager.write().setDebitCredit(set, (String)value) || addRow;;
				} else {
					changed = valueManager.write().setDisplayValue(set, value) || addRow;;
				}
				
				if (changed) {
					valueManager.fireValueEntryChanged(field.getElementID(), null,
							AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);	
				}
				
				return changed;
			} else {
				return false;
			}
			
		} else {
			// Non-account fields are written as plain concept values, without the child key.
			return setValue(field, dimensionKey, value,
					inLIReportDebitCreditEntry);
		}
	}

}
