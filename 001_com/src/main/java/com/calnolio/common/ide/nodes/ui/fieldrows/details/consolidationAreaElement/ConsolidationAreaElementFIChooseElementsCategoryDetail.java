/*
 * Maps the base-constraint level stored in the section model to the consolidation-area elements
 * that may be chosen. Group allows seven elements, ConsolidationDimension three and
 * ConsolidationArea five. When no level is stored, or the value is not a
 * ConsolidationAreaConstraintElement, all eight elements including Group are offered.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.consolidationAreaElement;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public final class ConsolidationAreaElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail {

	public ConsolidationAreaElementFIChooseElementsCategoryDetail(IDEDPSectionModel dpSectionModel) {
		super(dpSectionModel, FICategory.ConsolidationAreaElementURI);
	}

	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel dpSectionModel) {
		// Written by the "Ebene:" combo box in ConsolidationAreaFIDropDownCategoryDetail.
		Object valueObject = dpSectionModel.get(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());

		if (valueObject instanceof ConsolidationAreaConstraintElement) {
			switch ((ConsolidationAreaConstraintElement) valueObject) {
				case Group:
					// Everything below the group except Group itself, for example dimensions and
					// areas together with their units.
					return new FICategoryElement[] { FICategoryElement.ConsolidationDimension, FICategoryElement.ConsolidationDimensionElement,
							FICategoryElement.ConsolidationArea, FICategoryElement.ConsolidationUnit, FICategoryElement.ConsolidationUnitGroup,
							FICategoryElement.ConsolidationUnitSubTotal, FICategoryElement.ConsolidationAreaFolder, };
				case ConsolidationDimension:
					// Only the dimension branch and the folder.
					return new FICategoryElement[] { FICategoryElement.ConsolidationDimension, FICategoryElement.ConsolidationDimensionElement,
							FICategoryElement.ConsolidationAreaFolder, };
				case ConsolidationArea:
					// Only areas, their units, unit groups, subtotals and the folder.
					return new FICategoryElement[] { FICategoryElement.ConsolidationArea, FICategoryElement.ConsolidationUnit,
							FICategoryElement.ConsolidationUnitGroup, FICategoryElement.ConsolidationUnitSubTotal, FICategoryElement.ConsolidationAreaFolder, };
				default:
					// Not reached with the three current constants; any constant added without a
					// case here throws instead.
					throw new UnsupportedOperationException("snh");
			}
		}
		// Fallback when no level is chosen; unlike the Group case, this list also offers Group
		// itself.
		return new FICategoryElement[] { FICategoryElement.Group, FICategoryElement.ConsolidationDimension, FICategoryElement.ConsolidationDimensionElement,
				FICategoryElement.ConsolidationArea, FICategoryElement.ConsolidationUnitGroup, FICategoryElement.ConsolidationUnit,
				FICategoryElement.ConsolidationUnitSubTotal, FICategoryElement.ConsolidationAreaFolder, };
	}
}
