/*
 * Builds the configuration tab of a calculated member: three fields bound to the section-model
 * keys "hierarchy", "expression" and "memberVisible", the last shown as a checkbox. The rows are
 * added once from the constructor and no listeners are kept, so activate and deactivate are empty.
 */
package com.calnolio.common.ide.sections.datamodel.olap.cube;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class AnalysisServicesCalculatedMemberConfigurationTab extends AbstractIDEDetailPanelTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AnalysisServicesCalculatedMemberConfigurationTab::new;
	
	
	public AnalysisServicesCalculatedMemberConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));
		
		addRows();
	}
	
	@Override
	public void activate() {	
	}

	@Override
	public void deactivate() {
	}

	private void addRows() {
		final IDEDPSectionModel model = getDPSectionModel();
		final IDEContext context = getIDEContext();

		// The same local variable is reused, but each key gets its own new PanelDataField.
		PanelDataField field = new PanelDataField(context);
		field.setModelAndKey(model, "hierarchy");
		addRowWithLabel(new LNLabel(UIText.DE("Übergeordnetes Element:")), field, FormAlignment.WEST);
		
		field = new PanelDataField(context);
		field.setModelAndKey(model, "expression");
		// HORIZONTAL_FILL lets the expression field use the full row width, unlike the
		// WEST-aligned hierarchy field.
		addRowWithLabel(new LNLabel(UIText.DE("Ausdruck:")), field, FormAlignment.HORIZONTAL_FILL);
		
		field = new PanelDataField(context);
		field.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Berechnetes Element ist sichtbar")));
		field.setModelAndKey(model, "memberVisible");
		// Spanned with no separate label, because the checkbox hint already carries its own
		// caption.
		addSpannedRow(field, FormAlignment.WEST);
	}
}
