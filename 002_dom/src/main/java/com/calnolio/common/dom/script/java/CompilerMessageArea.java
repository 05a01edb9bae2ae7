package com.calnolio.common.dom.script.java;

import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Dimension;

/**
 * Scroll pane showing compiler errors in red; it stays hidden until a non-blank message arrives.
 */
public class CompilerMessageArea extends LNScrollPane {
	/** Höhe einer Message Area, die in der Höhe für 4 Zeilen Text Platz hat. */
	public static final int HEIGHT_4_TEXT_ROWS = 64;

	/**
	 * Höhe einer Message Area, die in der Höhe für 6 Zeilen Text Platz hat. Wird tatsächlich die
	 * Breite des Detail-Panels gebraucht, müssen ja die 6. Zeile und die Zeileni zuvor umgebrochen
	 * werden. Die MessageArea braucht also mehr Höhe.
	 */
	public static final int HEIGHT_6_TEXT_ROWS = 94;

	private final LNTextArea textArea;

	/**
	 * Konstruktion.
	 *
	 * @param height	Höhe der Message Area.
	 */
	public CompilerMessageArea(int height) {
		textArea = new LNTextArea();

		textArea.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);

		this.setVisible(false);
		textArea.setUsable(false);
		// Only the height is capped, to the value passed in; the width keeps the inherited
		// maximum.
		setMaximumSize(new Dimension(getMaximumSize().width, height));
		setViewportView(textArea);
	}

	/**
	 * Deliberately ignores usability changes so the message stays readable while the surrounding
	 * panel is disabled.
	 */
	@Override
	public void setUsable(boolean enabled) {
		// does nothing, is always usable
	}

	/**
	 * Expects null if there's no message, makes the message area disappear
	 * (the height will be adjusted). Otherwise, it shows the passed message.
	 *
	 * @param message	Text for the message that can be more than one line. May be null.
	 */
	public void setCompilerMessage(String message) {
		// Whitespace-only messages are treated like null, so a blank compiler result hides the
		// area instead of showing an empty box.
		String msg = message;
		if (msg != null) {
			msg = msg.trim();
			if (msg.length() == 0) {
				msg = null;
			}
		}

		if (msg == null) {
			setVisible(false);
			textArea.setText((String)null);
		}
		else {
			setVisible(true);
			textArea.setText(msg);
		}
	}
}
