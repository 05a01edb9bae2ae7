/*
 * Builds a single detail-panel tab that edits a milestone's details in a description panel bound
 * to the model's DETAILS key. The tab's symbol shows whether details are present, and a listener
 * on that key calls updateTab so the symbol follows edits.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.taxonomy.elements.MilestoneElement;
import com.calnolio.lisa.doc.ui.DescriptionPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Tab with the details of a milestone, a text document that may hold pictures and files.
 */
public class MilestoneDetailTab extends DOMDPSectionTab {

	private static final long serialVersionUID = 3106372453300549187L;

	private final DOMDPSectionModel model;

	public MilestoneDetailTab(DOMUIContext uiContext, DOMDPSectionModel model) {
		super();
		this.model = model;
		// The title is built once, here, from the current node's text, so the supplier below
		// always returns this same block.
		UITextBlock title = UITextBlock.textGlobal("%1\n%2")
			.param("%1", UIText.DE("Meilenstein"))
			.param("%2", Text.safeValueOf(model.getCurrentNode().toString())).build();
		DescriptionPanel detailsPanel = new DescriptionPanel(uiContext, model, MilestoneElement.MilestoneEditController.DETAILS, () -> title);
		getFormLayout().add(0, 0, detailsPanel, FormAlignment.BOTH_FILL);
		getFormLayout().addColumnToFillIfSpaceAvailable(0);
		// The description panel takes all free space in both directions.
		getFormLayout().addRowToFillIfSpaceAvailable(0);
		// the symbol shows whether details exist
		model.getPropertyChangeFacade().addPropertyChangeListener(MilestoneElement.MilestoneEditController.DETAILS, evt -> updateTab());
	}

	@Override
	public Data getTabName() {
		return UIText.DE("Details");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		// No symbol while DETAILS is null; any other value shows the tip image.
		return model.get(MilestoneElement.MilestoneEditController.DETAILS) == null ? Symbol.NIL : Symbol.IMAGE_TIP_16;
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {
	}
}
