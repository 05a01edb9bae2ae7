/*
 * Shows a row only while the section model's category property holds this controller's category.
 * The test uses ==, so the model must hold the very same FICategory instance.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;

public class FICategoryVisibilityController implements FICategoryDependentVisibleController {

	private final FICategory category;
	
	public FICategoryVisibilityController(FICategory category) {
		this.category = category;
	}
	
	@Override
	public boolean isVisible(IDEDPSectionModel dpSectionModel) {
		return category == dpSectionModel.get(FIValueKey.PROP_FI_CATEGORY.getPropertyKey());
	}

}
