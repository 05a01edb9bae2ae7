/*
 * Builds the detail panel for a task that deletes an Analysis Services database. In detail-panel
 * mode the outer section inserts one tab at index 0. The tab holds an Analysis Services connection
 * field bound to connection and a checkbox bound to ignoreError. The checkbox text says it
 * suppresses the error message when the database does not exist.
 */
package com.calnolio.common.dom.script.sections.tasks.analysisservices;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class AnalysisServicesDeleteDatabaseElementDPSection extends
		DefaultTaskElementDPSection {

	private static class DeleteDatabaseTab extends ConfigurationDPSectionTab {
		private final ConnectionElementField connectionField;
		private final PanelCheckBox ignoreErrorBox;

		private DeleteDatabaseTab(DOMUIContext context, DOMDPSectionModel model) {
			ignoreErrorBox = new PanelCheckBox(
					(Data) UIText.DE("Fehlermeldung unterdrücken, wenn Datenbank nicht vorhanden"));
			connectionField = new MSAnalysisServicesConnectionElementField(
					context, model, "connection");
			// The flag goes to the model under ignoreError. The checkbox shows its own label, so
			// no caption is added for it.
			ignoreErrorBox.setModelAndKey(model, "ignoreError");
			buildLayout();
		}

		@Override
		protected void kill() {
			// nothing to do
		}

		/**
		 * Row 0 pairs the caption with the connection field. Row 1 leaves column 0 empty so the
		 * checkbox sits under the field.
		 */
		private void buildLayout() {
			add(0, 0, LNLabel
					.createCaption((Data) UIText.DE("Verbindung:")),
					FormLayout.LABEL_WEST);
			add(1, 0, connectionField);
			add(1, 1, ignoreErrorBox);
		}
	}

	public AnalysisServicesDeleteDatabaseElementDPSection(
			DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		super(
				context,
				model,
				HelpID.create("ScriptDesigner.ASDeleteDatabase"),
				mode,
				options);
		// Outside detail-panel mode the tab is never built, so nothing is bound to connection or
		// ignoreError.
		if (mode.isDPSection()) {
			insertTab(0, new DeleteDatabaseTab(context, model));
		}
	}

}
