package com.calnolio.common.ide.nodes.ui.fieldrows.details.legalEntityPartner;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

/**
 * Filter editor for a LegalEntityPartner base constraint.
 */
public final class LegalEntityPartnerFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail {

	/**
	 * Creates a LegalEntityPartnerFIChooseElementsCategoryDetail based on the given model.
	 * 
	 * @param sectionDataModel detail model for new FIChooseElementsCategoryDetail
	 */
	public LegalEntityPartnerFIChooseElementsCategoryDetail(IDEDPSectionModel sectionDataModel) {
		super(sectionDataModel, FICategory.LegalEntityPartnerURI);
	}

	/**
	 * The model is ignored, so every instance offers the same fixed set of element kinds
	 * regardless of what the section holds.
	 */
	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel model) {
		// A new array is built on each call, so a caller may modify the result without affecting
		// later calls.
		return new FICategoryElement[]{FICategoryElement.LegalEntityPartner, FICategoryElement.DefaultLegalEntityPartner,
			FICategoryElement.QueryLegalEntityPartner,
			FICategoryElement.LegalEntityPartnerGroup, FICategoryElement.LegalEntityPartnerFolder};
	}

}
