package com.calnolio.common.dom.base.detailpanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import java.awt.Container;

/**
 * General part of a DOM detail panel that includes a tab panel with
 * the general detail panel tab, the language tab, and the labels tab.
 *
 * Sub classes add tabs with {@link #addTab(DOMDPSectionTab)}
 * or {@link #insertTab(int, DOMDPSectionTab)}.
 */
public class DefaultDOMRootDPSection extends AbstractDOMDPSection {

	/**
	 * Created before the constructor body, so addContentTabs can attach the pane to this model.
	 */
	private final DefaultLNTabbedPaneModel tabbedModel = new DefaultLNTabbedPaneModel();
	private final DOMUIContext uiContext;

	/**
	 * Creates a new detail panel
	 *  @param uiContext The application's UI context
	 * @param model The detail panel model
	 * @param editMode The edit mode
	 */
	public DefaultDOMRootDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode editMode) {
		super(uiContext, model, editMode);
		this.uiContext = uiContext;
		// The general, languages and labels tabs are always added, in this order.
		addContentTabs();
	}

	/**
	 * Inserts a detail panel in a tab at the specified position.
	 */
	protected final void insertTab(int index, DOMDPSectionTab section) {
		section.setTabbedPaneModel(tabbedModel);
		// Unlike addTab, this also passes the tab's foreground color.
		tabbedModel.insertTab(index, section, section.getTabName(), section.getSymbol(), section.getTooltip(), section.getTabForegroundColor());
	}

	/**
	 * Adds a new detail panel as the last tab.
	 */
	protected final void addTab(DOMDPSectionTab section) {
		section.setTabbedPaneModel(tabbedModel);
		tabbedModel.addTab(section, section.getTabName(), section.getSymbol(), section.getTooltip());
	}

	/**
	 * Subclasses may override this to supply a different first tab; it is called during
	 * construction, before subclass fields are set.
	 */
	protected DOMDPSectionTab getGeneralTab() {
		return new DOMRootGeneralTab(getDPSectionModel(), getUiContext());
	}

	void selectTab(Class<? extends DOMDPSectionTab> clazz) {
		for (int i=0; i<tabbedModel.getTabCount(); i++) {
			Container tab = tabbedModel.getTabAt(i);
			if (tab.getClass().equals(clazz)) {
				tabbedModel.setCurrentTab(tab);
				break;
			}
		}
	}

	/**
	 * Removes all tabs and only keeps one
	 * @param tabClazz is the class of the tab to keep
	 */
	void keepOnlyTab(Class<? extends DOMDPSectionTab> tabClazz) {
		for (int i=0; i<tabbedModel.getTabCount(); i++) {
			DOMDPSectionTab tab = (DOMDPSectionTab) tabbedModel.getTabAt(i);
			if (tab.getClass().equals(tabClazz)) {
				// Removes all tabs and adds back the matching one with its title only, no symbol
				// or tooltip. The loop then continues over the new tab count of one.
				tabbedModel.removeAllTabs();
				tabbedModel.addTab(tab, tab.getTitle());
			}
		}
	}

	private void addContentTabs() {
		LNTabbedPane tabbedPane = new LNTabbedPane(tabbedModel, 1);
		addRow(tabbedPane, true);
		addTab(getGeneralTab());
		addTab(new DOMRootLanguagesTab(getDPSectionModel(), uiContext));
		addTab(new DOMRootLabelTab(getDPSectionModel()));
	}
}
