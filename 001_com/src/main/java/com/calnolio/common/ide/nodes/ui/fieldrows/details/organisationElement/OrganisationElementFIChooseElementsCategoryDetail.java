/*
 * Configures the filter editor for the organisation-element category: the constructor binds the
 * inherited editor to FICategory.OrganisationElementURI, and the overridden hook hands back the
 * fixed set of category elements that may be chosen. The set covers accounting areas, business
 * units, consolidation references and a few remaining organisation entries.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.organisationElement;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

/**
 * Filter editor for an OrganisationElement base constraint.
 */
public final class OrganisationElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail
{
	public OrganisationElementFIChooseElementsCategoryDetail(IDEDPSectionModel sectionModel)
	{
		// Fixing the category URI here ties this editor to organisation elements; callers only
		// supply the section model.
		super(sectionModel, FICategory.OrganisationElementURI);
	}

	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel model)
	{
		// A new array is built on every call, and the model argument is not read, so every model
		// gets the same thirteen entries grouped as the inline comments show.
		return new FICategoryElement[]{
				// accountingareas:
				FICategoryElement.AccountingAreaReference,
				FICategoryElement.ConsolidationAccountingAreaReference,
				// businessUnits
				FICategoryElement.BusinessUnitGroupReference,
				FICategoryElement.BusinessUnitReference,
				// consolidation
				FICategoryElement.ConsolidationAreaReference,
				FICategoryElement.ConsolidationUnitGroupReference,
				FICategoryElement.ConsolidationUnitReference,
				FICategoryElement.ConsolidationUnitStornoReference,
				// remaining elements:
				FICategoryElement.SubTotalReference,
				FICategoryElement.ResidualValue,
				FICategoryElement.OrganisationGroup,
				FICategoryElement.OrganisationSubTotal,
				FICategoryElement.OrganisationFolder};
	}
}
