package com.calnolio.lisa.widgets;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipJComponent;
import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.ui_x.XComponent;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNButton}: a push button with a localised text, usable or not. */
public class LNButton extends JButton implements Usable, LocalizedTextAndToolTipJComponent, LocalizedTextAndToolTipSwingAbstractButton, LNPaintableComponent, XComponent {

	private static final long serialVersionUID = 1L;

	private boolean stylableByUser;
	private boolean paintHandlerEnabled;
	private Painter backgroundPainter;

	public LNButton() {
		super();
	}

	public LNButton(Data<?> text) {
		super();
		setText(text);
	}

	public LNButton(Data<?> text, Symbol symbol) {
		super();
		setText(text);
		setIcon(SwingData.icon(symbol));
	}

	/** A button with text and symbol; {@code focusable} says whether it takes the keyboard focus. */
	public static LNButton createButton(Data<?> text, Symbol symbol, boolean focusable) {
		LNButton button = new LNButton(text, symbol);
		button.setFocusable(focusable);
		return button;
	}

	/** A button that sends the action command to the listener (an action also gives its state). */
	public static LNButton createActionButton(Data<?> text, String actionCommand, ActionListener listener) {
		LNButton button = new LNButton(text);
		button.setActionCommand(actionCommand);
		button.addActionListener(listener);
		return button;
	}

	/** A small flat button for a tool bar: symbol, text (may be NIL) and tool tip. */
	public static LNButton createToolbarButton(Data<?> text, Symbol symbol, Data<?> toolTip) {
		LNButton button = new LNButton(text, symbol);
		button.setToolTipText(toolTip);
		button.makeToolbarButton();
		return button;
	}

	/** A tool bar button showing the symbol and calling the listener. */
	public static LNButton createToolbarButton(Symbol symbol, ActionListener listener) {
		LNButton button = new LNButton();
		button.setIcon(SwingData.icon(symbol));
		button.addActionListener(listener);
		button.makeToolbarButton();
		return button;
	}

	private void makeToolbarButton() {
		setFocusable(false);
		setMargin(new Insets(2, 2, 2, 2));
		setContentAreaFilled(false);
		setRolloverEnabled(true);
	}

	@Override
	public JComponent asJComponent() {
		return this;
	}

	@Override
	public javax.swing.AbstractButton asAbstractButton() {
		return this;
	}

	@Override
	public void setText(Data<?> text) {
		setText(SwingData.text(text));
	}

	@Override
	public void setToolTipText(Data<?> toolTip) {
		String tip = SwingData.text(toolTip);
		setToolTipText(tip.isEmpty() ? null : tip);
	}

	@Override
	public void setUsable(boolean usable) {
		setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return isEnabled();
	}

	/** Whether the user's style sheets may change the look of this button. */
	public void setStylableByUser(boolean stylableByUser) {
		this.stylableByUser = stylableByUser;
	}

	public boolean isStylableByUser() {
		return stylableByUser;
	}

	/** Whether the background painter paints the button (instead of the look and feel). */
	public void enablePaintHandler(boolean enabled) {
		this.paintHandlerEnabled = enabled;
		repaint();
	}

	@Override
	public void setBackgroundPainter(Painter painter) {
		this.backgroundPainter = painter;
		this.paintHandlerEnabled = painter != null;
		setContentAreaFilled(painter == null);
		repaint();
	}

	@Override
	public void setForegroundPaintBuilder(PaintBuilder paintBuilder) {
		if (paintBuilder != null && paintBuilder.getPaint() instanceof java.awt.Color) {
			setForeground((java.awt.Color) paintBuilder.getPaint());
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (paintHandlerEnabled && backgroundPainter != null) {
			backgroundPainter.paint(g, this, 0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
	}
}
