package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.lisa.resources.SymbolOwner;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.borders.EmptyFormPanelBorder;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;

import java.awt.Color;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DOMDPSectionTab extends FormPanel implements SymbolOwner {

	private DefaultLNTabbedPaneModel tabbedPaneModel;
	private InnerFormPanel innerPanel = new InnerFormPanel();
	private FormLayout overlayLayout;
	private LNScrollPane scrollPane;

	protected DOMDPSectionTab() {
		this(false);
	}

	/**
	 * A tab inside a section gets no own frame and uses the panel background and an empty border,
	 * so it blends into the surrounding section.
	 */
	protected DOMDPSectionTab(boolean isContainedInSection) {
		super(!isContainedInSection);
		// Width tracking is off, so wide content scrolls horizontally instead of being squeezed.
		innerPanel.setScrollableTracksViewPortWidth(false);
		overlayLayout = FormLayout.createEmbeddedDefault(innerPanel);
		scrollPane = LNScrollPane.create(innerPanel);
		if (isContainedInSection) {
			// configure look to blend in with panel sections
			setBackground(LookAndFeel.getUIColor("Panel.background"));
			setBorder(new EmptyFormPanelBorder(this));
		}
	}

	/**
	 * @return the name of the tab to display.
	 */
	@NotNull
	public abstract Data getTabName();

	/**
	 * @return the tooltip to show for the tab when hovering over it with the
	 *         mouse.
	 */
	@NotNull
	protected abstract Data getTooltip();

	/**
	 * @return the symbol to render next to the tab name. By default returns
	 *         {@link Symbol#NIL}.
	 * 
	 */
	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	/**
	 * Removes all registered listeners required for this tab to work and
	 * unregisters this tab from all listeners.
	 */
	protected abstract void kill();

	/**
	 * Refreshes the tab name, symbol, tooltip and foreground color by fetching
	 * their values using the corresponding getters. Does nothing if this tab
	 * is not part of a tabbed pane model.
	 * 
	 * The tab index of this tab is determined internally by looking up this
	 * tab.
	 */
	protected final void updateTab() {
		// The model is set by package code when the tab is added; before that, and if the tab is
		// not found, nothing happens.
		if (tabbedPaneModel != null) {
			int index = tabbedPaneModel.indexOf(this);
			if (index != -1) {
				tabbedPaneModel.setPropertiesAt(index, getTabName(), getSymbol(), getTooltip(),
						getTabForegroundColor());
			}
		}
	}

	@Nullable
	protected Color getTabForegroundColor() {
		return null;
	}

	final void setTabbedPaneModel(DefaultLNTabbedPaneModel model) {
		tabbedPaneModel = model;
	}

	protected InnerFormPanel getInnerFormPanel() {
		return innerPanel;
	}

	/**
	 * Layout of the inner panel inside the scroll pane; subclasses still have to add getScrollPane
	 * to their own layout.
	 */
	protected FormLayout getOverlayingFormLayout() {
		return overlayLayout;
	}

	protected LNScrollPane getScrollPane() {
		return scrollPane;
	}
}
