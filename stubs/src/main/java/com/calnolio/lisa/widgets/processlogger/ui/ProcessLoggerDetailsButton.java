package com.calnolio.lisa.widgets.processlogger.ui;

import java.util.function.Supplier;

import javax.swing.JButton;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerDetailsButton}.
 * <p>
 * Shows or hides the log lines of a {@link ProcessLoggerExecutionPanel}, then lets the window fit its new size.
 */
public class ProcessLoggerDetailsButton extends JButton {
	private static final long serialVersionUID = 1L;
	private static final String SHOW = "Details einblenden";
	private static final String HIDE = "Details ausblenden";

	/**
	 * @param panel gives the panel whose details are toggled (it may be created after the button)
	 * @param pack run after the details were toggled, e.g. to pack the dialog
	 */
	public ProcessLoggerDetailsButton(Supplier<ProcessLoggerExecutionPanel> panel, Runnable pack) {
		super(SHOW);
		addActionListener(e -> {
			ProcessLoggerExecutionPanel executionPanel = panel.get();
			if (executionPanel != null) {
				boolean show = !executionPanel.isDetailsVisible();
				executionPanel.setDetailsVisible(show);
				setText(executionPanel.isDetailsVisible() ? HIDE : SHOW);
				pack.run();
			}
		});
	}
}
