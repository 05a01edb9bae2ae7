/*
 * Configuration tab for a pipeline that takes binary input, holding only the source connection
 * row. The SOURCE row builder gets this tab as the IDERowPanel to put rows into. Each row is
 * stored in rowContainer under its key with an optional visibility callback, then laid out with
 * its label or, without one, across the full width.
 */
package com.calnolio.common.ide.sections.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowComponentContainer;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

/**
 * Single panel with rows to configure source connection,
 * taking binary data as input.
 *
 */
public class BinaryDataProviderConfigurationTab extends AbstractIDEDetailPanelTab implements IDERowPanel {

	/**
	 * Builds the tab by calling the constructor with the IDE context and section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = BinaryDataProviderConfigurationTab::new;

	/**
	 * Keeps the rows by key and visibility callback.
	 */
	private final RowComponentContainer rowContainer = new RowComponentContainer();

	public BinaryDataProviderConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));

		FilePipelineRowKey.SOURCE.getBuilder().create(this, ideContext, dpSectionModel);
	}

	@Override
	public void activate() {
		// nothing to do
	}

	@Override
	public void deactivate() {
		// nothing to do
	}

	@Override
	public void addRow(LNLabel label, RowMainComponent component, FormAlignment alignment) {
		// Rows need a key so rowContainer can find them; this overload has none to pass, so it
		// always fails.
		throw new IllegalStateException("Row key needs to be specified!");
	}

	@Override
	public void addRow(@Nullable Object rowKey, LNLabel label, RowMainComponent component, FormAlignment alignment) {
		// Delegates with no visibility callback.
		addRow(rowKey, null, label, component, alignment);
	}

	@Override
	public void addRow(@Nullable Object rowKey,
			@Nullable RowVisibilityCallback visibilityCallback,
			LNLabel label, RowMainComponent component,
			FormAlignment alignment) {
		rowContainer.addRow(rowKey, visibilityCallback, label, component);
		// A null label makes the component span the whole row instead of sitting next to a label.
		if (label != null) {
			addRowWithLabel(label, component.getComponent(), alignment);
		}
		else {
			addSpannedRow(component.getComponent(), alignment);
		}
	}
}
