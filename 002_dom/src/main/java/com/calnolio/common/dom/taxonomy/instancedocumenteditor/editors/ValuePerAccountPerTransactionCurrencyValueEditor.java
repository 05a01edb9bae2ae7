/*
 * Editor for values per account and transaction currency. It builds the default list model and
 * supplies its own list model through createListModel. It can move selection and focus to the row
 * of a given currency, and allows empty rows only when the field key has an account child filter.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentNavigationPoint;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.lisa.widgets.table.LNTableCell;

import ln.base_data.other.UUID;

public final class ValuePerAccountPerTransactionCurrencyValueEditor extends AbstractDetailOutlineEditor<ValuePerAccountPerTransactionCurrencyListEditorModel> {

	public static ValuePerAccountPerTransactionCurrencyValueEditor create(InstanceDocumentValueManager valueManager,
																		  FieldKey fieldKey,
																		  CubeContext cubeContext) {
		final AbstractInstanceDocumentValueEditorModel.DefaultListValueModel panelModel = AbstractInstanceDocumentValueEditorModel.createDefaultListModel(valueManager, fieldKey, new FieldKeySupplier(valueManager, fieldKey), cubeContext);
		return new ValuePerAccountPerTransactionCurrencyValueEditor(panelModel);
	}

	private ValuePerAccountPerTransactionCurrencyValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
		super(panelModel);
	}

	/**
	 * Does nothing when the navigation point has no currency. Otherwise it scans rows in order,
	 * casts each row's column 0 value to InstanceDocumentCurrency and compares its ID. On the
	 * first match it selects column 1 of that row, requests focus and stops. With no match,
	 * selection is unchanged.
	 */
	@Override
	public void navigateTo(InstanceDocumentNavigationPoint navigationPoint) {
		final UUID currencyUuid = navigationPoint.getCurrencyUUID();
		if (currencyUuid != null) {
			final ValuePerAccountPerTransactionCurrencyListEditorModel model = getListModel();
			for (int i = 0; i < model.getRowCount(); ++i) {
				if (((InstanceDocumentCurrency)model.getValue(i, 0)).getCurrencyID().equals(currencyUuid)) {
					final TaxonomyListEditor listEditor = getListEditor();
					listEditor.setSelection(new LNTableCell(i, 1));
					listEditor.requestFocus();
					break;
				}
			}
		}
	}

	@Override
	ValuePerAccountPerTransactionCurrencyListEditorModel createListModel() {
		return new ValuePerAccountPerTransactionCurrencyListEditorModel(getPanelModel());
	}

	/**
	 * An empty row can be added only when the field key has an account child filter.
	 */
	@Override
	boolean allowsEmptyRowAdd() {
		return getPanelModel().getFieldKey().getAccountChildFilter() != null;
	}
}
