/*
 * Pivot column that shows the calculated total of a dimension folder for each row. It reads values
 * with the folder element in place of a single dimension element, only for concept rows and field
 * child rows, and rejects writes by throwing. Its leaf label is the folder's sum name, or a
 * default UI text when the folder has none.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.DimensionColumnHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

public class DimensionElementFolderSumColumn extends BasePivotColumn {

	private final DimensionElementFolderElement folderElement;

	public DimensionElementFolderSumColumn(PivotCubeContext dimensionColumnContext, DimensionColumnHelper dimensionHelper,
			DimensionElementFolderElement folderElement, ValueType valueType) {
		super(dimensionColumnContext, dimensionHelper, folderElement, valueType);

		this.folderElement = folderElement;
	}
	
	@Override
	public FieldKey createFieldKey(Object row) {
		return buildFieldKey(folderElement, getContext()
				.createFieldContainer(row), getContext()
				.getAdditionalChildrenManager()
				.getRowDimensionElement(row));
	}

	@Override
	public Object getDataItem(Object row) {
		// Any other row kind shows null.
		if (row instanceof ConceptElement || row instanceof FieldChildRowNode) {
			DimensionElementElementInterface rowDimensionElement = getContext().getAdditionalChildrenManager()
					.getRowDimensionElement(row);
			return readValue(folderElement, getContext().createFieldContainer(row), rowDimensionElement);
		}
		return null;
	}

	@Override
	public boolean setDataItem(Object row, Object value) {
		// Totals are derived values, so any write is an error and the table must never route an
		// edit to this column.
		throw new UnsupportedOperationException("snh - calculated values can not be changed!");
	}

	@Override
	protected Object getLeafLabelRowObject() {
		String leafLabel = folderElement.getSumName(); 
		if (leafLabel == null) {
			leafLabel = DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Summe"));
		}
		return leafLabel;
	}
}
