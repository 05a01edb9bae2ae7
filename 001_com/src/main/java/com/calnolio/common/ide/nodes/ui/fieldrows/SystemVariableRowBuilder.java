package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.systemvariable.SystemVariableType;
import calnolio.api.dashboard.systemvariable.SystemVariableTypeSelectionField;

/**
 * Creates a row to select the system variable type for the given systemVariable field
 * node. If the selected variable is of type MODULE_ID, a second selection field is shown to select a module. The
 * decision for this second field is derived from the system variable type selection value.
 */
public class SystemVariableRowBuilder implements RowBuilder {

	/**
	 * Set once through setRowKey from the enum initializer; stays null if the builder is used
	 * outside FieldRowKey.
	 */
	private Object rowKey;

	@Override
	public void create(final IDERowPanel panel, final IDEContext context, final IDEDPSectionModel model) {
		final LNLabel label = LNLabel.createCaption(UIText.DE("Systemvariable:"));
		final SystemVariableTypeSelectionField systemVariableSelection = SystemVariableTypeSelectionField
				.createInstanceForIDE();
		systemVariableSelection.initSelectionField(model, "propSystemVariableType");

		final NodeReferencePanel moduleReference = NodeReferencePanel.createPanel(context, model,
				"propSelectedIMDBModuleForSystemVariable", NodeClassType.REST_MODULE);

		final InnerFormPanel formPanel = new InnerFormPanel();
		final HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(formPanel);
		layout.addColumn(systemVariableSelection);
		layout.addColumn(moduleReference);
		// The selection field is the component that activation targets within the combined panel.
		panel.addRow(rowKey, label, new DefaultActivatableComponent(formPanel, systemVariableSelection),
				FormAlignment.WEST);
		// The module reference is visible only for MODULE_ID; registration also applies the
		// current value at once.
		model.registerAndExecutePropertyChangeListener("propSystemVariableType", event -> {
			moduleReference.setVisible(event.getNewValue() == SystemVariableType.MODULE_ID);
		});
	}

	@Override
	public void setRowKey(final Object pRowKey) {
		rowKey = pRowKey;
	}

	protected Object getRowKey() {
		return rowKey;
	}
}
