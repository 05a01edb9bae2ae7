/*
 * Builds the detail panel for an SMTP connection: in detail-panel mode a tab is inserted first
 * that holds only a connection panel bound to the model key "SMTPConnection". Selections in that
 * panel pass through SMTPConnectionValidator, and the tab's kill deactivates the panel.
 */
package com.calnolio.common.dom.script.sections.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.Data;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.base_data.i18n.UIText;

public class SMTPConnectionDPSection extends DefaultDOMDPSection {

	/**
	 * Static nested class that gets all its state from the constructor arguments and places its
	 * single panel at (0,0).
	 */
	private static class SMTPConnectionTab extends ConfigurationDPSectionTab {

		private final ConnectionInformationPanel connectionPanel;

		private SMTPConnectionTab(DOMUIContext context,
				DOMDPSectionModel model) {

			connectionPanel = new ConnectionInformationPanel(context, model,
					new SMTPConnectionValidator(), "SMTPConnection"); //$NON-NLS-1$
			this.add(0, 0, connectionPanel);
		}

		@Override
		protected void kill() {
			connectionPanel.deactivate();
		}
	}

	/**
	 * Accepts the last component of the selected path only if it is a FieldValueElement whose
	 * parameter data type is, by ==, the one registered for SMTPConnectionConfig.TYPE; a CalnoLio
	 * connection field or any other node throws SelectionException.
	 */
	private static class SMTPConnectionValidator extends DOMTreeSelectionField.AbstractValidator {

		@Override
		public void validateSelection(TreeSelectionFieldTreePath selectionPath)	throws SelectionException {
			Object selection = selectionPath.getTreePath().getLastPathComponent();
			
			if(selection instanceof FieldValueElement){
				FieldValueElement fv = (FieldValueElement)selection;
				ParameterDataType dataType = fv.getParameterDataType();
				if(dataType==ParameterDataType.getParameterDataTypeFor(SMTPConnectionConfig.TYPE)){
					return;
				}
			}
			throw new SelectionException((Data) UIText.DE(
					"Bitte w\u00E4hlen Sie eine SMTP-Verbindung!")); //$NON-NLS-1$
		}
	}

	/**
	 * Unlike ConnectionDPSection, this constructor takes no options and uses a fixed help ID.
	 */
	public SMTPConnectionDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode) {
		super(context, model, HelpID.create("ScriptDesigner.SMTPConnection"), mode); //$NON-NLS-1$

		if (mode.isDPSection())
			insertTab(0, new SMTPConnectionTab(context, model));
	}

}
