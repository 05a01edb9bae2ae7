package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.script.elements.properties.JavaVariableSource;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

/**
 * Accepts only variables that Java code can access ({@link JavaVariableSource}), e.g. input fields
 * and script tables; folders and other nodes of the variable tree are refused.
 */
public class VariableValidator extends DOMTreeSelectionField.AbstractValidator {

	private final DOMDPSectionModel sectionModel;

	public VariableValidator(DOMDPSectionModel sectionModel) {
		this.sectionModel = sectionModel;
	}

	@Override
	public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
		// The last path component is the node the user picked.
		Object selected = path.getTreePath().getLastPathComponent();
		if (!(selected instanceof JavaVariableSource)) {
			throw new SelectionException(UIText.DE("Bitte wählen Sie eine Variable!"));
		}
		// A variable source may not refer to itself, e.g. an input field selected in its own
		// settings.
		if (selected.equals(sectionModel.getCurrentNode())) {
			throw new SelectionException(UIText.DE("Das Element kann sich nicht auf sich selbst beziehen!"));
		}
	}
}
