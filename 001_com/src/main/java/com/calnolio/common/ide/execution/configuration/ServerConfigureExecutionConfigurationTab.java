/*
 * Connects the server settings tab's widgets to a PanelModel and to the apply action. setModel
 * only stores the model, and activate then binds the four widgets to their property keys and
 * registers the listener, so setModel must come before activate. deactivate undoes both steps and
 * leaves the widgets bound to a null model.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelLabel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.uri.FileURI;

import org.jetbrains.annotations.Nullable;

/**
 * A panel for editing the settings of a servers {@link IDEExecutionConfiguration}. Includes the file url and the
 * specific VM-Options to run.
 */
public class ServerConfigureExecutionConfigurationTab extends AbstractConfigureExecutionConfigurationTab {
	private final PanelDataField nameField;
	private final PanelLabel typeLabel = new PanelLabel();
	private final PanelDataField fileField;
	private final PanelDataField vmOptionsField;
	/**
	 * The caller's apply action; the same instance is registered for three keys in activate and
	 * removed by instance in deactivate.
	 */
	private final PropertyChangeListener listener;
	private PanelModel model;

	ServerConfigureExecutionConfigurationTab(IDEContext context, PropertyChangeListener applyAction) {
		super(UIText.DE("Konfiguration"), false);
		listener = applyAction;
		nameField = new PanelDataField(context);
		vmOptionsField = new PanelDataField(context);
		fileField = new PanelDataField(context, FileURI.TYPE);
		buildLayout();
	}

	@Override
	public void setModel(@Nullable PanelModel model) {
		this.model = model;
	}

	@Override
	public void activate() {
		// Binds the widgets first; if no model was set, the listener registrations below fail on
		// null.
		updateFieldModels();
		// Name, file and VM option changes notify the apply action.
		model.getPropertyChangeFacade().addPropertyChangeListener(IDEExecutionConfiguration.NAME_PROPERTY, listener);
		model.getPropertyChangeFacade().addPropertyChangeListener(IDEExecutionConfiguration.VM_OPTION_PROPERTY, listener);
		model.getPropertyChangeFacade().addPropertyChangeListener(IDEExecutionConfiguration.SERVER_EXECUTION_FILE_URL_PROPERTY,
				listener);
	}

	@Override
	public void deactivate() {
		// With no model this does nothing, so a second deactivate, or one before any activate, is
		// harmless.
		if (model != null) {
			model.getPropertyChangeFacade().removePropertyChangeListener(IDEExecutionConfiguration.NAME_PROPERTY,
					listener);
			model.getPropertyChangeFacade().removePropertyChangeListener(IDEExecutionConfiguration.VM_OPTION_PROPERTY,
					listener);
			model.getPropertyChangeFacade().removePropertyChangeListener(IDEExecutionConfiguration.SERVER_EXECUTION_FILE_URL_PROPERTY,
					listener);
			// The model is cleared before the rebinding so that every widget is detached,
			// receiving null as its model.
			model = null;
			updateFieldModels();
		}
	}

	private void updateFieldModels() {
		// The type is only shown in a read-only label, and no listener watches its key.
		typeLabel.setModelAndKey(model, IDEExecutionConfiguration.EXECUTION_CONFIGURATION_TYPE_PROPERTY);
		nameField.setModelAndKey(model, IDEExecutionConfiguration.NAME_PROPERTY);
		fileField.setModelAndKey(model, IDEExecutionConfiguration.SERVER_EXECUTION_FILE_URL_PROPERTY);
		vmOptionsField.setModelAndKey(model, IDEExecutionConfiguration.VM_OPTION_PROPERTY);
	}

	private void buildLayout() {
		typeLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
		FormLayout layout = FormLayout.createDefault(this);
		// Rows run from zero: type 0, name 1, VM options 2, start file 3, with captions in column
		// 0 and widgets in column 1.
		int lastRow = 0;
		// type
		layout.add(0, lastRow, LNLabel.createCaption(UIText.DE("Typ:")));
		layout.add(1, lastRow, typeLabel);
		lastRow++;
		// name
		layout.add(0, lastRow, LNLabel.createCaption(UIText.DE("Name:")));
		layout.add(1, lastRow, nameField, HORIZONTAL_FILL);
		// Only the name field's column is registered to take extra horizontal space.
		layout.addColumnToFillIfSpaceAvailable(nameField);
		lastRow++;
		// VM-Optionen
		layout.add(0, lastRow, LNLabel.createCaption(UIText.DE("VM-Optionen:")));
		layout.add(1, lastRow, vmOptionsField, HORIZONTAL_FILL);
		lastRow++;
		// Startdatei
		layout.add(0, lastRow, LNLabel.createCaption(UIText.DE("Startdatei:")));
		layout.add(1, lastRow, fileField, HORIZONTAL_FILL);

		layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
	}

}
