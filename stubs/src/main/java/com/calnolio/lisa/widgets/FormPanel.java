package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;


import com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.FormPanel}: a panel of a form, laid out by its own
 * {@link FormLayout}, with an optional title in its border. Making it (un)usable passes on to its usable components,
 * as its {@link Usable.Callback} decides. With toggling enabled a click on the title folds the content away.
 */
public class FormPanel extends LNPanel implements Usable {

	public static final FormAlignment WEST = FormAlignment.WEST;
	public static final FormAlignment CENTER = FormAlignment.CENTER;
	public static final FormAlignment NORTH = FormAlignment.NORTH;
	public static final FormAlignment NORTHWEST = FormAlignment.NORTHWEST;
	public static final FormAlignment HORIZONTAL_FILL = FormAlignment.HORIZONTAL_FILL;
	public static final FormAlignment BOTH_FILL = FormAlignment.BOTH_FILL;
	public static final FormAlignment LABEL_WEST = FormAlignment.LABEL_WEST;

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.FormPanel.FormPanelType}: how the panel is framed. */
	public enum FormPanelType {
		/** A panel of its own: title over an etched frame. */
		GENERAL_PANEL,
		/** A part of another form: title without a frame. */
		SUB_FORM_PANEL,
		/** A part of another form with a line frame around it. */
		BORDER_SUB_FORM_PANEL;
	}

	/** Folded state of toggling panels by their key, for the session. */
	private static final Map<String, Boolean> COLLAPSED_BY_KEY = new ConcurrentHashMap<>();

	private final FormLayout formLayout;
	private Data title;
	private FormPanelType formPanelType = FormPanelType.GENERAL_PANEL;
	private Usable.Callback usableCallback;
	private boolean usable = true;
	private boolean fadingEnabled;
	private String toggleKey;
	private boolean collapsed;
	private List<Component> hiddenByCollapse = new ArrayList<>();

	public FormPanel() {
		this(null, true, null);
	}

	public FormPanel(boolean isDoubleBuffered) {
		this(null, isDoubleBuffered, null);
	}

	public FormPanel(Data title, boolean isDoubleBuffered) {
		this(title, isDoubleBuffered, null);
	}

	/**
	 * @param title the title shown in the border, or {@code null} or NIL for none
	 * @param isDoubleBuffered as for {@link javax.swing.JPanel}
	 * @param usableCallback decides the usability of the components when the panel is made (un)usable
	 */
	public FormPanel(Data title, boolean isDoubleBuffered, Usable.Callback usableCallback) {
		super(isDoubleBuffered);
		this.formLayout = FormLayout.createDefault(this);
		this.usableCallback = usableCallback;
		this.title = title;
		setOpaque(false);
		setBorder(new DefaultFormPanelBorder(this));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (toggleKey != null && e.getY() < getInsets().top) {
					setCollapsed(!collapsed);
				}
			}
		});
	}

	public FormLayout getFormLayout() {
		return formLayout;
	}

	public Data getTitle() {
		return title;
	}

	public void setTitle(Data title) {
		this.title = title;
		updateBorder();
	}

	public void setFormPanelType(FormPanelType formPanelType) {
		this.formPanelType = formPanelType;
		updateBorder();
	}

	public FormPanelType getFormPanelType() {
		return formPanelType;
	}

	/** The title as shown (with a fold arrow when toggling), or {@code null} for none. */
	public String getTitleText() {
		String text = title == null ? "" : title.toString();
		if (text == null || text.isEmpty()) {
			return null;
		}
		return toggleKey == null ? text : (collapsed ? "\u25b8 " : "\u25be ") + text;
	}

	private void updateBorder() {
		revalidate();
		repaint();
	}

	/**
	 * Lets a click on the title fold the content away and back; the state is kept under the key for the session.
	 */
	public void enableToggling(String key) {
		enableToggling(key, false);
	}

	/**
	 * @param key the key the folded state is kept under
	 * @param collapsedInitially whether the panel starts folded when there is no kept state
	 */
	public void enableToggling(String key, boolean collapsedInitially) {
		this.toggleKey = key;
		setCursor(Cursor.getDefaultCursor());
		setCollapsed(COLLAPSED_BY_KEY.getOrDefault(key, collapsedInitially));
	}

	private void setCollapsed(boolean collapse) {
		if (collapse && !collapsed) {
			hiddenByCollapse = new ArrayList<>();
			for (Component child : getComponents()) {
				if (child.isVisible()) {
					child.setVisible(false);
					hiddenByCollapse.add(child);
				}
			}
		} else if (!collapse && collapsed) {
			for (Component child : hiddenByCollapse) {
				child.setVisible(true);
			}
			hiddenByCollapse.clear();
		}
		collapsed = collapse;
		if (toggleKey != null) {
			COLLAPSED_BY_KEY.put(toggleKey, collapse);
		}
		updateBorder();
	}

	/** Folded away, the panel is only as high as its title. */
	@Override
	public java.awt.Dimension getPreferredSize() {
		java.awt.Dimension size = super.getPreferredSize();
		if (collapsed && !isPreferredSizeSet()) {
			java.awt.Insets insets = getInsets();
			size.height = insets.top + insets.bottom;
		}
		return size;
	}

	/** Paints the background fading from a lighter shade at the top to the background colour. */
	public void setFadingEnabled(boolean fadingEnabled) {
		this.fadingEnabled = fadingEnabled;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (fadingEnabled) {
			Graphics2D g2 = (Graphics2D) g.create();
			Color bottom = getBackground();
			g2.setPaint(new GradientPaint(0, 0, LNSwingUtilities.brighter(bottom, 0.6), 0, getHeight(), bottom));
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.dispose();
		} else {
			super.paintComponent(g);
		}
	}

	// adding components through the form layout

	public void add(int x, int y, Component component) {
		formLayout.add(x, y, component);
	}

	public void add(int x, int y, Component component, FormAlignment alignment) {
		formLayout.add(x, y, component, alignment);
	}

	public void add(int x, int y, int width, int height, Component component) {
		formLayout.add(x, y, width, height, component);
	}

	public void add(int x, int y, int width, int height, Component component, FormAlignment alignment) {
		formLayout.add(x, y, width, height, component, alignment);
	}

	public void addColToFillIfSpaceAvailable(int column) {
		formLayout.addColumnToFillIfSpaceAvailable(column);
	}

	public void addColToFillIfSpaceAvailable(int column, double weight) {
		formLayout.addColumnToFillIfSpaceAvailable(column, weight);
	}

	public void addColToFillIfSpaceAvailable(Component component) {
		formLayout.addColumnToFillIfSpaceAvailable(component);
	}

	public void addRowToFillIfSpaceAvailable(int row) {
		formLayout.addRowToFillIfSpaceAvailable(row);
	}

	public void addRowToFillIfSpaceAvailable(int row, double weight) {
		formLayout.addRowToFillIfSpaceAvailable(row, weight);
	}

	public void addRowToFillIfSpaceAvailable(Component component) {
		formLayout.addRowToFillIfSpaceAvailable(component);
	}

	public void setColToCrunchIfNecessary(int column, int weight) {
		formLayout.setColumnToCrunchIfNecessary(column, weight);
	}

	public void setColToCrunchIfNecessary(Component component, int weight) {
		formLayout.setColumnToCrunchIfNecessary(component, weight);
	}

	public void setRowToCrunchIfNecessary(int row, int weight) {
		formLayout.setRowToCrunchIfNecessary(row, weight);
	}

	public void setRowToCrunchIfNecessary(Component component, int weight) {
		formLayout.setRowToCrunchIfNecessary(component, weight);
	}

	public void setVerticalGapBefore(int row, FormGap gap) {
		formLayout.setVerticalGapBefore(row, gap);
	}

	public void setVerticalGapBefore(Component component, FormGap gap) {
		formLayout.setVerticalGapBefore(component, gap);
	}

	public void setHorizontalGapBefore(int column, FormGap gap) {
		formLayout.setHorizontalGapBefore(column, gap);
	}

	public void setHorizontalGapBefore(Component component, FormGap gap) {
		formLayout.setHorizontalGapBefore(component, gap);
	}

	// usability

	public void setUsableCallback(Usable.Callback usableCallback) {
		this.usableCallback = usableCallback;
	}

	public Usable.Callback getUsableCallback() {
		return usableCallback;
	}

	/** Makes the usable components of the panel usable or not, as the callback decides. */
	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		LNSwingUtilities.updateUsability(this, usableCallback, usable);
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
