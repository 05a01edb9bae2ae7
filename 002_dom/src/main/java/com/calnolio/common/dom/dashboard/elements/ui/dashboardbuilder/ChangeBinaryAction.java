package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.ui.ActionElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.AbstractAction;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;
import ln.base_data.uri.FileURI;
import ln.base_util.StringUtil;
import ln.ui_x.optionpane.Answer;

/**
 * Lets the user change the file held in the binary element: the file is written to a temporary
 * file (with the extension of the file name element) and opened in the program the system assigns
 * to it; once the user confirms, the changed file is read back into the binary element.
 */
public class ChangeBinaryAction extends AbstractAction {

	private static final UIText TITLE = UIText.DE("Datei ändern");

	private final ActionElement actionElement;
	private final DashboardUIContext context;

	public ChangeBinaryAction(ActionElement actionElement, DashboardUIContext context) {
		this.actionElement = actionElement;
		this.context = context;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both checks come before anything is written, so no temporary file is made when it cannot
		// be opened.
		if (!Desktop.isDesktopSupported() || GraphicsEnvironment.isHeadless()) {
			LNOptionPane.showErrorMessage(context.getUIContext().getXWindow(), TITLE, UIText.DE("Die aktuelle Umgebung lässt das Öffnen von Dateien nicht zu!"));
			return;
		}
		Binary value = (Binary) context.getDataProvider().getValue(actionElement.getBinaryFileElementContainer().getBinaryElement().getElementID());
		// A missing value and a value without bytes are both treated as an empty file.
		if (value == null || value.getBytes() == null) {
			LNOptionPane.showErrorMessage(context.getUIContext().getXWindow(), TITLE, UIText.DE("Die Datei ist leer."));
			return;
		}
		Data fileNameValue = context.getDataProvider().getValue(actionElement.getBinaryFileElementContainer().getFileNameElement().getElementID());
		// The file name element is a file chooser (a file URI) or a text field.
		String fileName = fileNameValue instanceof FileURI ? ((FileURI) fileNameValue).getPath().stringValue()
		        : fileNameValue == null ? null : String.valueOf(DataUtil.getJavaObject(fileNameValue));
		// Only the extension of the file name is used, so the system picks the right program.
		int extensionIndex = StringUtil.isEmpty(fileName) ? -1 : fileName.lastIndexOf('.');
		// E.g. "report.xlsx" gives ".xlsx"; without a dot the suffix is null and the temporary
		// file gets the ".tmp" suffix.
		String extension = extensionIndex >= 0 ? fileName.substring(extensionIndex) : null;

		File tempFile = null;
		try {
			// Created before the try body goes on, so the finally block can mark it for deletion
			// even if writing fails.
			tempFile = File.createTempFile("changeFile", extension);
			Files.write(tempFile.toPath(), value.getBytes());
			// Opening does not wait for the program, so the following dialog is what waits for the
			// user.
			Desktop.getDesktop().open(tempFile);

			Answer answer = LNOptionPane.showOKCancelDialog(context.getUIContext().getUiContainer(), TITLE,
			        UIText.DE("Die Datei wurde geöffnet. Speichern und schließen Sie die Datei und bestätigen Sie anschließend mit OK, um die Änderungen zu übernehmen."));
			// Only OK reads the file back; on cancel the element keeps its old value.
			if (answer == Answer.YES) {
				context.getDataProvider().setValue(actionElement.getBinaryFileElementContainer().getBinaryElement().getElementID(),
				        Binary.valueOf(Files.readAllBytes(tempFile.toPath())));
			}
		} catch (IOException ex) {
			// Covers writing, opening and reading back; the element is left unchanged unless the
			// read succeeded.
			LNOptionPane.showErrorMessage(context.getUIContext().getXWindow(), TITLE, LNException.getMessageDataFrom(ex));
		} finally {
			if (tempFile != null) {
				// The program may still hold the file open, so it goes when the JVM exits.
				tempFile.deleteOnExit();
			}
		}
	}
}
