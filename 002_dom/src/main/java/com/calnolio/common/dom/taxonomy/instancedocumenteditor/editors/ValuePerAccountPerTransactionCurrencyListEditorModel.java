/*
 * Defines the columns of a list that shows values per account broken down by transaction currency.
 * Optional columns are added only when the concept uses debit/credit, has a drilldown, or is a
 * reference or calculated concept.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;

public class ValuePerAccountPerTransactionCurrencyListEditorModel extends AbstractDetailOutlineListEditorModel {

	ValuePerAccountPerTransactionCurrencyListEditorModel(AbstractInstanceDocumentValueEditorModel panelModel) {
		super(panelModel, 0, 2);
	}

	/**
	 * Order fixes the column indices. For example, with drilldown and debit/credit but no
	 * aggregation, the eight columns are account code, account name, dimension, transaction
	 * currency, transaction value, transaction debit/credit, value, debit/credit. The debit/credit
	 * flag is read once and used for both debit/credit columns.
	 */
	@Override
	protected void initEditorColumns() {
		boolean hasDebitCreditConcept = getPanelModel().getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel();

		addColumn(new AbstractDetailOutlineListEditorModel.AccountCodeColumn(true));
		addColumn(new AbstractDetailOutlineListEditorModel.AccountNameColumn());
		boolean hasDrillDown = hasDrilldown();
		if (hasDrillDown) {
			addColumn(new AbstractDetailOutlineListEditorModel.DimensionColumn(false));
		}
		addColumn(new AbstractDetailOutlineListEditorModel.TransactionCurrencyColumn(hasDrillDown, false));
		addColumn(new AbstractDetailOutlineListEditorModel.TransactionValueColumn());
		if (hasDebitCreditConcept) {
			addColumn(new AbstractDetailOutlineListEditorModel.TransactionDebitCreditColumn());
		}
		if (isReferenceOrCalculated()) {
			addColumn(new AbstractDetailOutlineListEditorModel.AggregationColumn());
		}
		addColumn(new AbstractDetailOutlineListEditorModel.ValueColumn(hasDrillDown, true));
		if (hasDebitCreditConcept) {
			addColumn(new AbstractDetailOutlineListEditorModel.DebitCreditColumn(hasDrillDown));
		}
	}
}
