package com.calnolio.lisa.widgets.panel;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.AbstractButton;
import javax.swing.Timer;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.panel.FadingButtonPanel}: a row of tool buttons laid
 * over content that shows when {@link #showButtonPanel()} is called (mouse activity) and fades out again after a while.
 */
public class FadingButtonPanel extends InnerFormPanel {

	private static final long serialVersionUID = 1L;

	private static final int VISIBLE_MILLIS = 2500;
	private static final int FADE_STEP_MILLIS = 40;
	private static final float FADE_STEP = 0.1f;

	private HorizontalFormFlowLayout buttonLayout;
	private float alpha = 1f;
	private final Timer hideTimer;
	private final Timer fadeTimer;

	public FadingButtonPanel() {
		fadeTimer = new Timer(FADE_STEP_MILLIS, e -> fadeStep());
		hideTimer = new Timer(VISIBLE_MILLIS, e -> fadeTimer.start());
		hideTimer.setRepeats(false);
		showButtonPanel();
	}

	/** Adds a button right of the others. */
	public void addButton(AbstractButton button) {
		if (buttonLayout == null) {
			buttonLayout = HorizontalFormFlowLayout.createForToolBarButtons(this);
		}
		buttonLayout.addColumn(button);
	}

	/** Shows the buttons fully and starts the time after which they fade out. */
	public void showButtonPanel() {
		fadeTimer.stop();
		alpha = 1f;
		setVisible(true);
		repaint();
		hideTimer.restart();
	}

	private void fadeStep() {
		alpha = Math.max(0f, alpha - FADE_STEP);
		if (alpha <= 0f) {
			fadeTimer.stop();
			setVisible(false);
		}
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		super.paint(g2);
		g2.dispose();
	}
}
