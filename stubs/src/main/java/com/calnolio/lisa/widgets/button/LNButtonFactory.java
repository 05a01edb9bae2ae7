package com.calnolio.lisa.widgets.button;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.calnolio.lisa.excel.export.ExcelExportObject;
import com.calnolio.lisa.excel.export.ExcelExportObjectHandler;
import com.calnolio.lisa.excel.export.ExcelExporter;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.print.AbstractScalablePrintHandler;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.util.SwingData;

import calnolio.service.excel.ExcelVersion;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.button.LNButtonFactory}: makes buttons with standard behaviour. */
public class LNButtonFactory {

	private LNButtonFactory() {
	}

	/**
	 * A tool bar button that prints a section ("Drucken...") or exports it to MS Excel ("Nach MS Excel exportieren...",
	 * offered when there is an export handler).
	 *
	 * @param withText whether the button shows the text "Drucken" besides its symbol
	 */
	public static LNButton createPrintSectionButton(UIContext uiContext, AbstractScalablePrintHandler printHandler,
			ExcelExportObjectHandler excelHandler, boolean withText) {
		LNButton button = LNButton.createToolbarButton(withText ? UIText.DE("Drucken") : Text.NIL, Symbol.PRINT_16, UIText.DE("Drucken"));
		button.addActionListener(e -> {
			if (excelHandler == null) {
				printHandler.print(button);
				return;
			}
			JPopupMenu menu = new JPopupMenu();
			JMenuItem print = new JMenuItem("Drucken...", SwingData.icon(Symbol.PRINT_16));
			print.addActionListener(ev -> printHandler.print(button));
			JMenuItem export = new JMenuItem("Nach MS Excel exportieren...", SwingData.icon(Symbol.EXCEL_16));
			export.addActionListener(ev -> exportToExcel(uiContext, button, excelHandler));
			menu.add(print);
			menu.add(export);
			menu.show(button, 0, button.getHeight());
		});
		return button;
	}

	private static void exportToExcel(UIContext uiContext, Component owner, ExcelExportObjectHandler excelHandler) {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogTitle("Nach MS Excel exportieren");
		FileNameExtensionFilter xlsx = new FileNameExtensionFilter("Excel-Arbeitsmappe (*.xlsx)", ExcelVersion.EXCEL_2007.getFileExtension());
		FileNameExtensionFilter xls = new FileNameExtensionFilter("Excel 97-2003-Arbeitsmappe (*.xls)", ExcelVersion.EXCEL_2003.getFileExtension());
		chooser.addChoosableFileFilter(xlsx);
		chooser.addChoosableFileFilter(xls);
		chooser.setFileFilter(xlsx);
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return;
		}
		ExcelVersion version = chooser.getFileFilter() == xls ? ExcelVersion.EXCEL_2003 : ExcelVersion.EXCEL_2007;
		File chosen = chooser.getSelectedFile();
		File file = chosen.getName().toLowerCase().endsWith("." + version.getFileExtension()) ? chosen
				: new File(chosen.getPath() + "." + version.getFileExtension());
		try {
			PleaseWaitFactory.showIfNecessary(uiContext, UIText.DE("Export nach MS Excel..."), () -> {
				ExcelExporter.createExporter(version).execute(new ExcelExportObject[] { excelHandler.getExcelExportObject() }, file, true, false);
				return null;
			});
		} catch (java.util.concurrent.ExecutionException ex) {
			Throwable cause = ex.getCause() == null ? ex : ex.getCause();
			LNExceptionDialogCreator.newDialog(uiContext).withTitle(UIText.DE("Nach MS Excel exportieren"))
					.withMessage(UIText.DE(cause.getMessage() == null ? cause.toString() : cause.getMessage())).withThrowable(cause).show();
		}
	}
}
