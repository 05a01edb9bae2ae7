/*
 * Builds the detail panel for a task that creates an Analysis Services database. In detail-panel
 * mode the outer section inserts a single tab at index 0. The tab holds an Analysis Services
 * connection field bound to connection and a checkbox bound to deleteIfExists. Both widgets write
 * straight into the section model, and kill has nothing to release.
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

public class AnalysisServicesCreateDatabaseElementDPSection extends
		DefaultTaskElementDPSection {

	private static class CreateDatabaseTab extends ConfigurationDPSectionTab {
		private final ConnectionElementField connectionField;
		private final PanelCheckBox deleteIfExistsBox;

		private CreateDatabaseTab(DOMUIContext context, DOMDPSectionModel model) {
			deleteIfExistsBox = new PanelCheckBox(
					(Data) UIText.DE("Datenbank löschen, wenn bereits vorhanden"));
			connectionField = new MSAnalysisServicesConnectionElementField(
					context, model, "connection");
			// The checkbox stores in the model whether an existing database is to be deleted
			// first. The box carries its own text, so it needs no caption.
			deleteIfExistsBox.setModelAndKey(model, "deleteIfExists");
			buildLayout();
		}

		@Override
		protected void kill() {
			// nothing to do
		}

		/**
		 * Row 0 pairs the caption with the connection field. Row 1 leaves column 0 empty, so the
		 * checkbox lines up under the field.
		 */
		private void buildLayout() {
			add(0, 0, LNLabel
					.createCaption((Data) UIText.DE("Verbindung:")),
					FormLayout.LABEL_WEST);
			add(1, 0, connectionField);
			add(1, 1, deleteIfExistsBox);
		}
	}

	public AnalysisServicesCreateDatabaseElementDPSection(
			DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		super(
				context,
				model,
				HelpID.create("ScriptDesigner.ASCreateDatabase"),
				mode,
				options);
		// Inserting at index 0 puts this tab ahead of any tab already in the section.
		if (mode.isDPSection()) {
			insertTab(0, new CreateDatabaseTab(context, model));
		}
	}

}
