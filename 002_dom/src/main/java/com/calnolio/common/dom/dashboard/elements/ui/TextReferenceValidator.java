package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Accepts only {@link TextReference} elements holding a single-line text, and never the edited
 * node itself. An empty selection is allowed, it removes the reference.
 */
public class TextReferenceValidator implements DOMTreeSelectionField.Validator {

	private final DOMDPSectionModel sectionModel;

	public TextReferenceValidator(DOMDPSectionModel sectionModel) {
		this.sectionModel = sectionModel;
	}

	@Override
	public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
		// The last path component is the node the user picked.
		Object selected = path.getTreePath().getLastPathComponent();
		if (!(selected instanceof TextReference)) {
			throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld!"));
		}
		// A self-reference is refused before the element's own check runs.
		if (selected.equals(sectionModel.getCurrentNode())) {
			throw new SelectionException(UIText.DE("Das Element kann sich nicht auf sich selbst beziehen!"));
		}
		// The reference's own check gives the message, e.g. for a field that is not a text.
		List<Data> errors = new ArrayList<>();
		((TextReference) selected).validateTextReference(errors);
		// Only the first message is shown, even if the element reports several.
		if (!errors.isEmpty()) {
			throw new SelectionException(errors.get(0));
		}
	}

	@Override
	public boolean isEmptySelectionAllowed() {
		return true;
	}
}
