/*
 * Filter editor for transaction-type constraints: the constructor binds the inherited
 * choose-elements editor to FICategory.TransactionTypeURI, and the hook returns the fixed list of
 * transaction-type category elements it may offer.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.transactionType;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

/**
 * Filter editor for a TransactionTypeElement base constraint.
 */
public final class TransactionTypeElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail
{
	/**
	 * Creates a TransactionTypeElementFIChooseElementsCategoryDetail based on the given model.
	 * 
	 * @param sectionDataModel detail model for new FIChooseElementsCategoryDetail
	 */
	public TransactionTypeElementFIChooseElementsCategoryDetail(IDEDPSectionModel sectionDataModel)
	{
		// The category URI is fixed here, so callers only pass the section model.
		super(sectionDataModel, FICategory.TransactionTypeURI);
	}

	/**
	 * The model is ignored; each call returns a fresh array of the same six elements, from
	 * category and group down to query transaction types.
	 */
	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel model)
	{
		// TransactionType:
		return new FICategoryElement[]{FICategoryElement.TransactionTypeCategory,
				FICategoryElement.TransactionTypeGroup, FICategoryElement.TransactionType,
				FICategoryElement.DefaultTransactionType, FICategoryElement.CurrencyTransactionType,
				FICategoryElement.QueryTransactionType};
	}
}
