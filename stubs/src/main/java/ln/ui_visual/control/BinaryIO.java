package ln.ui_visual.control;

import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import ln.base_data.other.Binary;
import ln.base_data.text.Identifier;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.SyncProperty;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code ln.ui_visual.control.BinaryIO}: binary data that can be loaded from and saved to a file. */
public class BinaryIO extends Visual {
	private final SyncProperty<Binary> data = new SyncProperty<>(Binary.NIL);

	public BinaryIO(Identifier identifier) {
		super(identifier);
	}

	public SyncProperty<Binary> propData() {
		return data;
	}

	@Override
	protected JComponent createComponent() {
		JPanel panel = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 0));
		JLabel size = new JLabel(describe(data.get()));
		JButton load = new JButton("Laden...");
		JButton save = new JButton("Speichern...");
		load.addActionListener(e -> {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
				try {
					data.set(Binary.valueOf(Files.readAllBytes(chooser.getSelectedFile().toPath())));
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(panel, ex.getMessage(), "Laden", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		save.addActionListener(e -> {
			Binary b = data.get();
			if (b == null || b.isNIL()) {
				return;
			}
			JFileChooser chooser = new JFileChooser();
			if (chooser.showSaveDialog(panel) == JFileChooser.APPROVE_OPTION) {
				try {
					Files.write(chooser.getSelectedFile().toPath(), b.getBytes());
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(panel, ex.getMessage(), "Speichern", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		data.addChangeListener((o, a, b) -> VisualUtil.onEDT(() -> size.setText(describe(b))));
		panel.add(size);
		panel.add(load);
		panel.add(save);
		return panel;
	}

	private static String describe(Binary b) {
		return b == null || b.isNIL() ? "(leer)" : b.getBytes().length + " Bytes";
	}

	@Override
	public Identifier getElementType() {
		return StyleIdentifiers.ELEMENT_TYPE_BINARY;
	}
}
