/*
 * Builds the detail panel for a task that processes an Analysis Services data model. Its only
 * setting is an Analysis Services connection, bound to the model key connection. That field sits
 * in a single tab, which the outer section inserts at index 0 only in detail-panel mode. The help
 * id passed up is ScriptDesigner.ASEditDataModel, not one named after processing.
 */
package com.calnolio.common.dom.script.sections.tasks.analysisservices;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class AnalysisServicesProcessDataModelElementDPSection extends
		DefaultTaskElementDPSection {

	private static class ProcessDataModelTab extends ConfigurationDPSectionTab {
		private final ConnectionElementField connectionField;

		private ProcessDataModelTab(DOMUIContext context, DOMDPSectionModel model) {
			connectionField = new MSAnalysisServicesConnectionElementField(
					context, model, "connection");
			// One caption row is the whole layout, so kill has nothing to release.
			buildLayout();
		}

		@Override
		protected void kill() {
			// nothing to do
		}

		private void buildLayout() {
			add(0, 0, LNLabel
					.createCaption((Data) UIText.DE("Verbindung:")),
					FormLayout.LABEL_WEST);
			add(1, 0, connectionField);
		}
	}

	public AnalysisServicesProcessDataModelElementDPSection(
			DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		super(
				context,
				model,
				HelpID.create("ScriptDesigner.ASEditDataModel"),
				mode,
				options);
		// In other modes the section keeps only what the superclass builds.
		if (mode.isDPSection()) {
			insertTab(0, new ProcessDataModelTab(context, model));
		}
	}

}
