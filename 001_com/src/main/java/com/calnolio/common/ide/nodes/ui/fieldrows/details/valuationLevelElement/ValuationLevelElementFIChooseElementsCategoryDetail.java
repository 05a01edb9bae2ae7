/*
 * Supplies the valuation level category's choose-elements popup with the element kinds it may
 * offer. The superclass is given the valuation level category URI. The kinds depend on which
 * ValuationLevelConstraintElement is stored in the popup model under the base constraint property,
 * which ValuationLevelFIDropDownCategoryDetail writes. Until one is stored, the list is empty.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.valuationLevelElement;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public final class ValuationLevelElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail {

    /**
     * Creates the popup detail
     */
    public ValuationLevelElementFIChooseElementsCategoryDetail(IDEDPSectionModel fiDetailPopupModel) {
        super(fiDetailPopupModel, FICategory.ValuationlevelURI);
    }

    @Override
    protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel fiDetailPopupModel) {
        // Read as Object because the property may still be unset or hold another type; the
        // instanceof check below handles both.
        Object choosedCatgoryElement = fiDetailPopupModel.get(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT
            .getPropertyKey());

        if (choosedCatgoryElement instanceof ValuationLevelConstraintElement) {
            ValuationLevelConstraintElement cE = (ValuationLevelConstraintElement) choosedCatgoryElement;
            // Workspace offers all five kinds, ValuationLevelGoup only the two group kinds, and
            // ValuationLevel only the level and consolidation kinds. The folder kind appears in
            // every case, so folders can always be chosen.
            switch (cE) {
            case Workspace:
                return new FICategoryElement[] { FICategoryElement.ValuationLevelGroupWithoutConsolidation,
                    FICategoryElement.ValuationLevelGroupWithConsolidation, FICategoryElement.ValuationLevel,
                    FICategoryElement.ValuationLevelConsolidation, FICategoryElement.ValuationLevelFolder };
            case ValuationLevelGoup:
                return new FICategoryElement[] { FICategoryElement.ValuationLevelGroupWithoutConsolidation,
                    FICategoryElement.ValuationLevelGroupWithConsolidation, FICategoryElement.ValuationLevelFolder };
            case ValuationLevel:
                return new FICategoryElement[] { FICategoryElement.ValuationLevel,
                    FICategoryElement.ValuationLevelConsolidation, FICategoryElement.ValuationLevelFolder };
            }
            // Reached only if a constant is added to the enum without a matching case, since each
            // current constant returns from the switch.
            throw new UnsupportedOperationException("snh");
        }

        // With no constraint chosen yet, whether null or an unexpected value, the popup gets an
        // empty array rather than null.
        return new FICategoryElement[0];
    }
}
