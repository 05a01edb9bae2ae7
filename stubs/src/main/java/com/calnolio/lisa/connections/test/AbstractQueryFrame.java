package com.calnolio.lisa.connections.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.JDBCResultSet;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.textarea.SyntaxTextAreaType;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.test.AbstractQueryFrame}.
 * <p>
 * A window to try a query on a connection: the user edits the query, runs it ({@link #createConnection()},
 * {@link #executeQuery}) in the background and sees the first {@value #MAX_ROWS} rows of the result, or the error.
 * A running query can be cancelled. With a {@link TestFrameCallback.QueryFrameUpdateCallback} the query can be taken
 * over. Subclasses give the connection, the query execution and the texts.
 *
 * @param <C> the kind of connection
 */
public abstract class AbstractQueryFrame<C> {
	/** The most rows shown of a result. */
	public static final int MAX_ROWS = 1000;

	private final UIContext uiContext;
	private final Data title;
	private final XWindow parent;
	private final String initialQuery;
	private final SyntaxTextAreaType syntaxType;

	private JDialog dialog;
	private JTextArea queryArea;
	private JTable resultTable;
	private JLabel statusLabel;
	private JButton goButton;
	private JButton cancelButton;
	private volatile C runningConnection;
	private SwingWorker<ResultTableModel, Void> worker;

	/**
	 * @param initialQuery the query shown when {@link #showFrame} gets none
	 * @param syntaxType the language of the queries
	 */
	protected AbstractQueryFrame(UIContext uiContext, Data title, XWindow parent, String initialQuery,
			SyntaxTextAreaType syntaxType) {
		this.uiContext = uiContext;
		this.title = title;
		this.parent = parent;
		this.initialQuery = initialQuery;
		this.syntaxType = syntaxType;
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** @return a new connection to run a query on (opened by {@link #openConnection}) */
	protected abstract C createConnection() throws Exception;

	/** @return the rows of the query; closed by the frame after reading */
	protected abstract JDBCResultSet executeQuery(C connection, String query) throws Exception;

	/** Opens the connection before the query: a {@link JDBCConnection} is opened, other connections as they are. */
	protected void openConnection(C connection) throws Exception {
		if (connection instanceof JDBCConnection && !((JDBCConnection) connection).isOpened()) {
			((JDBCConnection) connection).open();
		}
	}

	/** Closes the connection after the query ({@link JDBCConnection}s and other {@link AutoCloseable}s). */
	protected void closeConnection(C connection) {
		try {
			if (connection instanceof JDBCConnection) {
				((JDBCConnection) connection).close();
			}
			else if (connection instanceof AutoCloseable) {
				((AutoCloseable) connection).close();
			}
		}
		catch (Exception e) {
			// the query is over; a failure to close changes nothing for the user
		}
	}

	/** Cancels what runs on the connection ({@link JDBCConnection#abort()}). */
	protected void abortConnection(C connection) {
		if (connection instanceof JDBCConnection) {
			((JDBCConnection) connection).abort();
		}
	}

	protected Data getCancelText() {
		return UIText.DE("Abfrage abbrechen");
	}

	protected UIText getNewQueryText() {
		return UIText.DE("Abfrage hinzufügen");
	}

	protected UIText getUpdateQueryText() {
		return UIText.DE("Abfrage übernehmen");
	}

	protected Data getInputAreaCaption() {
		return UIText.DE("Abfrage:");
	}

	protected Data getErrorResultText() {
		return UIText.DE("Fehler beim Ausführen der Abfrage");
	}

	protected Data getGoText() {
		return UIText.DE("Abfrage ausführen");
	}

	private static String text(Data data) {
		return data == null ? "" : DataUtil.format(data);
	}

	/** @return the query the user has entered, or null before the frame is shown */
	public String getQuery() {
		return queryArea == null ? null : queryArea.getText();
	}

	/**
	 * Shows the frame (not modal) with {@code query}.
	 *
	 * @param query the query to show; null or empty for the initial query of the constructor
	 * @param width the width of the frame in pixels
	 * @param callback a {@link TestFrameCallback.QueryFrameUpdateCallback} to take the query over, or null
	 */
	public void showFrame(String query, int width, TestFrameCallback.QueryFrameCallback callback) {
		Window owner = parent == null ? null : parent.getWindow();
		dialog = new JDialog(owner, text(title), Dialog.ModalityType.MODELESS);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		String shown = query == null || query.isEmpty() ? initialQuery : query;
		queryArea = new JTextArea(shown == null ? "" : shown, 8, 60);
		queryArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
		queryArea.setLineWrap(false);
		JPanel queryPanel = new JPanel(new BorderLayout(0, 4));
		queryPanel.add(new JLabel(text(getInputAreaCaption())), BorderLayout.NORTH);
		queryPanel.add(new JScrollPane(queryArea), BorderLayout.CENTER);

		resultTable = new JTable();
		resultTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		statusLabel = new JLabel(" ");
		JPanel resultPanel = new JPanel(new BorderLayout(0, 4));
		resultPanel.add(statusLabel, BorderLayout.NORTH);
		resultPanel.add(new JScrollPane(resultTable), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, queryPanel, resultPanel);
		split.setResizeWeight(0.35);

		goButton = new JButton(new AbstractAction(text(getGoText())) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				runQuery();
			}
		});
		cancelButton = new JButton(new AbstractAction(text(getCancelText())) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelQuery();
			}
		});
		cancelButton.setEnabled(false);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(goButton);
		buttons.add(cancelButton);
		if (callback instanceof TestFrameCallback.QueryFrameUpdateCallback) {
			TestFrameCallback.QueryFrameUpdateCallback update = (TestFrameCallback.QueryFrameUpdateCallback) callback;
			Data acceptText = shown == null || shown.isEmpty() ? getNewQueryText() : getUpdateQueryText();
			buttons.add(new JButton(new AbstractAction(text(acceptText)) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					update.setQuery(queryArea.getText());
					dialog.dispose();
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
		content.add(split, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		content.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "run");
		content.getActionMap().put("run", goButton.getAction());
		dialog.setContentPane(content);
		dialog.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosed(java.awt.event.WindowEvent e) {
				cancelQuery();
			}
		});
		dialog.setSize(Math.max(400, width), 600);
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	/** Runs the query of the text area in the background and shows its result. */
	protected void runQuery() {
		String query = queryArea.getText();
		if (query.isBlank() || worker != null) {
			return;
		}
		goButton.setEnabled(false);
		cancelButton.setEnabled(true);
		statusLabel.setForeground(Color.BLACK);
		statusLabel.setText("Die Abfrage wird ausgeführt...");
		long start = System.currentTimeMillis();
		worker = new SwingWorker<ResultTableModel, Void>() {
			@Override
			protected ResultTableModel doInBackground() throws Exception {
				C connection = createConnection();
				runningConnection = connection;
				try {
					openConnection(connection);
					JDBCResultSet resultSet = executeQuery(connection, query);
					try {
						return ResultTableModel.read(resultSet, MAX_ROWS);
					}
					finally {
						resultSet.close();
					}
				}
				finally {
					runningConnection = null;
					closeConnection(connection);
				}
			}

			@Override
			protected void done() {
				worker = null;
				goButton.setEnabled(true);
				cancelButton.setEnabled(false);
				try {
					ResultTableModel model = get();
					resultTable.setModel(model);
					statusLabel.setText(model.getRowCount() + (model.isTruncated() ? "+" : "") + " Zeilen in "
							+ (System.currentTimeMillis() - start) + " ms"
							+ (model.isTruncated() ? " (nur die ersten " + MAX_ROWS + " Zeilen werden angezeigt)" : ""));
				}
				catch (CancellationException e) {
					statusLabel.setText("Die Abfrage wurde abgebrochen.");
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				catch (ExecutionException e) {
					Throwable cause = e.getCause() == null ? e : e.getCause();
					statusLabel.setForeground(Color.RED);
					statusLabel.setText(text(getErrorResultText()) + ": " + cause.getMessage());
					statusLabel.setToolTipText(String.valueOf(cause));
				}
			}
		};
		worker.execute();
	}

	/** Cancels the query that runs, if any. */
	protected void cancelQuery() {
		C connection = runningConnection;
		if (connection != null) {
			abortConnection(connection);
		}
		SwingWorker<ResultTableModel, Void> running = worker;
		if (running != null) {
			running.cancel(true);
		}
	}
}
