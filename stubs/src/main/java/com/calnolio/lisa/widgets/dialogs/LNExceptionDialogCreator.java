package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator}: a modal error
 * dialog with a message and, on request, the details of the exception (its stack trace).
 */
public class LNExceptionDialogCreator {

	private LNExceptionDialogCreator() {
	}

	public static Builder newDialog(UIContext uiContext) {
		return new Builder(uiContext);
	}

	/** Collects title, message and exception, then shows the dialog. */
	public static final class Builder {

		private final UIContext uiContext;
		private Data<?> title;
		private Data<?> message;
		private Throwable throwable;

		private Builder(UIContext uiContext) {
			this.uiContext = uiContext;
		}

		public Builder withTitle(Data<?> title) {
			this.title = title;
			return this;
		}

		public Builder withMessage(Data<?> message) {
			this.message = message;
			return this;
		}

		public Builder withThrowable(Throwable throwable) {
			this.throwable = throwable;
			return this;
		}

		/** Shows the dialog and returns when the user has closed it. */
		public void show() {
			String text = SwingData.text(message);
			if (text.isEmpty() && throwable != null) {
				text = throwable.getMessage() != null ? throwable.getMessage() : throwable.getClass().getName();
			}
			String titleText = SwingData.text(title);
			JOptionPane.showMessageDialog(LNSwingUtilities.getDialogOwner(uiContext), content(text),
					titleText.isEmpty() ? "Fehler" : titleText, JOptionPane.ERROR_MESSAGE);
		}

		private JComponent content(String text) {
			JPanel panel = new JPanel(new BorderLayout(0, 8));
			panel.add(new JLabel("<html>" + escape(text).replace("\n", "<br>") + "</html>"), BorderLayout.NORTH);
			if (throwable != null) {
				StringWriter trace = new StringWriter();
				throwable.printStackTrace(new PrintWriter(trace));
				JTextArea details = new JTextArea(trace.toString());
				details.setEditable(false);
				details.setCaretPosition(0);
				JScrollPane scroll = new JScrollPane(details);
				scroll.setPreferredSize(new Dimension(600, 250));
				scroll.setVisible(false);
				JToggleButton toggle = new JToggleButton("Details");
				toggle.addActionListener(e -> {
					scroll.setVisible(toggle.isSelected());
					java.awt.Window window = javax.swing.SwingUtilities.getWindowAncestor(panel);
					if (window != null) {
						window.pack();
					}
				});
				JPanel south = new JPanel(new BorderLayout(0, 4));
				south.add(toggle, BorderLayout.WEST);
				south.add(scroll, BorderLayout.SOUTH);
				panel.add(south, BorderLayout.CENTER);
			}
			return panel;
		}

		private static String escape(String text) {
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
