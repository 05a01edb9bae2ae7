/*
 * Adds the general rows of a namespace's detail section: prefix, namespace and schema location as
 * string fields, then a checkbox for using the namespace for the values per account. Each field
 * writes to the model under its own edit-controller key.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.taxonomy.elements.NamespaceElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collections;

import ln.base_data.i18n.UIText;

/**
 * Detail panel section of a namespace: prefix, namespace URI, schema location and whether the
 * namespace is used for the values per account.
 */
public class NamespaceElementDPSection extends DefaultLNTaxDPSection {

	private static final long serialVersionUID = 6046139276383916307L;

	public NamespaceElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		// Shows only the ID display component and gives no help ID.
		super(uiContext, model, Collections.singletonList(DisplayComponents.ID), null, mode, options);
		// Each text row pairs a caption label with a field that fills the width; the rows appear
		// in the order they are added.
		addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Präfix:")), FormAlignment.LABEL_WEST,
			new PanelStringField(model, NamespaceElement.EditController.PREFIX), FormAlignment.HORIZONTAL_FILL);
		addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Namespace:")), FormAlignment.LABEL_WEST,
			new PanelStringField(model, NamespaceElement.EditController.NAMESPACE), FormAlignment.HORIZONTAL_FILL);
		addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Schema-Location:")), FormAlignment.LABEL_WEST,
			new PanelStringField(model, NamespaceElement.EditController.SCHEMA_LOCATION), FormAlignment.HORIZONTAL_FILL);
		// The checkbox row has no separate caption and sits on the left of the panel.
		addGeneralPanelRow(new PanelCheckBox(UIText.DE("Für Werte je Konto verwenden"), model, NamespaceElement.EditController.USE_FOR_VALUE_PER_ACCOUNT_VALUES),
			FormAlignment.WEST);
	}
}
