/*
 * Builds the detail panel for an HTTP connection to a CalnoLio database; in detail-panel mode it
 * inserts a tab that lets the user choose between the current database and one given by connection
 * information. Two radio buttons write true or false to the model key "isLocalConnection", and a
 * listener on that key switches between a timeout field for the local case and a connection panel
 * for the remote case. The remote panel's tree selection is limited by a shared validator to
 * CalnoLio connection fields, a checkbox writes the "readOnly" key, and kill deactivates the
 * connection panel.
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
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.UserDefinedDataType;

/**
 * Detail panel section for a CalnoLio HTTP connection; the connection tab is added only when the
 * mode is a detail panel section.
 */
public class CalnoLioHTTPDPSection extends DefaultDOMDPSection {

	/**
	 * Private tab built once per section in detail-panel mode; every widget reads and writes the
	 * section's model directly, so the tab keeps no copy of the settings.
	 */
	private final static class HTTPConnectionTab extends ConfigurationDPSectionTab {

		/**
		 * Shared by every tab instance; it accepts only a FieldValueElement whose parameter data
		 * type is the CalnoLio connection config type.
		 */
		private final static DOMTreeSelectionField.AbstractValidator validator = new DOMTreeSelectionField.AbstractValidator() {

			@Override
			public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
				// Only the last component of the selected path is checked: a FieldValueElement is
				// accepted when its parameter data type is the same instance, compared with ==, as
				// the one registered for CalnoLioConnectionConfig.TYPE.
				Object selection = selectionPath.getTreePath().getLastPathComponent();
				
				if(selection instanceof FieldValueElement){
					FieldValueElement fv = (FieldValueElement)selection;
					ParameterDataType dataType = fv.getParameterDataType();
					if(dataType==ParameterDataType.getParameterDataTypeFor(CalnoLioConnectionConfig.TYPE)){
						return;
					}
				}
				// Anything else, such as a folder, a null component (instanceof is false for null)
				// or a field of SMTPConnectionConfig type, rejects the selection with this
				// exception.
				throw new SelectionException((Data) UIText.DE(
						"Bitte w\u00E4hlen Sie eine CalnoLio-Verbindung!"));
			}
		};

		/**
		 * Holds only the timeout row and is shown only while "isLocalConnection" is true.
		 */
		private final InnerFormPanel formPanel = new InnerFormPanel();
		/**
		 * Shown only while "isLocalConnection" is false; deactivated in kill.
		 */
		private final ConnectionInformationPanel connectionPanel;
		/**
		 * Kept so that updateVisibility can read "isLocalConnection" after construction.
		 */
		private final DOMDPSectionModel model;

		private HTTPConnectionTab(DOMUIContext context,
				DOMDPSectionModel model) {

			this.model = model;
			// Binds the remote connection choice to the model key "connectionElement" and filters
			// its selection with the shared static validator.
			connectionPanel = new ConnectionInformationPanel(context, model,
					validator, "connectionElement", false);

			//choice between local and remote DB
			LNRadioButton localConnection = new LNRadioButton((Data) UIText.DE("Aktuelle Datenbank"));
			// Both buttons write the same key, true for the local button and false for the remote
			// one, so the grouped pair shows one boolean.
			localConnection.setModel(new PanelRadioButtonModel(model, "isLocalConnection", true));
			LNRadioButton remoteConnection = new LNRadioButton((Data) UIText.DE("Datenbank gem\u00E4\u00DF Verbindungsinformation"));
			remoteConnection.setModel(new PanelRadioButtonModel(model, "isLocalConnection", false));
			
			//readOnly checkbox
			PanelCheckBox readOnly = new PanelCheckBox((Data) UIText.DE("Verbindung erlaubt nur Leseoperationen"));
			readOnly.setModelAndKey(model, "readOnly");
			
			//group radio buttons
			LNSwingUtilities.groupRadioButtons(new LNRadioButton[] {localConnection, remoteConnection});

			//connection timeout field
			UserDefinedDataType udt = UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.ZERO, true, Int32.valueOf(10000), true));
			// The Int32 type is constrained by a MinMaxDataConstraint with bounds 0 and 10000, and
			// the field is bound to "localConnectionTimeout".
			PanelDataField timeoutField = new PanelDataField(context, udt);
			timeoutField.setModelAndKey(model, "localConnectionTimeout");
			
			FormLayout fl = FormLayout.createEmbeddedDefault(formPanel);
			fl.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Timeout:")), FormAlignment.LABEL_WEST);
			fl.add(1, 0, timeoutField, FormAlignment.WEST);
			fl.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
			
			// Grid as (column, row): caption at (0,0), local radio at (1,0) with the timeout form
			// at (2,0), remote radio at (1,1) with the connection panel at (2,1), so each
			// companion sits on the row of the radio that enables it; the checkbox goes to row 2.
			this.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Datenbank:")));
			
			this.add(1, 0, localConnection);
			this.add(1, 1, remoteConnection);
			
			this.add(2, 1, connectionPanel);
			this.add(2, 0, formPanel);
			this.add(0, 2, 3, 1, readOnly);
			
			remoteConnection.setMinimumHeightLike(connectionPanel);
			setVerticalGapBefore(connectionPanel, FormGap.NO_GAP);
			setVerticalGapBefore(readOnly, FormGap.GAP_BETWEEN_ROWS);
			
			//recalc visibility
			model.getPropertyChangeFacade().addPropertyChangeListener("isLocalConnection", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					updateVisibility();
				}
			});
			// The listener fires only on later changes, so this call makes the initial visibility
			// match the value already in the model.
			updateVisibility();
			// The tab layout gets the same hide mode as the inner timeout form, since both hold
			// components that updateVisibility hides.
			getFormLayout().setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		}

		@Override
		protected void kill() {
			connectionPanel.deactivate();
		}
		
		private void updateVisibility(){
			// Unboxing requires a non-null Boolean under "isLocalConnection"; a null value throws
			// NullPointerException here, during construction or in the listener.
			boolean isLocal = (Boolean)model.get("isLocalConnection");
			formPanel.setVisible(isLocal);
			connectionPanel.setVisible(!isLocal);
		}
	}

	public CalnoLioHTTPDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpID_) {
		super(context, model, helpID_, mode);

		// Index 0 places the connection tab before any tabs the base section has already added.
		if (mode.isDPSection())
			insertTab(0, new HTTPConnectionTab(context, model));
	}
}
