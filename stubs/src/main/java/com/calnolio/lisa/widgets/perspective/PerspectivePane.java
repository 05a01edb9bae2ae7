package com.calnolio.lisa.widgets.perspective;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.perspective.PerspectivePaneModel.Location;

import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.PerspectivePane}.
 * <p>
 * Shows the perspectives of a {@link PerspectivePaneModel} at their locations: a left and a right column (each with an
 * upper part), the middle with a part below it, all divided by split panes; several perspectives at one location share
 * it as tabs. {@link Location#DIALOG} perspectives get a window of their own, {@link Location#HIDDEN} ones are not shown.
 * Each perspective has a title bar with its title, its title actions and a close button; the title bar's popup menu
 * moves it to another location.
 */
public class PerspectivePane extends JPanel implements PerspectivePaneModelListener {

	private static final long serialVersionUID = 1L;

	private static final String KEY_LOCATION = "location";
	private static final String KEY_DIVIDERS = "dividers";

	private final PerspectivePaneModel model;
	private final transient UIContext uiContext;
	private final Map<Perspective, JComponent> frames = new IdentityHashMap<>();
	private final Map<Perspective, JDialog> dialogs = new IdentityHashMap<>();
	private final Map<Perspective, Location> lastShownLocation = new IdentityHashMap<>();
	private final Map<Location, JTabbedPane> tabs = new EnumMap<>(Location.class);
	private final Map<String, Integer> dividers = new HashMap<>();
	private final List<Perspective> shownOrder = new ArrayList<>();

	public PerspectivePane(PerspectivePaneModel model, UIContext uiContext) {
		super(new BorderLayout());
		this.model = model;
		this.uiContext = uiContext;
		model.addPerspectivePaneModelListener(this);
		relayout();
	}

	public PerspectivePaneModel getModel() {
		return model;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** @return the window the pane is shown in */
	public XWindow getXWindow() {
		return uiContext.getXWindow();
	}

	@Override
	public void modelChanged(Perspective perspective, Location oldLocation, Location newLocation,
			AbstractPerspectivePaneModel.OperationType opType) {
		if (oldLocation != null && oldLocation != Location.HIDDEN) {
			lastShownLocation.put(perspective, oldLocation);
		}
		if (newLocation == null) {
			frames.remove(perspective);
			shownOrder.remove(perspective);
		} else if (newLocation != Location.HIDDEN) {
			shownOrder.remove(perspective);
			shownOrder.add(perspective);
		}
		relayout();
	}

	/** Shows {@code perspective}: a hidden one goes to its default location (or where it was last shown), then it is brought to the front. */
	public void makeVisible(Perspective perspective) {
		int index = model.indexOf(perspective);
		if (index < 0) {
			return;
		}
		if (model.getLocation(index) == Location.HIDDEN) {
			Location target = perspective.getDefaultLocation();
			if (target == null || target == Location.HIDDEN) {
				target = lastShownLocation.getOrDefault(perspective, Location.DIALOG);
			}
			model.setLocation(index, target);
		}
		Location location = model.getLocation(index);
		shownOrder.remove(perspective);
		shownOrder.add(perspective);
		if (location == Location.DIALOG) {
			JDialog dialog = dialogs.get(perspective);
			if (dialog != null) {
				dialog.toFront();
			}
		} else {
			JTabbedPane tabbedPane = tabs.get(location);
			if (tabbedPane != null) {
				tabbedPane.setSelectedComponent(frame(perspective));
			}
		}
		perspective.getComponent().requestFocusInWindow();
	}

	/** Hides {@code perspective}. */
	public void hide(Perspective perspective) {
		int index = model.indexOf(perspective);
		if (index >= 0) {
			model.setLocation(index, Location.HIDDEN);
		}
	}

	/**
	 * @return the perspective in front at {@code location} (the selected tab; for {@link Location#DIALOG} the one shown
	 *         last), or null when none is shown there
	 */
	public Perspective getCurrentVisiblePerspective(Location location) {
		if (location == null || location == Location.HIDDEN) {
			return null;
		}
		JTabbedPane tabbedPane = tabs.get(location);
		if (tabbedPane != null) {
			Component selected = tabbedPane.getSelectedComponent();
			for (Map.Entry<Perspective, JComponent> e : frames.entrySet()) {
				if (e.getValue() == selected) {
					return e.getKey();
				}
			}
		}
		for (int i = shownOrder.size() - 1; i >= 0; i--) {
			Perspective p = shownOrder.get(i);
			int index = model.indexOf(p);
			if (index >= 0 && model.getLocation(index) == location) {
				return p;
			}
		}
		return null;
	}

	/** Writes each perspective's location and settings (under its class's simple name) and the divider positions. */
	public void storeViewConfigurationProperties(Map<String, Object> properties) {
		rememberDividers(this);
		for (int i = 0; i < model.getPerspectiveCount(); i++) {
			Perspective perspective = model.getPerspective(i);
			Map<String, Object> own = new LinkedHashMap<>();
			perspective.storeViewConfigurationProperties(own);
			own.put(KEY_LOCATION, model.getLocation(i).name());
			properties.put(perspective.getClass().getSimpleName(), own);
		}
		properties.put(KEY_DIVIDERS, new HashMap<>(dividers));
	}

	/** Reads back what {@link #storeViewConfigurationProperties(Map)} wrote; unknown or missing entries change nothing. */
	@SuppressWarnings("unchecked")
	public void loadViewConfigurationProperties(Map<String, Object> properties) {
		Object storedDividers = properties.get(KEY_DIVIDERS);
		if (storedDividers instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) storedDividers).entrySet()) {
				if (e.getValue() instanceof Number) {
					dividers.put(String.valueOf(e.getKey()), ((Number) e.getValue()).intValue());
				}
			}
		}
		for (int i = 0; i < model.getPerspectiveCount(); i++) {
			Perspective perspective = model.getPerspective(i);
			Object stored = properties.get(perspective.getClass().getSimpleName());
			if (stored instanceof Map) {
				Map<String, Object> own = (Map<String, Object>) stored;
				perspective.loadViewConfigurationProperties(own);
				Object location = own.get(KEY_LOCATION);
				for (Location l : Location.values()) {
					if (l.name().equals(location)) {
						model.setLocation(i, l);
					}
				}
			}
		}
		relayout();
	}

	// ------------------------------------------------------------------------------------------------------------
	// layout

	private void relayout() {
		rememberDividers(this);
		Map<Location, List<Perspective>> byLocation = new EnumMap<>(Location.class);
		for (int i = 0; i < model.getPerspectiveCount(); i++) {
			byLocation.computeIfAbsent(model.getLocation(i), l -> new ArrayList<>()).add(model.getPerspective(i));
		}
		removeAll();
		tabs.clear();
		JComponent left = split("left", JSplitPane.VERTICAL_SPLIT, area(Location.TOP_LEFT, byLocation), area(Location.LEFT, byLocation), 0.5);
		JComponent middle = split("middle", JSplitPane.VERTICAL_SPLIT, area(Location.CENTER, byLocation), area(Location.BOTTOM, byLocation), 0.8);
		JComponent right = split("right", JSplitPane.VERTICAL_SPLIT, area(Location.TOP_RIGHT, byLocation), area(Location.RIGHT, byLocation), 0.5);
		JComponent all = split("outerRight", JSplitPane.HORIZONTAL_SPLIT, split("outerLeft", JSplitPane.HORIZONTAL_SPLIT, left, middle, 0.2), right, 0.8);
		if (all != null) {
			add(all, BorderLayout.CENTER);
		}
		updateDialogs(byLocation.getOrDefault(Location.DIALOG, List.of()));
		revalidate();
		repaint();
	}

	private JComponent area(Location location, Map<Location, List<Perspective>> byLocation) {
		List<Perspective> perspectives = byLocation.get(location);
		if (perspectives == null || perspectives.isEmpty()) {
			return null;
		}
		if (perspectives.size() == 1) {
			return frame(perspectives.get(0));
		}
		JTabbedPane tabbedPane = new JTabbedPane();
		Perspective front = getFront(perspectives);
		for (Perspective perspective : perspectives) {
			tabbedPane.addTab(String.valueOf(perspective.getPerspectiveTitle()), frame(perspective));
		}
		tabbedPane.setSelectedComponent(frame(front));
		tabs.put(location, tabbedPane);
		return tabbedPane;
	}

	/** @return the one of {@code perspectives} shown last */
	private Perspective getFront(List<Perspective> perspectives) {
		for (int i = shownOrder.size() - 1; i >= 0; i--) {
			if (perspectives.contains(shownOrder.get(i))) {
				return shownOrder.get(i);
			}
		}
		return perspectives.get(0);
	}

	private JComponent split(String key, int orientation, JComponent a, JComponent b, double weight) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		JSplitPane pane = new JSplitPane(orientation, true, a, b);
		pane.setName(key);
		pane.setResizeWeight(weight);
		pane.setBorder(BorderFactory.createEmptyBorder());
		Integer location = dividers.get(key);
		if (location != null) {
			pane.setDividerLocation(location.intValue());
		}
		return pane;
	}

	private void rememberDividers(Component c) {
		if (c instanceof JSplitPane && c.getName() != null && ((JSplitPane) c).getDividerLocation() > 0) {
			dividers.put(c.getName(), ((JSplitPane) c).getDividerLocation());
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				rememberDividers(child);
			}
		}
	}

	private void updateDialogs(List<Perspective> inDialogs) {
		for (Perspective perspective : new ArrayList<>(dialogs.keySet())) {
			if (!inDialogs.contains(perspective)) {
				JDialog dialog = dialogs.remove(perspective);
				dialog.getContentPane().removeAll();
				dialog.dispose();
			}
		}
		for (Perspective perspective : inDialogs) {
			if (!dialogs.containsKey(perspective)) {
				JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(this), String.valueOf(perspective.getPerspectiveTitle()));
				dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				dialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						perspective.createCloseAction(PerspectivePane.this)
								.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, "close"));
					}
				});
				dialog.getContentPane().add(frame(perspective), BorderLayout.CENTER);
				dialog.pack();
				dialog.setLocationRelativeTo(this);
				dialogs.put(perspective, dialog);
				dialog.setVisible(true);
			}
		}
	}

	/** @return the panel with the title bar and the component of {@code perspective} */
	private JComponent frame(Perspective perspective) {
		return frames.computeIfAbsent(perspective, p -> {
			JPanel frame = new JPanel(new BorderLayout());
			Box titleBar = Box.createHorizontalBox();
			titleBar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Separator.foreground")));
			titleBar.add(new JLabel(String.valueOf(p.getPerspectiveTitle())));
			titleBar.add(Box.createHorizontalGlue());
			for (AbstractUserAction action : p.getAdditionalTitleUserActions()) {
				titleBar.add(action.createToolbarButton());
			}
			Action close = p.createCloseAction(this);
			if (close != null) {
				AbstractButton closeButton = new JButton(close);
				closeButton.setFocusable(false);
				titleBar.add(closeButton);
			}
			titleBar.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					popup(e);
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					popup(e);
				}

				private void popup(MouseEvent e) {
					if (e.isPopupTrigger()) {
						createPopupMenu(p).show(e.getComponent(), e.getX(), e.getY());
					}
				}
			});
			frame.add(titleBar, BorderLayout.NORTH);
			frame.add(p.getComponent(), BorderLayout.CENTER);
			return frame;
		});
	}

	private JPopupMenu createPopupMenu(Perspective perspective) {
		UserActionList list = new UserActionList();
		int index = model.indexOf(perspective);
		for (Location location : Location.values()) {
			list.add(new SetPerspectiveLocationUserAction(this, index, location));
		}
		UserActionList additional = perspective.getAdditionalPopupUserActions();
		if (additional != null && !additional.isEmpty()) {
			list.addSeparator();
			list.addAll(additional);
		}
		return list.createPopupMenu();
	}

}
