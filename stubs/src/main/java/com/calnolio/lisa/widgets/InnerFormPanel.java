package com.calnolio.lisa.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.InnerFormPanel}: a transparent panel inside a form,
 * usually laid out by a {@link FormLayout}. In a scroll pane it can follow the viewport's width.
 */
public class InnerFormPanel extends LNPanel implements Scrollable, LNPaintableComponent {

	private boolean scrollableTracksViewportWidth;
	private Painter backgroundPainter;
	private PaintBuilder foregroundPaintBuilder;

	public InnerFormPanel() {
		super();
		setOpaque(false);
	}

	public InnerFormPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}

	public InnerFormPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		setOpaque(false);
	}

	/** A panel with the components side by side, with the default gap. */
	public static InnerFormPanel createWithHorizontalEmbeddedDefault(Component... components) {
		InnerFormPanel panel = new InnerFormPanel();
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(panel);
		for (Component component : components) {
			layout.addColumn(component);
		}
		return panel;
	}

	/** A panel with the components side by side, without gaps. */
	public static InnerFormPanel createWithNoGap(Component... components) {
		InnerFormPanel panel = new InnerFormPanel();
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createNoGap(panel);
		for (Component component : components) {
			layout.addColumn(component);
		}
		return panel;
	}

	/** A panel with the (radio button) components side by side. */
	public static InnerFormPanel createWithHorizontalRadioButtonsLayout(Component... components) {
		InnerFormPanel panel = new InnerFormPanel();
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createForRadioButtons(panel);
		for (Component component : components) {
			layout.addColumn(component);
		}
		return panel;
	}

	/** A panel with the (radio button) components one below the other. */
	public static InnerFormPanel createWithVerticalRadioButtonsLayout(Component... components) {
		InnerFormPanel panel = new InnerFormPanel();
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createForRadioButtons(panel);
		for (Component component : components) {
			layout.addRow(component);
		}
		return panel;
	}

	/** Whether the panel, inside a scroll pane, is always as wide as the viewport (scrolling only vertically). */
	public void setScrollableTracksViewPortWidth(boolean tracks) {
		this.scrollableTracksViewportWidth = tracks;
		revalidate();
	}

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return getUIScaleContext().scaleValue(16);
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return scrollableTracksViewportWidth;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	@Override
	public void setBackgroundPainter(Painter painter) {
		this.backgroundPainter = painter;
		repaint();
	}

	/** Paints the texts of the panel with the builder's paint (its plain colour becomes the foreground). */
	@Override
	public void setForegroundPaintBuilder(PaintBuilder paintBuilder) {
		this.foregroundPaintBuilder = paintBuilder;
		Paint paint = paintBuilder == null ? null : paintBuilder.getPaint();
		if (paint instanceof Color) {
			setForeground((Color) paint);
		}
	}

	public PaintBuilder getForegroundPaintBuilder() {
		return foregroundPaintBuilder;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (backgroundPainter != null) {
			backgroundPainter.paint(g, this, 0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
	}
}
