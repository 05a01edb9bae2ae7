/*
 * Fills the consolidation-area dropdown section with a mandatory "In Abhängigkeit des Journals"
 * checkbox and an optional "Ebene:" combo box. The combo box appears only while that checkbox is
 * on, and it writes the chosen ConsolidationAreaConstraintElement into the base-constraint key.
 * While the detail is active, a listener re-fires the base-constraint key whenever the checkbox
 * value changes, so code listening to that key reacts to the flag as well.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.consolidationAreaElement;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIDropDownListCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.fidataaccess.FICategory;

public final class ConsolidationAreaFIDropDownCategoryDetail extends FIDropDownListCategoryDetail {
	/**
	 * Carries no new value; it only announces the base-constraint key as changed whenever the
	 * checkbox key changes.
	 */
	private final PropertyChangeListener constraintElementListener = event -> dpSectionModel.firePropertyChange(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT
			.getPropertyKey());

	public ConsolidationAreaFIDropDownCategoryDetail(IDEDPSectionModel dpSectionModel, IDEContext context) {
		super(dpSectionModel, context, FICategory.ConsolidationAreaElementURI);
	}

	@Override
	public void activate() {
		super.activate();
		// Registered only while active, under the checkbox key held in panelCheckBoxKey.
		dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(panelCheckBoxKey, constraintElementListener);
	}

	@Override
	public void deactivate() {
		// Removed before the superclass deactivates, the reverse of the order in activate(); each
		// activate() needs a matching deactivate() or the listener stays registered.
		dpSectionModel.getPropertyChangeFacade().removePropertyChangeListener(panelCheckBoxKey, constraintElementListener);
		super.deactivate();
	}

	@Override
	protected List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel dpSectionModel, IDEContext context) {
		PanelDataField boolUIField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		boolUIField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("In Abhängigkeit des Journals")));
		// Same checkbox as in the accounting-area detail; as a mandatory component it stays
		// visible when the flag is off.
		boolUIField.setModelAndKey(dpSectionModel, FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey());
		return Collections.singletonList(boolUIField);
	}

	@Override
	protected List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel dpSectionModel, IDEContext ideContext) {
		List<Component> optionalComponents = new ArrayList<>();

		// Caption and selector are placed side by side in one embedded form row, and the whole row
		// counts as a single optional component.
		InnerFormPanel container = new InnerFormPanel();
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(container);
		layout.addColumn(LNLabel.createCaption(UIText.DE("Ebene:")));
		layout.addColumn(createElementSelector(dpSectionModel));

		optionalComponents.add(container);
		return optionalComponents;
	}

	private ListSelectionField createElementSelector(IDEDPSectionModel dpSectionModel) {
		ListSelectionField baseConstraintSelector = new ListSelectionField();
		// The combo model reads and writes the section model under the base-constraint key, which
		// ConsolidationAreaElementFIChooseElementsCategoryDetail reads.
		PanelComboBoxModel basePointsComboBoxModel = new PanelComboBoxModel(dpSectionModel, FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());
		// The items are exactly the three enum constants, so the choose-elements switch covers
		// every choice the user can make.
		basePointsComboBoxModel.setItemList(ConsolidationAreaConstraintElement.values());
		baseConstraintSelector.setModel(basePointsComboBoxModel);
		baseConstraintSelector.activate();
		return baseConstraintSelector;
	}
}
