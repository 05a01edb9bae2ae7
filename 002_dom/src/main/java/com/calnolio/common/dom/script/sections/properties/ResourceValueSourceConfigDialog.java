/*
 * Dialog builder for a resource value source that wraps a single ResourceConfigPanel. setData
 * copies five settings into the panel: connection element, RQL statement, generic-type flag,
 * generic column configuration and validation list. getData copies the same five back into a new
 * configuration. showDialog builds the panel from a reference configuration, loads the cell's
 * configuration if there is one, shows the dialog and returns the canceled flag with the read-back
 * data.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ResourceValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Optional;

import ln.base_data.Data;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.NotNull;

final class ResourceValueSourceConfigDialog
	extends AbstractComplexDataDialogBuilder<ResourceValueSourceConfiguration> {
	
	private final ResourceConfigPanel configPanel;
	private final DOMDPSectionModel model;
	
	/**
	 * refCfg is handed to ResourceConfigPanel at construction. modelCfg is the value being edited
	 * and is loaded only when not null.
	 */
	public static ComplexDataResult<ResourceValueSourceConfiguration> showDialog(DOMUIContext context, 
			DOMDPSectionModel model, @NotNull Data parent, Mode mode, 
			ResourceValueSourceConfiguration refCfg,
			ResourceValueSourceConfiguration modelCfg) {
		var dialogBuilder = new ResourceValueSourceConfigDialog(context, model, mode, refCfg);
		
		if (modelCfg != null) {
			dialogBuilder.setData(modelCfg);
		}
	
		var xDialog = dialogBuilder.getBuilder(context, parent, mode, true).create();
		xDialog.show();
		
		// getData is called even after cancel. The canceled flag lets the caller ignore the
		// result.
		return new ComplexDataResult<>(xDialog.isCanceled(), dialogBuilder.getData());
	}

	private ResourceValueSourceConfigDialog(DOMUIContext context, DOMDPSectionModel model, 
			Mode mode, ResourceValueSourceConfiguration configuration) {
		super(context, mode);
		this.model = model;
		// The panel receives a callback that posts a repack of the enclosing dialog to run later.
		// It uses the ancestor lookup without the OrNull variant.
		this.configPanel = new ResourceConfigPanel(context, model, configuration, () -> LNSwingUtilities.invokeLater(() 
				-> LNSwingUtilities.getXDialogAncestor(getRootPanel()).pack()));
		buildLayout();
	}
	
	@Override
	protected ResourceValueSourceConfiguration getData() {
		// A new configuration is created on each call and filled only from the panel's current
		// state.
		ResourceValueSourceConfiguration config = 
				(ResourceValueSourceConfiguration) ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.Resource);
		var conElement = configPanel.getConnectionElement();
		var rqlStmt = configPanel.getRQLStatement();
		var isGenericType = configPanel.isGenericType();
		var genColumnCfg = configPanel.getGenericColumnConfiguration();
		var validationList = configPanel.getValidationList();

		config.setConnectionElement(conElement);
		config.setRQLStatement(rqlStmt);
		config.setIsGenericType(isGenericType);
		config.setGenericColumnConfiguration(genColumnCfg);
		config.setValidationList(validationList);

		return config;
	}

	@Override
	protected void setData(ResourceValueSourceConfiguration data) {
		configPanel.setConnectionElement(data.getConnectionElement());
		configPanel.setRQLStatement(data.getRQLStatement());
		configPanel.setGenericType(data.isGenericType());
		configPanel.setGenericColumnConfiguration(data.getGenericColumnConfiguration());
		configPanel.setValidationList(data.getValidationList());
		
		// Packing is skipped when no dialog ancestor exists yet. That is the case when showDialog
		// calls setData before the dialog is created.
		Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(getRootPanel()))
			.ifPresent(XWindow::pack);
	}
	
	private void buildLayout() {
		FormPanel formPanel;
		formPanel = new FormPanel(true);

		FormLayout formPanelLayout = FormLayout.createDefault(formPanel);
		formPanelLayout.add(0, 0, configPanel, FormAlignment.BOTH_FILL);
		formPanelLayout.addColumnToFillIfSpaceAvailable(0);
		formPanelLayout.addRowToFillIfSpaceAvailable(0);
		
		FormLayout rootPanelLayout = FormLayout.createEmbeddedDefault(getRootPanel());
		rootPanelLayout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
		rootPanelLayout.addColumnToFillIfSpaceAvailable(0);
		rootPanelLayout.addRowToFillIfSpaceAvailable(0);
		// The form is usable only when the current node's value source is Input. This is checked
		// once, during construction, and requires the current node to be a TableValueElement.
		formPanel.setUsable(((TableValueElement)model.getCurrentNode())
				.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.Input);
	}
}
