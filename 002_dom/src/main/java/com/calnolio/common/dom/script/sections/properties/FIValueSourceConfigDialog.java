/*
 * Dialog builder that edits an FI value source configuration through a string-keyed panel model
 * shared by all its sub-panels. showDialog builds the dialog and, if data is given, calls setData
 * to create the sub-panels and fill the model. It then shows the dialog and reads the model back
 * into a new configuration together with the canceled flag. The "keyFICategory" entry drives the
 * form. Setting it clears the dependent element list and variable reference in the model. Its
 * listener also switches between the reference panel and the category-elements panel and repacks
 * the dialog.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.dashboard.sections.InputFieldReferencePanel;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.elements.properties.Variable;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfiguration;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.ValueSourceConfiguration;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.complexdata.AbstractComplexDataDialogBuilder;
import com.calnolio.lisa.widgets.complexdata.ComplexDataResult;
import com.calnolio.lisa.widgets.complexdata.Mode;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FIDatamodelSelectionField;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;
import calnolio.api.dashboard.fidataaccess.ficategorypanels.FICategoryElementsPanel;

import org.jetbrains.annotations.NotNull;

final class FIValueSourceConfigDialog extends AbstractComplexDataDialogBuilder<FIValueSourceConfiguration> {
	
	private final DOMUIContext context;
	/**
	 * All dialog state lives here under keys such as "keyFICategory", "keyFICategoryElements" and
	 * "keyVariableReference". The sub-panels bind to these keys and getData reads them.
	 */
	private final PanelModel panelModel = new ValueMapPanelModel();
	private final FormPanel formPanel = new FormPanel(false);
	private final InnerFormPanel innerPanel = new InnerFormPanel();
	private final DOMDPSectionModel model;
	/**
	 * Assigned only in createPanels, which only setData calls.
	 */
	private InputFieldReferencePanel referencePanel;
	private FICategoryElementsPanel categoryPanel;
	
	
	public static ComplexDataResult<FIValueSourceConfiguration> showDialog(DOMUIContext context, 
			DOMDPSectionModel model, @NotNull Data parent, Mode mode, FIValueSourceConfiguration data) {
		
		FIValueSourceConfigDialog dialogBuilder = new FIValueSourceConfigDialog(context, model, mode);
		
		if (data != null) {
			// setData runs only when existing data is given. That is also where the sub-panels are
			// created.
			dialogBuilder.setData(data);
		}
		
		var xDialog = dialogBuilder.getBuilder(context, parent, mode, true).create();
		xDialog.show();
		
		// getData is read whether or not the dialog was canceled. The result carries the canceled
		// flag so the caller can discard the data.
		return new ComplexDataResult<>(xDialog.isCanceled(), dialogBuilder.getData());
	}

	private FIValueSourceConfigDialog(DOMUIContext context, DOMDPSectionModel model, Mode mode) {
		super(context, mode);
		this.model = model;
		this.context = context;
		// The listener reacts only to category changes. Changing the category toggles which panel
		// is visible.
		panelModel.getPropertyChangeFacade().addPropertyChangeListener("keyFICategory", (evt) -> {
			if (evt.getPropertyName().equals("keyFICategory")) {
				updateVisibility();
			}
		});
		// This places only the still-empty innerPanel. Its content is added later by createPanels.
		buildLayout();
	}
	
	@Override
	protected FIValueSourceConfiguration getData() {
		
		// A fresh configuration is built on every call rather than changing the one passed to
		// setData.
		FIValueSourceConfiguration configuration = 
				(FIValueSourceConfiguration) ValueSourceConfiguration.create(ValueSourceCapable.ValueSource.FI_DataModel);

		configuration.getFiCategoryContainer().setFiCategory((FICategory)panelModel.get("keyFICategory"));
		
		@SuppressWarnings({"unchecked", "rawtypes"})
		List datamodelElements = (List)panelModel.getValue("keyFICategoryElements");
		configuration.getFiCategoryContainer().setFICategoryElements(datamodelElements);
		
		Variable variableReference = (Variable)panelModel.getValue("keyVariableReference");
		configuration.getFiCategoryContainer().setRefNode(variableReference);
		
		return configuration;
	}

	@Override
	protected void setData(FIValueSourceConfiguration data) {
		panelModel.set("keyValueSource", data.getValueSource());
		// The elements key is seeded with an empty list before createPanels. This way the key
		// already holds a list when the category-elements panel binds to it.
		panelModel.set("keyFICategoryElements", Collections.emptyList());
		createPanels();
		updateVisibility();
		innerPanel.setVisible(true);
		// The order matters. Setting the category runs resetOnCategoryChange, which clears the
		// elements and the reference. Those two values must therefore be set after the category,
		// or they would be wiped.
		panelModel.set("keyFICategory", data.getFiCategoryContainer().getFICategory());
		panelModel.set("keyVariableReference", data.getFiCategoryContainer().getRefNode());
		panelModel.set("keyFICategoryElements", data.getFiCategoryContainer().getFICategoryElements());
		// The form is usable only when the current node's own value source is Input. The cast
		// requires the current node to be a TableValueElement.
		formPanel.setUsable(((TableValueElement)model.getCurrentNode())
				.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.Input);
		
		// Packing is skipped when the root panel has no dialog ancestor yet. That happens when
		// showDialog calls setData before the dialog is created.
		Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(getRootPanel()))
			.ifPresent(XWindow::pack);
	}
	
	private void buildLayout() {
		
		FormLayout formLayout = FormLayout.createDefault(formPanel);
		formLayout.add(0, 0, innerPanel, FormAlignment.BOTH_FILL);
		
		FormLayout rootPanelLayout = FormLayout.createEmbeddedDefault(getRootPanel());
		rootPanelLayout.add(0, 0, formPanel, FormAlignment.BOTH_FILL);
		rootPanelLayout.addColumnToFillIfSpaceAvailable(0);
		rootPanelLayout.addRowToFillIfSpaceAvailable(0);
	}
	
	private void createPanels() {

		// One controller is shared by the selection, reference and category panels, so their label
		// columns line up.
		var columnWidthController = new FormLayout.ColumnWidthController(true);

		categoryPanel = new FICategoryElementsPanel(panelModel, "keyFICategory", "keyFICategoryElements", columnWidthController);
		referencePanel = InputFieldReferencePanel.createInputFieldReferencePanel(
				panelModel, 
				"keyVariableReference", 
				context, 
				UIText.NIL, 
				AbstractValueElementValidator.createForInputFieldElement(model), 
				columnWidthController);
		@SuppressWarnings("resource")
		var fiCategorySelector = new FIDatamodelSelectionField(panelModel, "keyFICategory",
				IdentifierFieldDataType.OID);
		fiCategorySelector.activate();
		
		InnerFormPanel selectionPanel = new InnerFormPanel();
		FormLayout selectionPanelFL = FormLayout.createEmbeddedDefault(selectionPanel);
		selectionPanelFL.setColumnWidthController(0, columnWidthController);
		selectionPanelFL.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Kategorie:")), FormAlignment.LABEL_WEST);
		selectionPanelFL.add(1, 0, fiCategorySelector);
		
		// both panels share one cell; updateVisibility shows at most one of them
		FormLayout formPanelFL = FormLayout.createEmbeddedDefault(innerPanel);
		formPanelFL.add(0, 0, selectionPanel);
		formPanelFL.add(0, 1, referencePanel, FormAlignment.BOTH_FILL);
		formPanelFL.add(0, 1, categoryPanel, FormAlignment.BOTH_FILL);
		
	}
	
	private void updateVisibility() {
		
		// A null category hides both panels. InstanceDocument and EBalanceInstanceDocument show
		// the variable reference panel. Every other category shows the category-elements panel.
		FICategory category = (FICategory) panelModel.getValue("keyFICategory");
		
		if (category != null) {
			
			boolean isDataCapture = category == FICategory.InstanceDocument;
			boolean isEBalance = category == FICategory.EBalanceInstanceDocument;
			
			if (isDataCapture || isEBalance) {
				categoryPanel.setVisible(false);
				referencePanel.setVisible(true);
				// For example, EBalanceInstanceDocument gives the reference panel the title
				// "E-Bilanzmappe:", while InstanceDocument gives it "Datenerfassungsmappe:".
				referencePanel.setTitle(category == FICategory.InstanceDocument ?
						UIText.DE("Datenerfassungsmappe:") : UIText.DE("E-Bilanzmappe:"));
			} 
			else {
				referencePanel.setVisible(false);
				categoryPanel.setVisible(true);
			}
		}
		else {
			referencePanel.setVisible(false);
			categoryPanel.setVisible(false);
		}
		// The dialog is repacked because the two panels differ in size.
		Optional.ofNullable(LNSwingUtilities.getXDialogAncestorOrNull(getRootPanel()))
			.ifPresent(XWindow::pack);
	}
	
	/**
	 * Minimal panel model backed by a HashMap. Every set fires a property change for its key, and
	 * a category change also resets the dependent keys.
	 */
	private static class ValueMapPanelModel extends AbstractPanelModel {

		private Map<String, Object> values = new HashMap<>();

		@Override
		public void set(String key, Object value) {
			values.put(key, value);
			firePropertyChange(key);
			// The category change fires first, and the dependent keys are reset after it.
			// Listeners on the category therefore still see the old elements and reference at that
			// point.
			resetOnCategoryChange(key);
		}

		@Override
		public Object get(String key) {
			return values.get(key);
		}
		
		/** Clears the dependent selections whenever the category is set. */
		private void resetOnCategoryChange(String key) {
			// Any set of "keyFICategory", even to the same value or to null, replaces the elements
			// with a new empty ArrayList and the reference with null. It then fires a change for
			// each of the two keys.
			if (key.equals("keyFICategory")) {
		    	values.put("keyFICategoryElements", new ArrayList<>());
		    	values.put("keyVariableReference", null);
		        firePropertyChange("keyFICategoryElements");
		        firePropertyChange("keyVariableReference");
		    }
		}
	}
}
