package com.calnolio.lisa.jdbc;

import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;

import ln.base_data.jdbc.ConnectionType;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.jdbc.JDBCConfigPanel}.
 * <p>
 * A panel to enter a {@link JDBCDatabaseConfig}: driver class, URL, user, password, catalog and schema. Every change
 * the user makes is announced as property change {@value #PROPERTY_CONFIG}. The hyperlink "Verbindung testen..."
 * opens a {@link JDBCTestFrame}. When the connection node search lists nodes, "Verbindungsknoten wählen..." offers
 * them; the configuration of a chosen node is what the navigation function gives for it, if that is a
 * {@link JDBCDatabaseConfig}. The panel only reacts while active ({@link #activate()}).
 */
public class JDBCConfigPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The property announced when the configuration changes. */
	public static final String PROPERTY_CONFIG = "JDBCConfig";

	private final UIContext uiContext;
	private final ConnectionType connectionType;
	private final Supplier<? extends List<?>> connectionNodeSearchSupplier;
	private final Function<Object, ?> navigationPointFunction;

	private final JTextField driverField = new JTextField(30);
	private final JTextField urlField = new JTextField(30);
	private final JTextField userField = new JTextField(15);
	private final JPasswordField passwordField = new JPasswordField(15);
	private final JTextField catalogField = new JTextField(15);
	private final JTextField schemaField = new JTextField(15);
	private final List<JLabel> labels = new ArrayList<>();
	private final List<JLabel> hyperlinks = new ArrayList<>();

	private JDBCDatabaseConfig config;
	private boolean active = true;
	private boolean updating;

	/**
	 * @param connectionType the kind of connection configured (shown in the panel's tool tip)
	 * @param connectionNodeSearchSupplier lists connection nodes to choose from (may be null)
	 * @param navigationPointFunction gives the configuration of a chosen node (may be null)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public JDBCConfigPanel(UIContext uiContext, ConnectionType connectionType, Supplier connectionNodeSearchSupplier,
			Function navigationPointFunction) {
		super(new GridBagLayout());
		this.uiContext = uiContext;
		this.connectionType = connectionType;
		this.connectionNodeSearchSupplier = connectionNodeSearchSupplier;
		this.navigationPointFunction = navigationPointFunction;
		setOpaque(false);
		setToolTipText("Verbindung (" + (connectionType == null ? ConnectionType.JDBC : connectionType) + ")");
		addRow(0, "Treiber:", driverField);
		addRow(1, "URL:", urlField);
		addRow(2, "Benutzer:", userField);
		addRow(3, "Passwort:", passwordField);
		addRow(4, "Katalog:", catalogField);
		addRow(5, "Schema:", schemaField);

		JPanel links = new JPanel();
		links.setOpaque(false);
		links.add(hyperlink("Verbindung testen...", () -> {
			if (config != null) {
				JDBCTestFrame.createAndCheckConnectionAndShowTestFrame(uiContext, this, config);
			}
		}));
		if (connectionNodeSearchSupplier != null && navigationPointFunction != null) {
			links.add(hyperlink("Verbindungsknoten wählen...", this::chooseConnectionNode));
		}
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 6;
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		add(links, c);

		DocumentListener listener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				fieldsChanged();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				fieldsChanged();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				fieldsChanged();
			}
		};
		for (JTextComponent field : new JTextComponent[] { driverField, urlField, userField, passwordField,
				catalogField, schemaField }) {
			field.getDocument().addDocumentListener(listener);
		}
	}

	private void addRow(int row, String label, JTextComponent field) {
		JLabel caption = new JLabel(label);
		labels.add(caption);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 0, 2, 6);
		add(caption, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 0, 2, 0);
		add(field, c);
	}

	private JLabel hyperlink(String text, Runnable action) {
		JLabel link = new JLabel(text);
		link.setForeground(LookAndFeel.COLOR_FOREGROUND_BLUE);
		link.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		link.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (active && isEnabled()) {
					action.run();
				}
			}
		});
		hyperlinks.add(link);
		return link;
	}

	private void chooseConnectionNode() {
		List<?> nodes = connectionNodeSearchSupplier.get();
		JPopupMenu menu = new JPopupMenu();
		if (nodes == null || nodes.isEmpty()) {
			JMenuItem none = new JMenuItem("Keine Verbindungsknoten gefunden");
			none.setEnabled(false);
			menu.add(none);
		}
		else {
			for (Object node : nodes) {
				JMenuItem item = new JMenuItem(String.valueOf(node));
				item.addActionListener(e -> {
					Object chosen = navigationPointFunction.apply(node);
					if (chosen instanceof JDBCDatabaseConfig) {
						changeConfig((JDBCDatabaseConfig) chosen);
					}
				});
				menu.add(item);
			}
		}
		JLabel link = hyperlinks.get(hyperlinks.size() - 1);
		menu.show(link, 0, link.getHeight());
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** @return the configuration entered, null if none */
	public JDBCDatabaseConfig getConfig() {
		return config;
	}

	/**
	 * Shows {@code config} (null clears the fields) without announcing a change. The configuration the panel holds
	 * (e.g. the one just entered, handed back while its fields tell of the change) leaves the fields as they are.
	 */
	public void setConfig(JDBCDatabaseConfig config) {
		if (Objects.equals(config, this.config)) {
			return;
		}
		this.config = config;
		updating = true;
		try {
			driverField.setText(config == null ? "" : nullToEmpty(config.getDriverJavaClassName()));
			urlField.setText(config == null ? "" : nullToEmpty(config.getUrl()));
			userField.setText(config == null ? "" : nullToEmpty(config.getUserName()));
			passwordField.setText(config == null ? "" : nullToEmpty(config.getPassword()));
			catalogField.setText(config == null ? "" : nullToEmpty(config.getCatalogName()));
			schemaField.setText(config == null ? "" : nullToEmpty(config.getSchemaName()));
		}
		finally {
			updating = false;
		}
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private static String emptyToNull(String s) {
		return s == null || s.isBlank() ? null : s.trim();
	}

	private void fieldsChanged() {
		if (updating || !active) {
			return;
		}
		String url = emptyToNull(urlField.getText());
		JDBCDatabaseConfig changed = url == null && emptyToNull(driverField.getText()) == null ? null
				: new JDBCDatabaseConfig(emptyToNull(driverField.getText()), url, emptyToNull(userField.getText()),
						emptyToNull(new String(passwordField.getPassword())), emptyToNull(catalogField.getText()),
						emptyToNull(schemaField.getText()));
		JDBCDatabaseConfig old = config;
		config = changed;
		firePropertyChange(PROPERTY_CONFIG, old, changed);
	}

	private void changeConfig(JDBCDatabaseConfig changed) {
		JDBCDatabaseConfig old = config;
		setConfig(changed);
		firePropertyChange(PROPERTY_CONFIG, old, changed);
	}

	/** Lets the panel take input again. */
	public void activate() {
		active = true;
		setFieldsEditable(true);
	}

	/** Stops taking input (e.g. while the dashboard is not shown). */
	public void deactivate() {
		active = false;
		setFieldsEditable(false);
	}

	private void setFieldsEditable(boolean editable) {
		for (JTextComponent field : new JTextComponent[] { driverField, urlField, userField, passwordField,
				catalogField, schemaField }) {
			field.setEditable(editable);
		}
	}

	/** Sets the font of the field captions; null for the default. */
	public void setLabelFont(Font font) {
		for (JLabel label : labels) {
			label.setFont(font);
		}
	}

	/** Sets the font of the hyperlinks; null for the default. */
	public void setHyperlinkFont(Font font) {
		for (JLabel link : hyperlinks) {
			link.setFont(font);
		}
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.jdbc.JDBCConfigPanel.Parameterizer}.
	 * <p>
	 * Something that parameterizes a JDBC configuration (connection elements, input fields).
	 */
	public interface Parameterizer {
	}
}
