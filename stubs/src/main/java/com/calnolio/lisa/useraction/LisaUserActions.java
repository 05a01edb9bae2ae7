package com.calnolio.lisa.useraction;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import com.calnolio.lisa.ui.UIContext;

/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions}. */
public class LisaUserActions {

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.CopyGraphicToClipboardUserAction}. */
	public static class CopyGraphicToClipboardUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.ExportToExcelUserAction}. */
	public static class ExportToExcelUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.OpenHyperlinkUserAction}. */
	public static class OpenHyperlinkUserAction extends AbstractUserAction {

		private static final long serialVersionUID = 1L;

		private final String hyperlink;

		/** Opens {@code hyperlink} (a URL) in the system's browser. */
		public OpenHyperlinkUserAction(UIContext uiContext, String hyperlink) {
			super(uiContext, null);
			this.hyperlink = hyperlink;
			setEnabled(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		}

		@Override
		protected void execute(ActionEvent e) {
			try {
				Desktop.getDesktop().browse(new URI(hyperlink));
			} catch (IOException | URISyntaxException ex) {
				throw new IllegalStateException("can't open " + hyperlink, ex);
			}
		}
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.PrintUserAction}. */
	public static class PrintUserAction {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.SaveAsGraphicUserAction}. */
	public static class SaveAsGraphicUserAction {
	}
}
