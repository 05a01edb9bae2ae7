package com.calnolio.lisa.panelwidgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.LocalizableStringField}.
 * <p>
 * A text per attribute (e.g. per language) of a {@link LocalizableFieldModel}: one row with caption and text field per
 * attribute key; each change of a text is written to the model at once.
 */
public class LocalizableStringField extends JPanel implements Usable, XComponent {

	private static final long serialVersionUID = 1L;
	/** The width of a text field, in columns. */
	private static final int COLUMNS = 20;

	private final transient LocalizableFieldModel<String> model;
	private final transient FormLayout.ColumnWidthController columnWidthController;
	private final List<JTextField> fields = new ArrayList<>();
	private boolean usable = true;

	/** @param columnWidthController keeps the caption column as wide as those of other panels (may be null) */
	public LocalizableStringField(LocalizableFieldModel<String> model, FormLayout.ColumnWidthController columnWidthController) {
		super(new GridBagLayout());
		setOpaque(false);
		this.model = model;
		this.columnWidthController = columnWidthController;
		rebuild();
	}

	public FormLayout.ColumnWidthController getColumnWidthController() {
		return columnWidthController;
	}

	/** Starts following the model and shows its current attributes and values. */
	public void activate() {
		model.activate();
		rebuild();
	}

	public void deactivate() {
		model.deactivate();
	}

	private void rebuild() {
		removeAll();
		fields.clear();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 0, 1, 4);
		int row = 0;
		for (String key : model.getAttributeKeys()) {
			c.gridy = row++;
			c.gridx = 0;
			c.weightx = 0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			Object caption = model.getAttribute(key);
			add(new JLabel(caption == null ? key : caption.toString()), c);
			JTextField field = new JTextField(Objects.toString(model.getAttributeValue(key), ""), COLUMNS);
			field.setEditable(usable && model.isAttributeEditable(key));
			field.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					model.setAttributeValue(key, field.getText());
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					model.setAttributeValue(key, field.getText());
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					model.setAttributeValue(key, field.getText());
				}
			});
			field.putClientProperty(LocalizableStringField.class, key);
			fields.add(field);
			c.gridx = 1;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			add(field, c);
		}
		revalidate();
		repaint();
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		for (JTextField field : fields) {
			field.setEditable(usable && model.isAttributeEditable((String) field.getClientProperty(LocalizableStringField.class)));
		}
	}

	@Override
	public boolean isUsable() {
		return usable;
	}
}
