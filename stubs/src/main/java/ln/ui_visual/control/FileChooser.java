package ln.ui_visual.control;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.FileChooser}: a field with a button to choose a file to open or to save. */
public class FileChooser extends Visual {
	/** Whether a file is chosen to be opened or to be saved. */
	public enum FileChooserMode {
		OPEN, SAVE;

		public FileChooser createFileChooser(Identifier identifier) {
			return new FileChooser(identifier, this);
		}
	}

	private final FileChooserMode mode;

	private final SyncProperty<Data> path = new SyncProperty<>(null);

	public FileChooser(Identifier identifier, FileChooserMode mode) {
		super(identifier);
		this.mode = mode;
	}

	/** The chosen path, as the data value of the field it is synchronized with. */
	public SyncProperty<Data> propPath() {
		return path;
	}

	@Override
	protected JComponent createComponent() {
		JPanel panel = new JPanel(new java.awt.BorderLayout(4, 0));
		JTextField field = new JTextField(VisualUtil.text(path.get()), 20);
		field.setEditable(false);
		JButton choose = new JButton("...");
		choose.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			String current = VisualUtil.text(path.get());
			if (!current.isEmpty()) {
				chooser.setSelectedFile(new File(current));
			}
			int answer = mode == FileChooserMode.SAVE ? chooser.showSaveDialog(panel) : chooser.showOpenDialog(panel);
			if (answer == JFileChooser.APPROVE_OPTION && path.get() != null) {
				path.set(VisualUtil.parse(path.get().getDataType(), chooser.getSelectedFile().getAbsolutePath()));
			}
		});
		path.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> field.setText(VisualUtil.text(b))));
		panel.add(field, java.awt.BorderLayout.CENTER);
		panel.add(choose, java.awt.BorderLayout.EAST);
		return panel;
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_FILE_CHOOSER;
	}
}
