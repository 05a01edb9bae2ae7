package com.calnolio.lisa.util.filehandling;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

/** Stands in for the framework type {@code com.calnolio.lisa.util.filehandling.LisaFileSupport}: file choosers (Swing). */
public class LisaFileSupport {

	/** The extensions of Excel files, the current format first. */
	public static final String[] EXCEL_EXTENSIONS = { "xlsx", "xls" };

	public static final FileFilter EXCEL_FILE_FILTER = new FileNameExtensionFilter("Excel-Dateien (*.xlsx, *.xls)",
			EXCEL_EXTENSIONS);

	public static final FileFilter IMAGE_FILE_FILTER = new FileNameExtensionFilter(
			"Bilder (*.png, *.jpg, *.jpeg, *.gif, *.bmp)", "png", "jpg", "jpeg", "gif", "bmp");

	private static File lastDirectory;

	private LisaFileSupport() {
	}

	/** Lets the user choose a directory; null if the dialog is cancelled. */
	public static File displayOpenDirectoryChooser(Data<?> title, XWindow owner) {
		JFileChooser chooser = createChooser(title);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		return choose(chooser, owner, false);
	}

	/** Lets the user choose any existing file; null if the dialog is cancelled. */
	public static File displayOpenFileChooser(Data<?> title, XWindow owner) {
		return choose(createChooser(title), owner, false);
	}

	/** Lets the user choose an existing file that {@code filter} accepts; null if the dialog is cancelled. */
	public static File displayOpenFileChooser(FileFilter filter, Data<?> title, XWindow owner) {
		JFileChooser chooser = createChooser(title);
		chooser.setFileFilter(filter);
		return choose(chooser, owner, false);
	}

	/**
	 * Lets the user choose a file with one of the extensions (a filter per extension, the one at {@code selectedExtension}
	 * preselected); null if the dialog is cancelled.
	 */
	public static File displayOpenFileChooser(String[] extensions, int selectedExtension, Data<?> title, XWindow owner) {
		JFileChooser chooser = createChooser(title);
		addExtensionFilters(chooser, extensions, selectedExtension);
		return choose(chooser, owner, false);
	}

	/** Lets the user choose a file to save to; null if the dialog is cancelled. */
	public static File displaySaveFileChooser(Data<?> title, XWindow owner) {
		return choose(createChooser(title), owner, true);
	}

	/**
	 * Lets the user choose a file to save to, proposing {@code fileName}; the extension of the chosen filter is added
	 * when the name has none. Null if the dialog is cancelled.
	 */
	public static File displaySaveFileChooser(String fileName, String[] extensions, int selectedExtension, Data<?> title,
			XWindow owner) {
		JFileChooser chooser = createChooser(title);
		addExtensionFilters(chooser, extensions, selectedExtension);
		if (fileName != null) {
			chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), fileName));
		}
		File file = choose(chooser, owner, true);
		if (file != null && chooser.getFileFilter() instanceof FileNameExtensionFilter && !file.getName().contains(".")) {
			file = new File(file.getPath() + "." + ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions()[0]);
		}
		return file;
	}

	/** As {@link #checkFileForWriting(File, String, XWindow, boolean)}, asking before an existing file is overwritten. */
	public static File checkFileForWriting(File file, String extension, XWindow owner) {
		return checkFileForWriting(file, extension, owner, true);
	}

	/**
	 * The file to write to: {@code file} with {@code extension} added when it lacks it. Null (after telling the user) if
	 * no file is given, the file is a directory or can't be written, or the user doesn't want an existing file overwritten
	 * (asked only with {@code askBeforeOverwrite}).
	 */
	public static File checkFileForWriting(File file, String extension, XWindow owner, boolean askBeforeOverwrite) {
		if (file == null) {
			return null;
		}
		if (extension != null && !extension.isEmpty() && !file.getName().toLowerCase().endsWith("." + extension.toLowerCase())) {
			file = new File(file.getPath() + "." + extension);
		}
		UIText title = UIText.DE("Datei speichern");
		if (file.isDirectory() || (file.exists() && !file.canWrite())) {
			LNOptionPane.showErrorMessage(owner, title, UIText.DE("Die Datei '" + file + "' kann nicht geschrieben werden!"));
			return null;
		}
		if (file.exists() && askBeforeOverwrite
				&& !LNOptionPane.showYesNoDialog(owner, title, UIText.DE("Die Datei '" + file + "' existiert bereits. Überschreiben?"))) {
			return null;
		}
		return file;
	}

	private static JFileChooser createChooser(Data<?> title) {
		JFileChooser chooser = new JFileChooser(lastDirectory);
		if (title != null && !title.isNIL()) {
			chooser.setDialogTitle(title.toString());
		}
		return chooser;
	}

	private static void addExtensionFilters(JFileChooser chooser, String[] extensions, int selectedExtension) {
		FileFilter selected = null;
		for (int i = 0; i < extensions.length; i++) {
			FileFilter filter = new FileNameExtensionFilter("*." + extensions[i], extensions[i]);
			chooser.addChoosableFileFilter(filter);
			if (i == selectedExtension) {
				selected = filter;
			}
		}
		if (selected != null) {
			chooser.setFileFilter(selected);
		}
	}

	private static File choose(JFileChooser chooser, XWindow owner, boolean save) {
		Component parent = owner != null ? owner.getWindow() : null;
		int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		if (answer != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		File file = chooser.getSelectedFile();
		if (file != null) {
			lastDirectory = file.isDirectory() ? file : file.getParentFile();
		}
		return file;
	}
}
