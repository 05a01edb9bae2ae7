/*
 * Shows the editable description of the current node, bound to the model key keyDescription, in a
 * single panel that fills the tab. A listener on that key calls updateTab, so the tab symbol
 * switches between none and a tip icon as a description is set or cleared.
 */
package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.doc.ui.DescriptionPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class DOMDescriptionDPSectionTab extends DOMDPSectionTab {

	private DescriptionPanel descriptionPanel;
	private final DOMDPSectionModel model;

	public DOMDescriptionDPSectionTab(DOMUIContext uiContext, DOMDPSectionModel model) {
		super();
		this.model = model;
		// The default text has two lines: the DOM section name, then the node's string form.
		UITextBlock description = UITextBlock.textGlobal("%1\n%2")
				.param("%1", uiContext.getCurrentDOMSection().getSectionConfig().getDOMSectionName())
				.param("%2", Text.safeValueOf(model.getCurrentNode().toString())).build();
		descriptionPanel = new DescriptionPanel(uiContext, model, "keyDescription",
		// the text block is built once here, from the node as it is at construction time
				() -> description);
		getFormLayout().add(0, 0, descriptionPanel, FormAlignment.BOTH_FILL);
		getFormLayout().addColumnToFillIfSpaceAvailable(0);
		getFormLayout().addRowToFillIfSpaceAvailable(0);

		model.getPropertyChangeFacade().addPropertyChangeListener("keyDescription", (evt) -> {
			updateTab();
		});

	}

	@Override
	public Data getTabName() {
		return UIText.DE("Beschreibung");
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		// Only a null value counts as having no description; any other value shows the tip icon.
		return model.get("keyDescription") == null ? Symbol.NIL : Symbol.IMAGE_TIP_16;
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {
	}

	public DescriptionPanel getDescriptionPanel() {
		return descriptionPanel;
	}

}
