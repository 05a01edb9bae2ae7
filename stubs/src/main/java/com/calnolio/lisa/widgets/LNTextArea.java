package com.calnolio.lisa.widgets;

import java.awt.Dimension;

import javax.swing.JTextArea;

import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNTextArea}: a text area that wraps words and can be
 * made (un)usable. With a "fake" preferred width it asks for little width, so that a form gives it the space there is
 * and the text wraps into it; with a fake preferred height it asks for one line.
 */
public class LNTextArea extends JTextArea implements Usable {

	private static final long serialVersionUID = 1L;

	private boolean fakePreferredWidth;
	private boolean fakePreferredHeight;

	public LNTextArea() {
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public LNTextArea(Data<?> text) {
		this();
		setText(SwingData.text(text));
	}

	/**
	 * @param fakeWidth whether the area asks only for a small width (and wraps into what it gets)
	 * @param fakeHeight whether the area asks only for the height of one line
	 */
	public void setFakePreferredSize(boolean fakeWidth, boolean fakeHeight) {
		this.fakePreferredWidth = fakeWidth;
		this.fakePreferredHeight = fakeHeight;
		revalidate();
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet() || !(fakePreferredWidth || fakePreferredHeight)) {
			return super.getPreferredSize();
		}
		Dimension pref = super.getPreferredSize();
		if (fakePreferredWidth) {
			pref.width = Math.min(pref.width, getColumnWidth() * 10);
		}
		if (fakePreferredHeight) {
			pref.height = getRowHeight() + getInsets().top + getInsets().bottom;
		}
		return pref;
	}

	@Override
	public void setUsable(boolean usable) {
		setEditable(usable);
	}

	@Override
	public boolean isUsable() {
		return isEditable();
	}
}
