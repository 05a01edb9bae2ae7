/*
 * Cube element panel that shows a list of error texts in one multi-line label filling the whole
 * panel. The texts are joined in list order into a single text block, with a line break between
 * entries. kill and navigateTo do nothing, since the panel holds no editor or navigable content.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel;

import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.other.UITextBlockGlobalBuilder;
import ln.base_data.other.UUID;

public final class ErrorPanel extends AbstractCubeElementPanel {
	private static final long serialVersionUID = 9076040831198395777L;

	public ErrorPanel(CubeElement cubeElement, DashboardUIContext dashboardUIContext, List<Data> errorTexts) {
		super(cubeElement, dashboardUIContext);
		FormLayout formLayout = FormLayout.createNoGap(this);
		UITextBlockGlobalBuilder builder = UITextBlockGlobalBuilder.create();
		// The iterator is used instead of a for-each loop so hasNext can tell whether a break is
		// needed. For texts A, B and C the block reads A, break, B, break, C, with no trailing
		// break, and an empty list gives an empty block.
		for (Iterator<Data> iterator = errorTexts.iterator(); iterator.hasNext();) {
			Data errorText = iterator.next();
			builder.append(errorText);
			if (iterator.hasNext()) {
				builder.appendLine();
			}
		}

		formLayout.add(0, 0, new MultiLineLabel((Data) builder.toUITextBlock()), FormAlignment.BOTH_FILL);
		formLayout.addColumnToFillIfSpaceAvailable(0);
		formLayout.addRowToFillIfSpaceAvailable(0);
	}

	@Override
	public void kill() {
	}

	@Override
	protected void navigateTo(UUID route, DefaultDOMDashboardTargetPanel.ComponentFocus componentFocus) {
	}
}
