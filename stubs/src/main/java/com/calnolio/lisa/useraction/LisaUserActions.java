package com.calnolio.lisa.useraction;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExporter;
import com.calnolio.lisa.excel.export.LNTableExcelExportTable;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.print.AbstractScalablePrintHandler;
import com.calnolio.lisa.util.print.ScalablePrintProperties;

import calnolio.service.excel.ExcelVersion;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions}.
 * <p>
 * Ready-made user actions: open a hyperlink; print, save as graphic or copy to the clipboard what a print handler
 * shows; export a table to Excel.
 */
public final class LisaUserActions {

	private LisaUserActions() {
	}

	/**
	 * @return the component a print handler prints
	 * @throws IllegalStateException if the handler's printable component is no AWT component (there is nothing to paint)
	 */
	static Component printedComponent(AbstractScalablePrintHandler handler) {
		Object printable = handler.getPrintableComponent();
		if (printable instanceof Component) {
			return (Component) printable;
		}
		throw new IllegalStateException("the print handler's printable component is no component: " + printable);
	}

	/** @return an image of what {@code handler} prints, at its full size */
	static BufferedImage renderImage(AbstractScalablePrintHandler handler) {
		Component component = printedComponent(handler);
		int width = Math.max(1, Math.max(component.getWidth(), component.getPreferredSize().width));
		int height = Math.max(1, Math.max(component.getHeight(), component.getPreferredSize().height));
		if (component.getWidth() == 0 || component.getHeight() == 0) {
			component.setSize(width, height);
			component.doLayout();
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			component.printAll(g);
		} finally {
			g.dispose();
		}
		return image;
	}

	static File chooseFile(String description, String extension) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(description, extension));
		if (chooser.showSaveDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		return file.getName().toLowerCase().endsWith("." + extension) ? file : new File(file.getParentFile(), file.getName() + "." + extension);
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.CopyGraphicToClipboardUserAction}. */
	public static class CopyGraphicToClipboardUserAction extends AbstractUserAction {

		private static final long serialVersionUID = 1L;

		private final transient AbstractScalablePrintHandler handler;

		/** Copies an image of what {@code handler} prints to the system clipboard. */
		public CopyGraphicToClipboardUserAction(UIContext uiContext, AbstractScalablePrintHandler handler) {
			super(uiContext, UIText.DE("Als Grafik in die Zwischenablage kopieren"), Symbol.COPY_16);
			this.handler = handler;
		}

		@Override
		protected void execute(ActionEvent e) {
			Image image = renderImage(handler);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
				@Override
				public DataFlavor[] getTransferDataFlavors() {
					return new DataFlavor[] { DataFlavor.imageFlavor };
				}

				@Override
				public boolean isDataFlavorSupported(DataFlavor flavor) {
					return DataFlavor.imageFlavor.equals(flavor);
				}

				@Override
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
					if (!isDataFlavorSupported(flavor)) {
						throw new UnsupportedFlavorException(flavor);
					}
					return image;
				}
			}, null);
		}
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.ExportToExcelUserAction}. */
	public static class ExportToExcelUserAction extends AbstractUserAction {

		private static final long serialVersionUID = 1L;

		private final transient LNTableExcelExportTable table;

		/** Exports {@code table} to an Excel file the user chooses. */
		public ExportToExcelUserAction(UIContext uiContext, LNTableExcelExportTable table) {
			super(uiContext, UIText.DE("Nach Excel exportieren"), Symbol.EXCEL_16);
			this.table = table;
		}

		@Override
		protected void execute(ActionEvent e) {
			File file = chooseFile("Excel", "xlsx");
			if (file != null) {
				ExcelExporter.createExporter(ExcelVersion.EXCEL_2007).execute(new ExcelExportObject[] { table }, file, false, false);
			}
		}
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.OpenHyperlinkUserAction}. */
	public static class OpenHyperlinkUserAction extends AbstractUserAction {

		private static final long serialVersionUID = 1L;

		private final String hyperlink;

		/** Opens {@code hyperlink} (a URL) in the system's browser. */
		public OpenHyperlinkUserAction(UIContext uiContext, String hyperlink) {
			super(uiContext, Text.valueOf(hyperlink));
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
	public static class PrintUserAction extends AbstractUserAction {

		private static final long serialVersionUID = 1L;

		private final transient AbstractScalablePrintHandler handler;
		private final transient ScalablePrintProperties printProperties;

		/**
		 * Prints what {@code handler} prints, scaled down to the page width when wider.
		 *
		 * @param printProperties print properties to give the handler first, or null to keep its own
		 */
		public PrintUserAction(UIContext uiContext, AbstractScalablePrintHandler handler, ScalablePrintProperties printProperties) {
			super(uiContext, UIText.DE("Drucken"), Symbol.PRINT_16);
			this.handler = handler;
			this.printProperties = printProperties;
		}

		@Override
		protected void execute(ActionEvent e) {
			if (printProperties != null) {
				handler.setScalablePrintProperties(printProperties);
			}
			XWindow owner = getOwner();
			handler.print(owner == null ? null : owner.getWindow());
		}
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.useraction.LisaUserActions.SaveAsGraphicUserAction}. */
	public static class SaveAsGraphicUserAction extends AbstractUserAction {

		private static final long serialVersionUID = 1L;

		private final transient AbstractScalablePrintHandler handler;

		/** Saves an image of what {@code handler} prints as PNG file the user chooses. */
		public SaveAsGraphicUserAction(UIContext uiContext, AbstractScalablePrintHandler handler) {
			super(uiContext, UIText.DE("Als Grafik speichern"), Symbol.SAVE_16);
			this.handler = handler;
		}

		@Override
		protected void execute(ActionEvent e) {
			File file = chooseFile("PNG", "png");
			if (file != null) {
				try {
					ImageIO.write(renderImage(handler), "png", file);
				} catch (IOException ex) {
					throw new IllegalStateException("can't save " + file, ex);
				}
			}
		}
	}
}
