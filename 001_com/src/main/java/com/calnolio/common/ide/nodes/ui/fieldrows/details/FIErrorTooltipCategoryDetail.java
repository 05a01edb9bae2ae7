/*
 * Shows an "Fehler-Tooltip" detail with one text field for the error tooltip, visible according to
 * the category's visibility rule. The field is built once in the constructor, and each create()
 * binds it to the section model under the error-tooltip key before adding it to the panel.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.fidataaccess.FICategory;

public class FIErrorTooltipCategoryDetail extends AbstractFICategoryDetail {
	private PanelDataField tooltipField;
	private final FICategory category;

	protected FIErrorTooltipCategoryDetail(IDEContext ideContext, IDEDPSectionModel dpSectionModel, FICategory category) {
		super(UIText.DE("Fehler-Tooltip"), dpSectionModel, new FICategoryVisibilityController(category));
		this.category = category;
		// The field is not bound to any model yet; create() binds it later under the error-tooltip
		// key.
		tooltipField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(UIText.TYPE));
	}

	@Override
	public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super.create(panel, ideContext, dpSectionModel);
		tooltipField.setModelAndKey(dpSectionModel, FIValueKey.PROP_FI_ERROR_TOOLTIP.getPropertyKey());
		// A fresh visibility controller is made on each create() rather than reusing the one
		// passed to super.
		addUI(panel, tooltipField, new FICategoryVisibilityController(category));
	}

}
