/*
 * Builds the action configuration tab, a row panel whose rows come from an action-type row builder
 * and one row builder per ActionRowKey. Each builder calls back into the addRow overloads, which
 * record the row in a RowComponentContainer and lay it out on the tab. A listener on the model's
 * selected action type then shows only the rows whose keys that type lists and hides all others.
 * Activation and deactivation are forwarded to the container, which holds every added row.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.RowComponentContainer;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.sections.ui.actionrows.ActionRowKey;
import com.calnolio.common.ide.sections.ui.actionrows.ActionTypeRowBuilder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeEvent;
import java.util.Set;

import ln.base_data.i18n.UIText;

/**
 * Generic configuration for node actions. Split by types...
 */
public class IDEActionConfigurationTab extends AbstractIDEDetailPanelTab implements IDERowPanel {
	/**
	 * Creates the tab through the public constructor, so each request yields a fresh tab bound to
	 * the given context and model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDEActionConfigurationTab::new;

	/** Builds the row for choosing the action type. */
	private static final RowBuilder actionTypeRowBuilder = new ActionTypeRowBuilder();

	/**
	 * Holds every row added through addRow with its key, so activation and per-key visibility can
	 * be applied to the rows later.
	 */
	private final RowComponentContainer rowComponentContainer = new RowComponentContainer();

	public IDEActionConfigurationTab(IDEContext context, IDEDPSectionModel nodeModel) {
		super(context, nodeModel, UIText.DE("Aktion"), true);

		// The action-type selector is built first so it sits above the type-specific rows, which
		// follow in ActionRowKey declaration order.
		actionTypeRowBuilder.create(this, context, nodeModel);
		for (ActionRowKey key : ActionRowKey.values()) {
			key.getRowBuilder().create(this, context, nodeModel);
		}

		// Ties row visibility to the model property holding the chosen action type.
		nodeModel.registerAndExecutePropertyChangeListener("keySelectedActionType", this::onActionTypeChanged);
	}

	@Override
	public void activate() {
		rowComponentContainer.activate();
	}

	@Override
	public void deactivate() {
		rowComponentContainer.deactivate();
	}

	@Override
	public void addRow(LNLabel label, RowMainComponent component, FormAlignment alignment) {
		// Delegates with a null row key, so such rows belong to no ActionRowKey and are never
		// switched by the action-type listener.
		addRow(null, label, component, alignment);
	}

	@Override
	public void addRow(Object rowKey, LNLabel label, RowMainComponent component, FormAlignment alignment) {
		// Delegates with no visibility callback.
		addRow(rowKey, null, label, component, alignment);
	}

	@Override
	public void addRow(Object rowKey, RowVisibilityCallback visibilityCallback, LNLabel label, RowMainComponent component, FormAlignment alignment) {
		// The row is registered in the container before layout; with a null label the component
		// spans the full row width.
		rowComponentContainer.addRow(rowKey, visibilityCallback, label, component);
		if (label != null) {
			this.addRowWithLabel(label, component.getComponent(), alignment);
		} else {
			this.addSpannedRow(component.getComponent(), alignment);
		}
	}

	/**
	 * Every ActionRowKey is set explicitly, so rows from the previous type are hidden. For
	 * example, if the new type lists only keys A and B, rows keyed A and B become visible and all
	 * other keyed rows are hidden.
	 */
	private void onActionTypeChanged(PropertyChangeEvent evt) {
		ActionType type = (ActionType) evt.getNewValue();
		Set<ActionRowKey> rowKeys = type.getRowKeys();
		for (ActionRowKey rowKey : ActionRowKey.values()) {
			boolean visible = rowKeys.contains(rowKey);
			rowComponentContainer.setRowsVisible(rowKey, visible);
		}
	}
}
