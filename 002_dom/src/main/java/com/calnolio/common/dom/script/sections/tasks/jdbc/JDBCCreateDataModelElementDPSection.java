/*
 * Builds the detail panel for a task that takes a JDBC connection and a relational data model. The
 * inner tab reads the data model root from the Script that owns the current model node. It binds a
 * JDBC connection field to connection, a tree selector over that root to datamodel, and a checkbox
 * to deleteIfExists. The tree's validator accepts only a JDBCDataModelElement or an empty
 * selection. The outer section inserts the tab at index 0 only in detail-panel mode, and takes its
 * help id from the caller.
 */
package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.datamodel.DataModelFolderRootElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.JDBCConnectionElementField;
import com.calnolio.common.dom.script.sections.tasks.DefaultTaskElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class JDBCCreateDataModelElementDPSection extends
		DefaultTaskElementDPSection {

	private static class CreateDataModelTab extends ConfigurationDPSectionTab {
		private final JDBCConnectionElementField connectionField;
		private final DOMTreeSelectionField dataModelTreeField;

		public CreateDataModelTab(DOMUIContext context, DOMDPSectionModel model) {
			super();

			// The DOM root of the current node is cast to Script, so any other root type throws
			// ClassCastException. The script's data model root becomes the root of the selection
			// tree.
			final DataModelFolderRootElement dataModelRoot = ((Script)model.getCurrentNode().getDOMRootNode()).getDataModelRoot();
			connectionField = new JDBCConnectionElementField(context, model,
					"connection");
			dataModelTreeField = new DOMTreeSelectionField(model, "datamodel",
					new DOMTreeSelectionField.Validator() {

						@Override
						public void validateSelection(
								TreeSelectionFieldTreePath path)
								throws SelectionException {
							// Only the last component of the path is checked. Choosing any node
							// that is not a JDBCDataModelElement is rejected with a message asking
							// for a relational data model.
							Object selectionObject = path.getTreePath().getLastPathComponent();
							if (!(selectionObject instanceof JDBCDataModelElement)) {
								throw passThrough(new SelectionException((Data) UIText.DE("Bitte wählen Sie ein relationales Datenmodell!")));
							}
						}

						@Override
						public boolean isEmptySelectionAllowed() {
							// An empty selection passes validation, so the datamodel key may stay
							// unset.
							return true;
						}
					}, dataModelRoot);
			
			// The checkbox is held only in a local variable; once it is bound to deleteIfExists,
			// the model keeps its state.
			PanelCheckBox deleteIfExistsBox = new PanelCheckBox((Data) UIText.DE("SQL-Tabellen löschen, wenn bereits vorhanden"));
			deleteIfExistsBox.setModelAndKey(model, "deleteIfExists");
			
			add(0, 0, LNLabel.createCaption((Data) UIText.DE("SQL-Verbindung:")),
					FormAlignment.LABEL_WEST);
			add(1, 0, connectionField);
			add(0, 1, LNLabel.createCaption((Data) UIText.DE("Relationales Datenmodell")),
					FormLayout.LABEL_WEST);
			add(1, 1, dataModelTreeField);
			// The checkbox spans both columns of row 2 because it carries its own label.
			add(0, 2, 2, 1, deleteIfExistsBox);
		}

		@Override
		protected void kill() {
			// nothing to do
		}

		/**
		 * Returns its argument unchanged, so throw passThrough(e) acts exactly like throw e.
		 */
		private static SelectionException passThrough(SelectionException e) {return e;}
	}

	public JDBCCreateDataModelElementDPSection(DOMUIContext context,
			DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpID, DOMGUIController.Options... options) {
		// The help id comes from the caller, whereas the other sections here fix their own.
		super(
				context,
				model,
				helpID,
				mode,
				options);
		if (mode.isDPSection()) {
			insertTab(0, new CreateDataModelTab(context, model));
		}
	}

}
