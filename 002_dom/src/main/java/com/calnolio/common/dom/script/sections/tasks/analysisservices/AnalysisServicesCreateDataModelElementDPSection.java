/*
 * Builds the detail panel for a task that creates an OLAP data model. The outer section adds one
 * nested tab, and only in detail-panel mode. That tab binds three widgets to keys of the section
 * model: a combo list of AnalysisServicesDataModelElement script elements under asDataModel, a
 * JDBC connection under connection, and an Analysis Services connection under
 * msAnalysisServicesConnection. The list is activated when the tab is built and deactivated in
 * kill, so these two calls bracket the tab's life.
 */
package com.calnolio.common.dom.script.sections.tasks.analysisservices;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.script.elements.datamodel.olap.AnalysisServicesDataModelElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class AnalysisServicesCreateDataModelElementDPSection extends
		DefaultTaskElementDPSection {

	private static class DataModelElementTab extends ConfigurationDPSectionTab {
		private final ListSelectionField dataModelList;
		private final JDBCConnectionElementField connectionField;
		private final ConnectionElementField msConnectionField;

		private DataModelElementTab(DOMUIContext context,
				DOMDPSectionModel model) {
			dataModelList = new ListSelectionField();
			// The choices come from InternalScriptUtil, filtered to
			// AnalysisServicesDataModelElement under the root of the current DOM section. They are
			// read once, while the tab is being built.
			PanelComboBoxModel dataModelListModel = new PanelComboBoxModel(model, "asDataModel");
			dataModelListModel.setItemList(InternalScriptUtil.getScriptElements(context.getCurrentDOMSection().getCurrentDOMRoot(), AnalysisServicesDataModelElement.class));
			dataModelList.setModel(dataModelListModel);
			// Pairs with the deactivate call in kill, which is the only teardown this tab
			// performs.
			dataModelList.activate();
			connectionField = new JDBCConnectionElementField(context, model,
					"connection");
			msConnectionField = new MSAnalysisServicesConnectionElementField(
					context, model, "msAnalysisServicesConnection");
			buildLayout();
		}

		/**
		 * Builds a two-column form: a left-aligned caption in column 0 and its widget in column 1
		 * of the same row. Row 0 holds the data model, row 1 the SQL Server connection, and row 2
		 * the Analysis Services connection.
		 */
		private void buildLayout() {
			add(0, 0, LNLabel
					.createCaption((Data) UIText.DE("Datenmodell:")),
					FormAlignment.LABEL_WEST);
			add(1, 0, dataModelList);
			add(0, 1, LNLabel
					.createCaption((Data) UIText.DE("Verbindung (SQL-Server):")),
					FormAlignment.LABEL_WEST);
			add(1, 1, connectionField);
			add(0, 2, LNLabel
					.createCaption((Data) UIText.DE("Verbindung:")),
					FormAlignment.LABEL_WEST);
			add(1, 2, msConnectionField);
		}

		@Override
		protected void kill() {
			dataModelList.deactivate();
		}
	}

	public AnalysisServicesCreateDataModelElementDPSection(
			DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode,
			DOMGUIController.Options... options) {
		super(
				context,
				model,
				HelpID.create("ScriptDesigner.ASCreateDataModel"),
				mode,
				options);
		// In any other mode the section is built without this tab, so none of the fields above is
		// created or bound to the model.
		if (mode.isDPSection()) {
			insertTab(0, new DataModelElementTab(context, model));
		}
	}
}
