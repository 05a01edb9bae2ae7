/*
 * Fills the accounting-area dropdown section with a single mandatory checkbox, "In Abhängigkeit
 * des Journals", bound to the expanded-constraints flag. It adds no optional components, so the
 * flag only changes which elements the matching choose-elements detail offers.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.accountingAreaElement;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIDropDownListCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.fidataaccess.FICategory;

public final class AccountingAreaFIDropDownCategoryDetail extends FIDropDownListCategoryDetail {
	public AccountingAreaFIDropDownCategoryDetail(IDEDPSectionModel dpSectionModel, IDEContext context) {
		super(dpSectionModel, context, FICategory.AccountingAreaElementURI);
	}

	@Override
	protected List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel dpSectionModel, IDEContext context) {
		// The field holds a Bool and is drawn as a checkbox; its value is read and written through
		// the section model under the expanded-constraints key.
		PanelDataField boolUIField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		boolUIField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("In Abhängigkeit des Journals")));
		boolUIField.setModelAndKey(dpSectionModel, FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey());
		// Mandatory, so the checkbox follows only the category rule and stays visible even while
		// the flag is off, letting the user switch it back on.
		return Collections.singletonList(boolUIField);
	}

	@Override
	protected List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel dpSectionModel, IDEContext context) {
		// Nothing here depends on the flag being on.
		return Collections.emptyList();
	}
}
