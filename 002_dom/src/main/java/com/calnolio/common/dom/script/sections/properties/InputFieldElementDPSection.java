/*
 * Detail-panel section for an input field element: a value-source combo bound to "keyValueSource"
 * chooses which of several reference panels, stacked in one layout cell, is shown, and whether the
 * data type field can be used. The constructor builds the widgets bound to model keys, registers
 * one shared property listener, lays out the panel, and syncs visibility, category selection and
 * usability from the current model values. In detail-panel mode it also adds a value tab and,
 * optionally, a UI configuration tab. Model changes then drive updateVisibility, updateUsability
 * and the tab's text-configuration switch, and kill deactivates the bound fields.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.DataTypeTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.sections.InputFieldReferencePanel;
import com.calnolio.common.dom.dashboard.sections.TableReferencePanel;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FIDataModelSelectionFieldNode;
import calnolio.api.dashboard.fidataaccess.FIDatamodelSelectionField;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;
import calnolio.api.dashboard.fidataaccess.ficategorypanels.FICategoryElementsPanel;
import calnolio.api.dashboard.systemvariable.SystemVariableTypeSelectionField;

public class InputFieldElementDPSection extends DefaultDOMDPSection {
	private final PanelCheckBox placeholderCheckBox;
	private final ListSelectionField valueSourceField;
	private final InputFieldReferencePanel inputFieldReferencePanel;
	private final TableReferencePanel tableReferencePanel;
	private final InnerFormPanel fiDataModelPanel;
	private final TreeSelectionField fiCategoryField;
	private final InputFieldReferencePanel fiReferencePanel;
	private final FICategoryElementsPanel fiCategoryElementsPanel;
	private final InnerFormPanel systemVariablePanel;
	private final SystemVariableTypeSelectionField systemVariableField;
	private final ResourceConfigPanel resourceConfigPanel;
	/**
	 * Kept so kill deactivates the two reference panels only in the same mode that added the tabs.
	 */
	private final DOMGUIController.Mode mode;
	/**
	 * Starts true, but updateUsability in the constructor sets it from the current value source
	 * before any usability pass reads it.
	 */
	private boolean inputEnabled = true;
	/**
	 * Not final because it is created in buildValueSourceRow rather than directly in the
	 * constructor; buildLayout and kill both expect it to be set.
	 */
	private DataTypeTreeSelectionField dataTypeField;
	/**
	 * Stays null unless the section is a detail-panel section built with UI configuration, so the
	 * listener checks for null before use.
	 */
	private UIConfigurationTab uiConfigurationTab;
	/**
	 * One listener serves every registered key; "keyFICategoryElements" is registered too but
	 * matches none of the branches below.
	 */
	private PropertyChangeListener propertyChangeListener = event -> {
		if (event.getPropertyName().equals("keyValueSource")) {
			updateVisibility();
			updateUsability();
		} else if (event.getPropertyName().equals("keyDataTypeCategory")) {
			// Text configuration is shown only for a non-null builder whose base data type is
			// Bool.TYPE; a cleared data type hides it.
			if (uiConfigurationTab != null) {
				DataTypeBuilder newValue = (DataTypeBuilder) event.getNewValue();
				uiConfigurationTab
						.updateTextConfigurationVisibility(newValue != null && Util
								.equals(newValue.getDataType().getBaseDataType(), Bool.TYPE));
			}
		} else if (event.getPropertyName().equals("keyFICategory")) {
			// A category change only swaps the FI sub-panels and does not affect usability.
			updateVisibility();
		}
	};

	public InputFieldElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, boolean withUiConfiguration) {
		super(context, model, HelpID.create("ScriptDesigner.Field"), mode);
		this.placeholderCheckBox = new PanelCheckBox((Data) UIText.DE("als Platzhalter verf\u00fcgbar"));
		this.valueSourceField = new ListSelectionField();
		this.fiDataModelPanel = new InnerFormPanel();
		this.systemVariablePanel = new InnerFormPanel();
		this.mode = mode;
		// Shared by the field reference panel, the FI reference panel, the category elements panel
		// and the category row so their first columns line up.
		FormLayout.ColumnWidthController columnWidthController = new FormLayout.ColumnWidthController(true);
		AbstractValueElementValidator validator = AbstractValueElementValidator
				.createForInputFieldElement(model);
		inputFieldReferencePanel = InputFieldReferencePanel.createInputFieldReferencePanel(model,
				"keyVariableReference", context, UIText.DE("Feld:"), validator,
				columnWidthController);
		tableReferencePanel = new TableReferencePanel(model, context);
		// Bound to the same "keyVariableReference" key as the field reference panel; its caption
		// starts empty because updateVisibility sets the title from the selected FI category.
		fiReferencePanel = InputFieldReferencePanel.createInputFieldReferencePanel(model,
				"keyVariableReference", context, UIText.NIL, validator,
				columnWidthController);
		fiCategoryElementsPanel = new FICategoryElementsPanel(model,
				"keyFICategory", "keyFICategoryElements", columnWidthController);
		fiCategoryField = new FIDatamodelSelectionField(model,
				"keyFICategory", IdentifierFieldDataType.OID);
		fiCategoryField.activate();
		systemVariableField = SystemVariableTypeSelectionField.createInstanceForScriptDesigner();
		systemVariableField.initSelectionField(model, "keySystemVariable");
		systemVariableField.activate();
		resourceConfigPanel = new ResourceConfigPanel(context, model);
		// Must run before buildLayout, because buildLayout places dataTypeField, which is created
		// here.
		buildValueSourceRow(model);
		placeholderCheckBox.setModelAndKey(model, "isPlaceHolder");
		model.getPropertyChangeFacade().addPropertyChangeListener("keyValueSource",
				propertyChangeListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("keyDataTypeCategory",
				propertyChangeListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("keyFICategory",
				propertyChangeListener);
		model.getPropertyChangeFacade().addPropertyChangeListener("keyFICategoryElements",
				propertyChangeListener);
		// The update calls come after layout and listener registration so the first visible state
		// already matches the model.
		buildLayout(columnWidthController);
		updateVisibility();
		// Run only here; later category changes reach the field through its own binding to
		// "keyFICategory".
		updateCategorySelection();
		updateUsability();
		if (mode.isDPSection()) {
			// Inserted at index 0, so the UI configuration tab inserted at index 0 afterwards ends
			// up in front of it.
			insertTab(0, new VariableValueTab(context, model, false));
			if (withUiConfiguration) {
				this.uiConfigurationTab = new UIConfigurationTab(context, model,
						((InputFieldElement) model.getCurrentNode()).createUIConfigurationPanelConfig(), mode, true);
				DataTypeBuilder dataTypeBuilder = (DataTypeBuilder) model.get("keyDataTypeCategory");
				// Same Bool test as in the listener, applied once here because the listener only
				// reacts to later changes.
				this.uiConfigurationTab.updateTextConfigurationVisibility(
						dataTypeBuilder != null && Util.equals(dataTypeBuilder.getDataType().getBaseDataType(), Bool.TYPE));
				insertTab(0, uiConfigurationTab);
			}
		}
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean forced) {
		// The data type field is usable only while the value source is Input, whatever the forced
		// flag says; every other widget uses the default rule.
		if (usable.equals(dataTypeField)) {
			return inputEnabled;
		}
		return super.shouldSetUsable(usable, forced);
	}

	@Override
	public void kill() {
		super.kill();
		// Assumes the constructor completed, since dataTypeField is only set in
		// buildValueSourceRow.
		dataTypeField.deactivate();
		valueSourceField.deactivate();
		fiCategoryField.deactivate();
		systemVariableField.deactivate();
		if (mode.isDPSection()) {
			inputFieldReferencePanel.deactivate();
			tableReferencePanel.deactivate();
		}
	}
	
	private void buildLayout(FormLayout.ColumnWidthController columnWidthController) {
		InnerFormPanel referenceSectionPanel = new InnerFormPanel();
		FormLayout referenceSectionLayout = FormLayout.createEmbeddedDefault(referenceSectionPanel);
		// The five reference panels all share cell (0,0); updateVisibility shows at most one of
		// them, so they replace each other in place.
		referenceSectionLayout.add(0, 0, inputFieldReferencePanel, FormAlignment.BOTH_FILL);
		referenceSectionLayout.add(0, 0, tableReferencePanel, FormAlignment.BOTH_FILL);
		// Kategorie Panel
		InnerFormPanel dataModelCategoryPanel = new InnerFormPanel();
		FormLayout dataModelCategoryLayout = FormLayout.createEmbeddedDefault(dataModelCategoryPanel);
		dataModelCategoryLayout.setColumnWidthController(0, columnWidthController);
		dataModelCategoryLayout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Kategorie:")), FormAlignment.BOTH_FILL);
		dataModelCategoryLayout.add(1, 0, fiCategoryField, FormAlignment.BOTH_FILL);
		FormLayout fiDataModelLayout = FormLayout.createEmbeddedDefault(fiDataModelPanel);
		// Category row, FI reference panel and category elements panel each span two columns in
		// rows 0 to 2 of the FI data model panel.
		fiDataModelLayout.add(0, 0, 2, 1, dataModelCategoryPanel, FormAlignment.BOTH_FILL);
		fiDataModelLayout.add(0, 1, 2, 1, fiReferencePanel, FormAlignment.BOTH_FILL);
		fiDataModelLayout.add(0, 2, 2, 1, fiCategoryElementsPanel, FormAlignment.BOTH_FILL);
		fiDataModelLayout.addColumnToFillIfSpaceAvailable(0);
		referenceSectionLayout.add(0, 0, fiDataModelPanel, FormAlignment.BOTH_FILL);
		FormLayout systemVariableLayout = FormLayout.createEmbeddedDefault(systemVariablePanel);
		systemVariableLayout.add(0, 0, LNLabel.createCaption((Data) UIText.DE("Systemvariable:")), FormAlignment.BOTH_FILL);
		systemVariableLayout.add(1, 0, systemVariableField, FormAlignment.BOTH_FILL);
		referenceSectionLayout.add(0, 0, systemVariablePanel, FormAlignment.BOTH_FILL);
		referenceSectionLayout.add(0, 0, resourceConfigPanel, FormAlignment.BOTH_FILL);
		referenceSectionLayout.addColumnToFillIfSpaceAvailable(0);
		// main panel
		addGeneralPanelRow(1, referenceSectionPanel, FormAlignment.BOTH_FILL);
		addGeneralPanelRow(LNLabel.createCaption((Data) UIText.DE("Datentyp:")), FormAlignment.NORTHWEST, dataTypeField, FormAlignment.WEST);
		addGeneralPanelRow(0, placeholderCheckBox, FormAlignment.WEST);
	}

	private void buildValueSourceRow(DOMDPSectionModel model) {
		PanelComboBoxModel valueSourceModel = new PanelComboBoxModel();
		valueSourceModel.setItemList(Arrays.asList(
				((EnumSet<?>) model.get("keyAvailableValueSourceTypes")).toArray()));
		// Selecting an item writes it to "keyValueSource", which is the change the shared listener
		// reacts to.
		valueSourceModel.setModelAndKey(model, "keyValueSource");
		addGeneralPanelRow(LNLabel.createCaption((Data) UIText.DE("Werteherkunft:")), FormAlignment.NORTHWEST, valueSourceField, FormAlignment.WEST);
		valueSourceField.setModel(valueSourceModel);
		valueSourceField.setRenderer(new ValueSourceCellRenderer());
		valueSourceField.activate();
		dataTypeField = DataTypeTreeSelectionField
				.create(getUiContext().getCurrentDOMSection().getCurrentDOMRoot(), model,
						"keyDataTypeCategory", false, getUiContext());
		dataTypeField.activate();
	}
	
	private void updateVisibility() {
		ValueSourceCapable.ValueSource selectedValueSource = (ValueSourceCapable.ValueSource) getDPSectionModel()
				.get("keyValueSource");
		boolean fiDataModelSelected = selectedValueSource == ValueSourceCapable.ValueSource.FI_DataModel;
		// For Input or a null value source none of these five panels is visible, leaving only the
		// data type row.
		inputFieldReferencePanel.setVisible(selectedValueSource == ValueSourceCapable.ValueSource.Reference);
		systemVariablePanel.setVisible(selectedValueSource == ValueSourceCapable.ValueSource.Systemvariable);
		resourceConfigPanel.setVisible(selectedValueSource == ValueSourceCapable.ValueSource.Resource);
		tableReferencePanel.setVisible(selectedValueSource == ValueSourceCapable.ValueSource.ScriptTable);
		fiDataModelPanel.setVisible(fiDataModelSelected);
		// subcategorie
		FICategory selectedFICategory = (FICategory) getDPSectionModel()
				.get("keyFICategory");
		boolean documentRef = selectedFICategory == FICategory.InstanceDocument;
		boolean eBalanceRef = selectedFICategory == FICategory.EBalanceInstanceDocument;
		// Example: with FI_DataModel and InstanceDocument the category elements panel is hidden
		// and the reference panel shows with the first title; EBalanceInstanceDocument picks the
		// second.
		if (fiDataModelSelected && (documentRef || eBalanceRef)) {
			fiCategoryElementsPanel.setVisible(false);
			fiReferencePanel.setVisible(true);
			fiReferencePanel.setTitle(
					documentRef ? UIText.DE("Datenerfassungsmappe:") : UIText.DE("E-Bilanzmappe:"));
		} else {
			// Also taken when FI_DataModel is not the source; the elements panel then stays hidden
			// because its parent fiDataModelPanel is hidden.
			fiCategoryElementsPanel.setVisible(true);
			fiReferencePanel.setVisible(false);
		}
	}
	
	private void updateUsability() {
		Enum<?> selectedValueSource = (Enum<?>) getDPSectionModel()
				.get("keyValueSource");
		// inputEnabled has to be updated before the usability pass below, because shouldSetUsable
		// reads it for the data type field.
		inputEnabled = selectedValueSource == ValueSourceCapable.ValueSource.Input;
		LNSwingUtilities.updateUsability(this, this, true);
	}
	
	private void updateCategorySelection() {
		FICategory selectedFICategory = (FICategory) getDPSectionModel()
				.get("keyFICategory");
		if (selectedFICategory == null) {
			fiCategoryField.setSelectedItem(null);
		} else {
			// The selected category is wrapped in a node named after it and converted to a tree
			// path, since the field is selected by path.
			FIDataModelSelectionFieldNode treeSelection = FIDataModelSelectionFieldNode.createNode((Data) selectedFICategory.getName(), selectedFICategory);
			fiCategoryField.setSelectedItem(fiCategoryField.getTreeSelectionFieldModel().toTreePath(treeSelection));
		}
	}
	
	/**
	 * Gives two value sources fixed captions in the combo; every other value is shown by its
	 * toString.
	 */
	private static class ValueSourceCellRenderer extends DefaultListCellRenderer {
		private static final UIText tableValueLabel = UIText.DE("Wert aus Tabelle");
		private static final UIText dataModelValueLabel = UIText.DE("Wert aus Datenmodell");

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The superclass call still sets colours, selection and focus painting; only the text
			// is replaced afterwards.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value == ValueSourceCapable.ValueSource.ScriptTable) {
				setText(DisplayDataFormatContextManager.toDisplayString((Data) tableValueLabel));
			} else if (value == ValueSourceCapable.ValueSource.FI_DataModel) {
				setText(DisplayDataFormatContextManager.toDisplayString((Data) dataModelValueLabel));
			} else {
				setText(value.toString());
			}
			return this;
		}
	}
}
