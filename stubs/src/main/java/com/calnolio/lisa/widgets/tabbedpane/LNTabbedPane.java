package com.calnolio.lisa.widgets.tabbedpane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

import com.calnolio.lisa.beans.VetoException;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.IconService;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane}.
 * <p>
 * Shows the tabs of a {@link DefaultLNTabbedPaneModel} and keeps the current tab in step with it both ways. Closable tabs
 * get a close button; a {@link PopupMenuController} gives the popup menus of the tabs. Components can be placed before
 * and after the tab row. An embedded pane shows a single tab without tab row.
 */
public class LNTabbedPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane.PopupMenuController}. */
	public interface PopupMenuController {

		/** @return the popup menu for a click beside the tabs */
		UserActionList getUserActionList(LNTabbedPane tabbedPane);

		/** @return the popup menu for a click on the tab at {@code tabIndex}; by default the one beside the tabs */
		default UserActionList getUserActionListForTab(LNTabbedPane tabbedPane, int tabIndex) {
			return getUserActionList(tabbedPane);
		}
	}

	private final DefaultLNTabbedPaneModel model;
	private final JTabbedPane tabbedPane;
	private final JPanel tabRow = new JPanel(new BorderLayout());
	private final boolean embedded;
	private PopupMenuController popupMenuController;
	private boolean updating;

	/** A pane with the tab row at the top. */
	public LNTabbedPane(DefaultLNTabbedPaneModel model) {
		this(model, SwingConstants.TOP);
	}

	/** A pane with the tab row at {@code tabPlacement} ({@link SwingConstants#TOP}, BOTTOM, LEFT, RIGHT). */
	public LNTabbedPane(DefaultLNTabbedPaneModel model, int tabPlacement) {
		this(model, tabPlacement, false);
	}

	private LNTabbedPane(DefaultLNTabbedPaneModel model, int tabPlacement, boolean embedded) {
		super(new BorderLayout());
		this.model = model;
		this.embedded = embedded;
		this.tabbedPane = new JTabbedPane(tabPlacement, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabRow.setOpaque(false);
		add(tabRow, tabPlacement == SwingConstants.BOTTOM ? BorderLayout.SOUTH
				: tabPlacement == SwingConstants.LEFT ? BorderLayout.WEST
						: tabPlacement == SwingConstants.RIGHT ? BorderLayout.EAST : BorderLayout.NORTH);
		tabRow.setVisible(false);
		tabbedPane.addChangeListener(e -> {
			if (!updating && tabbedPane.getSelectedIndex() >= 0) {
				model.setCurrentTabIndex(tabbedPane.getSelectedIndex());
				if (model.getCurrentTabIndex() != tabbedPane.getSelectedIndex()) {
					// vetoed: show the model's current tab again
					update();
				}
			}
		});
		tabbedPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
		model.addLNTabbedPaneModelListener(new LNTabbedPaneModelListener() {
			@Override
			public void modelWillChange(LNTabbedPaneModelEvent e) throws VetoException {
				// no objection
			}

			@Override
			public void modelChanged(LNTabbedPaneModelEvent e) {
				update();
			}
		});
		update();
	}

	/** @return an embedded pane: without border, and a single tab is shown without tab row */
	public static LNTabbedPane createEmbedded(DefaultLNTabbedPaneModel model, int tabPlacement) {
		LNTabbedPane pane = new LNTabbedPane(model, tabPlacement, true);
		pane.tabbedPane.setBorder(BorderFactory.createEmptyBorder());
		return pane;
	}

	public DefaultLNTabbedPaneModel getTabbedPanelModel() {
		return model;
	}

	public int getTabCount() {
		return model.getTabCount();
	}

	public Container getTabAt(int index) {
		return model.getTabAt(index);
	}

	public Container getCurrentTab() {
		return model.getCurrentTab();
	}

	public int getCurrentTabIndex() {
		return model.getCurrentTabIndex();
	}

	public void setPopupMenuController(PopupMenuController popupMenuController) {
		this.popupMenuController = popupMenuController;
	}

	/** Places {@code component} before the tabs (null removes it). */
	public void setAdditionalFirstComponent(Component component) {
		setRowComponent(component, BorderLayout.WEST);
	}

	/** Places {@code component} after the tabs (null removes it). */
	public void setAdditionalLastComponent(Component component) {
		setRowComponent(component, BorderLayout.EAST);
	}

	/** With several tabs, whether the tab row wraps into several lines (Swing's default layout) instead of scrolling. */
	public void setUseDefaultLayoutForSeveralTabs(boolean useDefaultLayout) {
		tabbedPane.setTabLayoutPolicy(useDefaultLayout ? JTabbedPane.WRAP_TAB_LAYOUT : JTabbedPane.SCROLL_TAB_LAYOUT);
	}

	private void setRowComponent(Component component, String where) {
		Component old = ((BorderLayout) tabRow.getLayout()).getLayoutComponent(where);
		if (old != null) {
			tabRow.remove(old);
		}
		if (component != null) {
			tabRow.add(component, where);
		}
		tabRow.setVisible(tabRow.getComponentCount() > 0);
		revalidate();
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger() || popupMenuController == null) {
			return;
		}
		int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
		UserActionList list = index >= 0 ? popupMenuController.getUserActionListForTab(this, index)
				: popupMenuController.getUserActionList(this);
		if (list != null && !list.isEmpty()) {
			PopupManager.showPopup(list, tabbedPane, e.getX(), e.getY(), false);
		}
	}

	/** Shows the model's tabs; while they are the same components, only their titles and symbols are set again. */
	private void update() {
		updating = true;
		try {
			Component content;
			if (embedded && model.getTabCount() == 1) {
				tabbedPane.removeAll();
				content = model.getTabAt(0);
			} else {
				if (!showsModelTabs()) {
					tabbedPane.removeAll();
					for (int i = 0; i < model.getTabCount(); i++) {
						tabbedPane.addTab(null, model.getTabAt(i));
					}
				}
				for (int i = 0; i < model.getTabCount(); i++) {
					DefaultLNTabbedPaneModel.Tab tab = model.getTabPropertiesAt(i);
					tabbedPane.setTitleAt(i, text(tab.getTitle()));
					tabbedPane.setIconAt(i, icon(tab.getSymbol()));
					tabbedPane.setToolTipTextAt(i, text(tab.getTooltip()));
					tabbedPane.setForegroundAt(i, tab.getForeground());
					tabbedPane.setTabComponentAt(i, tab.isClosable() ? closableTitle(tab) : null);
				}
				if (model.getCurrentTabIndex() >= 0) {
					tabbedPane.setSelectedIndex(model.getCurrentTabIndex());
				}
				content = tabbedPane;
			}
			BorderLayout layout = (BorderLayout) getLayout();
			Component old = layout.getLayoutComponent(BorderLayout.CENTER);
			if (old != content) {
				if (old != null) {
					remove(old);
				}
				if (content != null) {
					add(content, BorderLayout.CENTER);
				}
			}
			revalidate();
			repaint();
		} finally {
			updating = false;
		}
	}

	private boolean showsModelTabs() {
		if (tabbedPane.getTabCount() != model.getTabCount()) {
			return false;
		}
		for (int i = 0; i < model.getTabCount(); i++) {
			if (tabbedPane.getComponentAt(i) != model.getTabAt(i)) {
				return false;
			}
		}
		return true;
	}

	private Component closableTitle(DefaultLNTabbedPaneModel.Tab tab) {
		JPanel title = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		title.setOpaque(false);
		JLabel label = new JLabel(text(tab.getTitle()), icon(tab.getSymbol()), SwingConstants.LEFT);
		if (tab.getForeground() != null) {
			label.setForeground(tab.getForeground());
		}
		title.add(label);
		JButton close = new JButton("\u00d7");
		close.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		close.setContentAreaFilled(false);
		close.setFocusable(false);
		close.addActionListener(e -> model.removeTab(tab.getComponent()));
		title.add(close);
		return title;
	}

	private static String text(Data data) {
		return data == null || data.isNIL() ? null : data.toString();
	}

	private static Icon icon(Symbol symbol) {
		return symbol == null || symbol.isNIL() ? null : IconService.get().createIcon(symbol);
	}
}
