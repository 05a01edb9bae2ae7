/*
 * Accepts a tree selection only when the last component of its path is a TaskableElement;
 * otherwise it throws a SelectionException carrying a German message for the user.
 */
package com.calnolio.common.dom.script.sections;

import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

public class ActionElementValidator extends DOMTreeSelectionField.AbstractValidator {

	@Override
	public void validateSelection(TreeSelectionFieldTreePath selectedPath) throws SelectionException {
		Object selected = selectedPath.getTreePath().getLastPathComponent();

		// instanceof is false for null, so a path whose last component is null is rejected as
		// well.
		if (!(selected instanceof TaskableElement)) {
			throw new SelectionException(UIText.DE("Bitte wählen Sie eine Aufgabe!"));
		}
	}
}
