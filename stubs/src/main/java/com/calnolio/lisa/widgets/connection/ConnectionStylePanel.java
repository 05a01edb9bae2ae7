package com.calnolio.lisa.widgets.connection;

import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.connection.ConnectionStylePanel}: shows a connection
 * configuration as a link; the link opens a dialog to edit it. Each accepted change is told to the listeners of the
 * panel's property.
 *
 * @param <T> the connection configuration
 */
public abstract class ConnectionStylePanel<T> extends InnerFormPanel implements Usable {

	private static final long serialVersionUID = 1L;

	/** The editing fields of one configuration. */
	protected interface ConfigEditor<T> {

		JComponent getComponent();

		/** The configuration in the fields; fails on an invalid entry. */
		T read();
	}

	private final String propertyName;
	private final String dialogTitle;
	private final LNHyperlink link = new LNHyperlink();
	private T connectionData;

	/**
	 * @param propertyName the property fired when the user changed the configuration
	 * @param dialogTitle the title of the edit dialog
	 */
	protected ConnectionStylePanel(String propertyName, String dialogTitle, T connectionData) {
		this.propertyName = propertyName;
		this.dialogTitle = dialogTitle;
		HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
		layout.addFillableColumn(link, FormAlignment.WEST);
		link.addActionListener(e -> edit());
		setConnectionData(connectionData);
	}

	/** The text the link shows for the configuration. */
	protected abstract String describe(T data);

	protected abstract ConfigEditor<T> createEditor(T data);

	/** Shows the configuration (without telling the listeners). */
	public void setConnectionData(T connectionData) {
		this.connectionData = connectionData;
		String text = connectionData == null ? "" : describe(connectionData);
		link.setText(text.isEmpty() ? "(nicht konfiguriert)" : text);
	}

	public T getConnectionData() {
		return connectionData;
	}

	/** The font of the link (it stays underlined). */
	@SuppressWarnings("unchecked")
	public void setHyperlinkFont(Font font) {
		if (font == null) {
			return;
		}
		Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) font.getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		link.setFont(font.deriveFont(attributes));
	}

	private void edit() {
		ConfigEditor<T> editor = createEditor(connectionData);
		Component owner = this;
		while (true) {
			Object[] options = { "OK", "Abbrechen" };
			int answer = JOptionPane.showOptionDialog(owner, editor.getComponent(), dialogTitle, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.PLAIN_MESSAGE, null, options, options[0]);
			if (answer != 0) {
				return;
			}
			T changed;
			try {
				changed = editor.read();
			} catch (RuntimeException e) {
				LNOptionPane.showErrorMessage(owner, UIText.DE(dialogTitle), UIText.DE(e.getMessage() == null ? e.toString() : e.getMessage()));
				continue;
			}
			T old = connectionData;
			setConnectionData(changed);
			firePropertyChange(propertyName, old, changed);
			return;
		}
	}

	@Override
	public void setUsable(boolean usable) {
		link.setEnabled(usable);
	}

	@Override
	public boolean isUsable() {
		return link.isEnabled();
	}

	/** The text of a value, {@code ""} for none. */
	protected static String text(Object data) {
		return data == null ? "" : data instanceof ln.base_data.Data ? SwingData.text((ln.base_data.Data<?>) data) : data.toString();
	}

	/** A whole number typed in a field, {@code null} for an empty field; fails on other text. */
	protected static Integer number(String text, String caption) {
		String s = text.trim();
		if (s.isEmpty()) {
			return null;
		}
		try {
			return Integer.valueOf(s);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Ung\u00fcltige Zahl f\u00fcr " + caption + " '" + s + "'", e);
		}
	}
}
