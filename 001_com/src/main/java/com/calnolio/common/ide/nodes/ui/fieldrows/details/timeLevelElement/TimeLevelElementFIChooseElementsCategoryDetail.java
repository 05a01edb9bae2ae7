package com.calnolio.common.ide.nodes.ui.fieldrows.details.timeLevelElement;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

/**
 * Filter editor for a TimeLevelElement base constraint.
 */
public final class TimeLevelElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail
{
	/**
	 * Creates a new instance. Uses the time level FICategory for loading.
	 * 
	 * @param model model holding the detail's attributes
	 */
	public TimeLevelElementFIChooseElementsCategoryDetail(IDEDPSectionModel model)
	{
		super(model, FICategory.TimelevelURI);
	}

	/**
	 * The model is ignored, so all four time level kinds are always offered.
	 */
	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel model)
	{
		// Built anew on each call, so callers may alter the returned array freely.
		return new FICategoryElement[]{FICategoryElement.ActualTimeLevel,
				FICategoryElement.PlanningTimeLevel, FICategoryElement.ClosedPlanningTimeLevel,
				FICategoryElement.ArchivedPlanningTimeLevel};
	}
}
