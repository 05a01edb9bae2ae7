/*
 * Builds a configuration tab whose rows come from three timer row keys, each key's row builder
 * adding its rows back through this tab's addRow callbacks. Each main component passed to addRow
 * is recorded, so activating or deactivating the tab forwards the call to those components in
 * insertion order. The overload that takes a layout key ignores it and behaves like the plain
 * addRow.
 */
package com.calnolio.common.ide.sections.timer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.timerrows.TimerRowKey;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

public class IDETimerConfigurationTab extends AbstractIDEDetailPanelTab implements IDERowPanel {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDETimerConfigurationTab::new;

	/**
	 * Filled through addRow while the row builders run; activate and deactivate iterate over it.
	 */
	private final List<RowMainComponent> rowComponents = new ArrayList<>();

	public IDETimerConfigurationTab(IDEContext context, IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Konfiguration"));

		// The order of these calls fixes both the display order and the activation order of the
		// rows.
		createRow(TimerRowKey.TIMER_TASK);
		createRow(TimerRowKey.REPETITION);
		createRow(TimerRowKey.TIMING);
	}

	@Override
	public void addRow(LNLabel label, RowMainComponent component, FormAlignment formAlignment) {
		rowComponents.add(component);
		addRowWithLabel(label, component.getComponent(), formAlignment);
	}

	@Override
	public void addRow(Object layoutKey, LNLabel label, RowMainComponent component, FormAlignment formAlignment) {
		addRow(label, component, formAlignment);
	}

	@Override
	public void activate() {
		rowComponents.forEach(RowMainComponent::activate);
	}

	@Override
	public void deactivate() {
		rowComponents.forEach(RowMainComponent::deactivate);
	}

	private void createRow(TimerRowKey rowKey) {
		// Passes this tab as the IDERowPanel, so the builder's rows arrive in addRow and get
		// recorded.
		rowKey.getRowBuilder().create(this, getIDEContext(), getDPSectionModel());
	}

}
