package com.calnolio.lisa.connections.jdbc.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

import com.calnolio.lisa.connections.TableSchemaContainer;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCConnectionFactory;
import com.calnolio.lisa.connections.jdbc.JDBCConstants;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.jdbc.JDBCDatabaseConfig;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;

import ln.base_connection.ConnectionInfo;
import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.jdbc.test.JDBCTestFrame}.
 * <p>
 * A window that tests a JDBC configuration: it connects (in the background), shows the database product and driver,
 * or the error, and lists the tables and views of the configured catalog and schema. With a
 * {@link TestFrameCallback} the user can take selected tables over and try a query on a table.
 */
public class JDBCTestFrame {
	private final UIContext uiContext;
	private final Object parent;
	private final JDBCDatabaseConfig config;
	private final TestFrameCallback callback;

	private JDialog dialog;
	private JLabel statusLabel;
	private JLabel infoLabel;
	private JTable tableList;
	private final TablesModel tables = new TablesModel();

	protected JDBCTestFrame(UIContext uiContext, Object parent, JDBCDatabaseConfig config, TestFrameCallback callback) {
		this.uiContext = uiContext;
		this.parent = parent;
		this.config = config;
		this.callback = callback;
	}

	/**
	 * Connects with {@code config} and shows the result and the tables of the database.
	 *
	 * @param parent the component the window belongs to: a Swing component or an {@link XComponent} (may be null)
	 */
	public static JDBCTestFrame createAndCheckConnectionAndShowTestFrame(UIContext uiContext, Object parent,
			JDBCDatabaseConfig config) {
		JDBCTestFrame frame = new JDBCTestFrame(uiContext, parent, config, null);
		frame.show();
		return frame;
	}

	/**
	 * Connects with {@code config} and shows the tables of the database; the selected tables are handed to
	 * {@code callback} as it allows.
	 *
	 * @param parent the component the window belongs to: a Swing component or an {@link XComponent} (may be null)
	 */
	public static JDBCTestFrame createAndShowAndRequestTableInformation(UIContext uiContext, Object parent,
			JDBCDatabaseConfig config, TestFrameCallback callback) {
		JDBCTestFrame frame = new JDBCTestFrame(uiContext, parent, config, callback);
		frame.show();
		return frame;
	}

	private Window owner() {
		if (parent instanceof Window) {
			return (Window) parent;
		}
		if (parent instanceof Component) {
			return SwingUtilities.getWindowAncestor((Component) parent);
		}
		if (parent instanceof XComponent) {
			XWindow window = ((XComponent) parent).getXWindowOrNull();
			if (window != null) {
				return window.getWindow();
			}
		}
		return uiContext == null || uiContext.getXWindow() == null ? null : uiContext.getXWindow().getWindow();
	}

	/** Shows the window and starts connecting. */
	protected void show() {
		Window owner = owner();
		dialog = new JDialog(owner, "Verbindungstest (JDBC)", Dialog.ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		statusLabel = new JLabel("Verbindung zu " + config.getUrl() + " wird hergestellt...");
		infoLabel = new JLabel(" ");
		JPanel north = new JPanel(new BorderLayout(0, 4));
		north.add(statusLabel, BorderLayout.NORTH);
		north.add(infoLabel, BorderLayout.CENTER);

		tableList = new JTable(tables);
		tableList.setSelectionMode(callback != null && callback.isSingleSelection()
				? ListSelectionModel.SINGLE_SELECTION
				: ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tableList.setAutoCreateRowSorter(true);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		if (callback != null && callback.getJDBCQueryFrameCallback() != null) {
			buttons.add(new JButton(new AbstractAction("SQL-Abfrage testen...") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					openQueryFrame();
				}
			}));
		}
		if (callback != null && callback.isAddTableHyperlinkVisible()) {
			buttons.add(new JButton(new AbstractAction("Ausgewählte Tabellen übernehmen") {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					List<TableSchemaContainer> selected = getSelectedTables();
					if (!selected.isEmpty()) {
						callback.addTables(selected);
						dialog.dispose();
					}
				}
			}));
		}
		buttons.add(new JButton(new AbstractAction("Schließen") {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		}));

		JPanel content = new JPanel(new BorderLayout(0, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(north, BorderLayout.NORTH);
		content.add(new JScrollPane(tableList), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		dialog.setSize(640, 480);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
		connect();
	}

	private void connect() {
		new SwingWorker<Object[], Void>() {
			@Override
			protected Object[] doInBackground() throws Exception {
				JDBCConnection connection = JDBCConnectionFactory.createConnection(config, true);
				connection.open();
				try {
					ConnectionInfo info = connection.getConnectionInfo();
					List<TableSchemaContainer> found = new ArrayList<>();
					List<String> types = new ArrayList<>();
					JDBCResultSet resultSet = connection.getTablesAsResultSet(config.getCatalogName(),
							config.getSchemaName());
					try {
						MutableInputDataRow row = new MutableInputDataRow(JDBCConstants.META_DATA_TABLES);
						while (resultSet.next()) {
							resultSet.fillDataRow(row);
							found.add(new TableSchemaContainer(row.getString("TABLE_NAME"), row.getString("TABLE_SCHEM")));
							types.add(row.getString("TABLE_TYPE"));
						}
					}
					finally {
						resultSet.close();
					}
					return new Object[] { info, found, types };
				}
				finally {
					connection.close();
				}
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void done() {
				try {
					Object[] result = get();
					ConnectionInfo info = (ConnectionInfo) result[0];
					statusLabel.setForeground(LookAndFeel.COLOR_FOREGROUND_GREEN);
					statusLabel.setText("Die Verbindung wurde erfolgreich hergestellt.");
					infoLabel.setText("<html>Datenbank: " + info.getProductName() + " " + info.getProductVersion()
							+ "<br>Treiber: " + info.getDriverName() + " " + info.getDriverVersion() + "</html>");
					tables.set((List<TableSchemaContainer>) result[1], (List<String>) result[2]);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				catch (ExecutionException e) {
					Throwable cause = e.getCause() == null ? e : e.getCause();
					statusLabel.setForeground(Color.RED);
					statusLabel.setText("Die Verbindung konnte nicht hergestellt werden: " + cause.getMessage());
					statusLabel.setToolTipText(String.valueOf(cause));
				}
			}
		}.execute();
	}

	/** @return the tables the user selected, in the shown order */
	public List<TableSchemaContainer> getSelectedTables() {
		List<TableSchemaContainer> selected = new ArrayList<>();
		if (tableList != null) {
			for (int viewRow : tableList.getSelectedRows()) {
				selected.add(tables.get(tableList.convertRowIndexToModel(viewRow)));
			}
		}
		return selected;
	}

	private void openQueryFrame() {
		List<TableSchemaContainer> selected = getSelectedTables();
		String query = "";
		if (!selected.isEmpty()) {
			query = JDBCConnectionFactory.createConnection(config, true).getDefaultQueryStringForTable(selected.get(0));
		}
		XWindow window = dialog == null ? null : XWindow.of(dialog);
		JDBCQueryFrame.create(uiContext, window, config).showFrame(query, 800, callback.getJDBCQueryFrameCallback());
	}

	/** The tables found: schema, name, type. */
	private static final class TablesModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private static final String[] COLUMNS = { "Schema", "Tabelle", "Typ" };

		private List<TableSchemaContainer> tables = new ArrayList<>();
		private List<String> types = new ArrayList<>();

		void set(List<TableSchemaContainer> tables, List<String> types) {
			this.tables = tables;
			this.types = types;
			fireTableDataChanged();
		}

		TableSchemaContainer get(int row) {
			return tables.get(row);
		}

		@Override
		public int getRowCount() {
			return tables.size();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			TableSchemaContainer table = tables.get(row);
			return column == 0 ? table.getSchemaName() : column == 1 ? table.getTableName() : types.get(row);
		}
	}
}
