package com.calnolio.lisa.widgets.util;

import javax.swing.JProgressBar;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.util.ProgressIndicator}: a running (indeterminate) progress bar for work of unknown length. */
public class ProgressIndicator extends JProgressBar {

	private static final long serialVersionUID = 1L;

	public ProgressIndicator() {
		super();
		setIndeterminate(true);
	}
}
