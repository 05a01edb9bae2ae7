package com.calnolio.lisa.widgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.util.SwingData;

import calnolio.service.excel.ExcelVersion;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNFileNameEditor}: a field for a file or directory
 * name with a button that opens a file chooser. The name in effect is kept as client property
 * {@value #COMPLETE_FILE_NAME}, so listeners of that property (and of the bound property {@code fileName}) hear of every
 * completed edit.
 */
public class LNFileNameEditor extends InnerFormPanel implements Usable {

	private static final long serialVersionUID = 1L;

	/** The property (client property) holding the completed file name. */
	public static final String COMPLETE_FILE_NAME = "completeFileName";

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNFileNameEditor.FileNameEditorMode}: what is chosen. */
	public enum FileNameEditorMode {
		MODE_OPEN_FILE, MODE_SAVE_FILE, MODE_DIRECTORY;
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNFileNameEditor.LNFileNameEditorBuilder}. */
	public static class LNFileNameEditorBuilder {

		private final FileNameEditorMode mode;
		private final List<FileFilter> fileFilters = new ArrayList<>();
		private Data<?> chooserTitle;
		private boolean ignoreNameFieldUpdates;

		public LNFileNameEditorBuilder(FileNameEditorMode mode) {
			this.mode = mode;
		}

		/** Without a frame of its own, to sit in a form. */
		public LNFileNameEditorBuilder asEmbedded() {
			return this;
		}

		/** Typing in the name field does not change the file name; only the chooser does. */
		public LNFileNameEditorBuilder ignoreNameFieldUpdates() {
			this.ignoreNameFieldUpdates = true;
			return this;
		}

		public LNFileNameEditorBuilder addFileFilter(FileFilter filter) {
			fileFilters.add(filter);
			return this;
		}

		public LNFileNameEditorBuilder setChooserTitle(Data<?> chooserTitle) {
			this.chooserTitle = chooserTitle;
			return this;
		}

		public LNFileNameEditor build() {
			LNFileNameEditor editor = new LNFileNameEditor(mode, chooserTitle, fileFilters);
			editor.ignoreNameFieldUpdates = ignoreNameFieldUpdates;
			return editor;
		}
	}

	private final FileNameEditorMode mode;
	private final Data<?> chooserTitle;
	private final List<FileFilter> fileFilters;
	private final JTextField nameField = new JTextField(25);
	private final LNButton chooseButton = new LNButton();
	private boolean ignoreNameFieldUpdates;

	private LNFileNameEditor(FileNameEditorMode mode, Data<?> chooserTitle, List<FileFilter> fileFilters) {
		this.mode = mode;
		this.chooserTitle = chooserTitle;
		this.fileFilters = new ArrayList<>(fileFilters);
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
		layout.addFillableColumn(nameField, FormAlignment.HORIZONTAL_FILL);
		chooseButton.setText("...");
		chooseButton.setToolTipText(mode == FileNameEditorMode.MODE_DIRECTORY ? "Ordner w\u00e4hlen" : "Datei w\u00e4hlen");
		layout.addColumn(chooseButton);
		nameField.addActionListener(e -> takeNameField());
		nameField.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				takeNameField();
			}
		});
		chooseButton.addActionListener(e -> choose());
	}

	/** An editor for a directory name. */
	public static LNFileNameEditor createDirectoryNameEditorEmbedded(Data<?> title, Data<?> chooserTitle) {
		return new LNFileNameEditor(FileNameEditorMode.MODE_DIRECTORY, chooserOrTitle(title, chooserTitle), List.of());
	}

	/** An editor for a file to open, chosen through the filter. */
	public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data<?> title, Data<?> chooserTitle, FileFilter filter) {
		return new LNFileNameEditor(FileNameEditorMode.MODE_OPEN_FILE, chooserOrTitle(title, chooserTitle), List.of(filter));
	}

	/** An editor for a file to open with the given extension (without dot). */
	public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data<?> title, Data<?> chooserTitle, String extension) {
		return createOpenFileNameEditorEmbedded(title, chooserTitle, new String[] { extension }, 0);
	}

	/**
	 * An editor for a file to open with one of the extensions (without dot); the chooser offers one filter per extension
	 * and starts with the one at {@code selectedExtension}.
	 */
	public static LNFileNameEditor createOpenFileNameEditorEmbedded(Data<?> title, Data<?> chooserTitle, String[] extensions, int selectedExtension) {
		List<FileFilter> filters = new ArrayList<>();
		int selected = Math.max(0, Math.min(selectedExtension, extensions.length - 1));
		filters.add(new FileNameExtensionFilter("*." + extensions[selected], extensions[selected]));
		for (int i = 0; i < extensions.length; i++) {
			if (i != selected) {
				filters.add(new FileNameExtensionFilter("*." + extensions[i], extensions[i]));
			}
		}
		return new LNFileNameEditor(FileNameEditorMode.MODE_OPEN_FILE, chooserOrTitle(title, chooserTitle), filters);
	}

	/** An editor for an Excel file to save (xlsx or xls). */
	public static LNFileNameEditor createSaveFileNameEditorForExcelEmbedded(Data<?> title, Data<?> chooserTitle) {
		return new LNFileNameEditor(FileNameEditorMode.MODE_SAVE_FILE, chooserOrTitle(title, chooserTitle),
				List.of(new FileNameExtensionFilter("Excel-Arbeitsmappe (*.xlsx)", "xlsx"), new FileNameExtensionFilter("Excel 97-2003-Arbeitsmappe (*.xls)", "xls")));
	}

	private static Data<?> chooserOrTitle(Data<?> title, Data<?> chooserTitle) {
		return SwingData.text(chooserTitle).isEmpty() ? title : chooserTitle;
	}

	private void takeNameField() {
		if (!ignoreNameFieldUpdates) {
			setFileName(nameField.getText());
		}
	}

	private void choose() {
		JFileChooser chooser = new JFileChooser();
		String title = SwingData.text(chooserTitle);
		if (!title.isEmpty()) {
			chooser.setDialogTitle(title);
		}
		if (mode == FileNameEditorMode.MODE_DIRECTORY) {
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		} else {
			for (FileFilter filter : fileFilters) {
				chooser.addChoosableFileFilter(filter);
			}
			if (!fileFilters.isEmpty()) {
				chooser.setFileFilter(fileFilters.get(0));
			}
		}
		File current = getFile();
		if (current != null) {
			chooser.setSelectedFile(current);
		}
		int answer = mode == FileNameEditorMode.MODE_SAVE_FILE ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		if (answer != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return;
		}
		File file = chooser.getSelectedFile();
		if (mode == FileNameEditorMode.MODE_SAVE_FILE && chooser.getFileFilter() instanceof FileNameExtensionFilter) {
			String extension = ((FileNameExtensionFilter) chooser.getFileFilter()).getExtensions()[0];
			if (!file.getName().toLowerCase().endsWith("." + extension)) {
				file = new File(file.getPath() + "." + extension);
			}
		}
		setFileName(file.getAbsolutePath());
	}

	/** The field the name is typed in. */
	public JTextField getNameField() {
		return nameField;
	}

	/** The file name in effect, {@code ""} for none. */
	public String getFileName() {
		Object name = getClientProperty(COMPLETE_FILE_NAME);
		return name == null ? "" : name.toString();
	}

	/**
	 * Sets the file name (shown in the field and told to the listeners of {@value #COMPLETE_FILE_NAME} and of the bound
	 * property {@code fileName}).
	 */
	public void setFileName(String fileName) {
		String name = fileName == null ? "" : fileName.trim();
		String old = getFileName();
		if (!nameField.getText().equals(name)) {
			nameField.setText(name);
		}
		putClientProperty(COMPLETE_FILE_NAME, name);
		firePropertyChange("fileName", old, name);
	}

	/** The chosen file, {@code null} for none. */
	public File getFile() {
		String name = getFileName();
		return name.isEmpty() ? null : new File(name);
	}

	/** The Excel format of the chosen file: the one of Excel 97-2003 for ".xls", else the current one. */
	public ExcelVersion getSelectedExcelVersion() {
		String name = getFileName().toLowerCase();
		return name.endsWith("." + ExcelVersion.EXCEL_2003.getFileExtension()) ? ExcelVersion.EXCEL_2003 : ExcelVersion.EXCEL_2007;
	}

	@Override
	public void setUsable(boolean usable) {
		nameField.setEditable(usable);
		chooseButton.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return chooseButton.isEnabled();
	}
}
