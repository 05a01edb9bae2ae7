/*
 * Chooses which accounting-area elements can be picked, based on the expanded-constraints flag in
 * the section model. When the flag is on, only the three business-unit elements are offered. When
 * it is off, six elements are offered, including accounting areas and the folder. Any value that
 * is not a Bool, null included, yields no elements.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.accountingAreaElement;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import ln.base_data.other.Bool;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public final class AccountingAreaElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail {

	public AccountingAreaElementFIChooseElementsCategoryDetail(IDEDPSectionModel dpSectionModel) {
		super(dpSectionModel, FICategory.AccountingAreaElementURI);
	}

	@Override
	protected FIValueKey[] getAllResetCategoryElementsKeys() {
		// Lists only the expanded-constraints key, the one value getFiCategoryElements reads.
		return new FIValueKey[] { FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS,};
	}

	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel dpSectionModel) {
		Object valueObject = dpSectionModel.get(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey());
		if (valueObject instanceof Bool) {
			if (((Bool) valueObject).isTrue()) {
				return new FICategoryElement[] { FICategoryElement.BusinessUnit, FICategoryElement.BusinessUnitGroup, FICategoryElement.BusinessUnitSubTotal, };
			}
			return new FICategoryElement[] { FICategoryElement.AccountingArea, FICategoryElement.ConsolidationAccountingArea, FICategoryElement.BusinessUnit,
					FICategoryElement.BusinessUnitGroup, FICategoryElement.BusinessUnitSubTotal, FICategoryElement.AccountingAreaFolder, };
		}
		// Reached when the key is unset or holds something other than a Bool, so nothing can be
		// chosen.
		return new FICategoryElement[] {};
	}

}
