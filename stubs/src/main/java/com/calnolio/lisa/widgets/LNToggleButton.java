package com.calnolio.lisa.widgets;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

import com.calnolio.lisa.widgets.util.LocalizedTextAndToolTipSwingAbstractButton;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.ui_x.XComponent;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNToggleButton}: a button that stays pressed until clicked again. */
public class LNToggleButton extends JToggleButton implements Usable, LocalizedTextAndToolTipSwingAbstractButton, XComponent {

	private static final long serialVersionUID = 1L;

	public LNToggleButton() {
		super();
	}

	/** A flat tool bar toggle button with symbol, text (may be NIL) and tool tip, not selected. */
	public static LNToggleButton createToolbarToggleButton(Data<?> text, Symbol symbol, Data<?> toolTip) {
		return createToolbarToggleButton(text, symbol, toolTip, false);
	}

	public static LNToggleButton createToolbarToggleButton(Data<?> text, Symbol symbol, Data<?> toolTip, boolean selected) {
		LNToggleButton button = new LNToggleButton();
		button.setText(text);
		button.setIcon(SwingData.icon(symbol));
		button.setToolTipText(toolTip);
		button.setSelected(selected);
		button.setFocusable(false);
		button.setMargin(new Insets(2, 2, 2, 2));
		return button;
	}

	@Override
	public AbstractButton asAbstractButton() {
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
}
