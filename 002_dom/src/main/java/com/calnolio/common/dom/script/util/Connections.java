/*
 * Collects the connection elements of a connection folder tree when constructed, and creates and
 * opens a connection only when a script first asks for it by element id. Two maps hold the shared
 * state. connectionElements is filled once by a recursive walk of the tree. openConnections caches
 * each Connection created, so repeated openConnection calls reuse the same object. closeConnection
 * removes one cached connection and closes it, while close(logger, abort) closes or aborts every
 * cached connection that is still open, under a single process log entry, and returns that entry's
 * duration.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionFolderElement;
import com.calnolio.common.dom.script.elements.connections.ConnectionFolderRootElement;
import com.calnolio.common.dom.script.elements.connections.InvalidConnectionConfigException;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.connections.jdbc.impl.PostgresJDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ln.base_connection.Connection;
import ln.base_connection.ConnectionInfo;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.source.api.IllegalDataException;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import lombok.SneakyThrows;

/**
 * This class realizes lazy opening of the connections of a script.
 */
public class Connections
{
	private final DOMVariableDataProvider dataProvider;
	private final DOMExecutionContext executionContext;
	/**
	 * Filled only by registerElements during construction; if two elements share an id, the later
	 * one replaces the earlier.
	 */
	private final Map<UUID, ConnectionElement<Data>> connectionElements = new HashMap<UUID, ConnectionElement<Data>>();
	/**
	 * Connections created so far; closeConnection removes its entry, but close(logger, abort)
	 * leaves every entry in place.
	 */
	private final Map<UUID, Connection> openConnections = new HashMap<UUID, Connection>();

	public Connections (final ConnectionFolderRootElement element, final DOMVariableDataProvider dataProvider,
		final DOMExecutionContext executionContext)
	{
		this.dataProvider = dataProvider;
		this.executionContext = executionContext;
		registerElements(element);
	}

	@SneakyThrows
	public Connection openConnection (final ProcessLogger logger, final UUID connectionElementId) throws IOException,
		UserAbortedException, IllegalDataException
	{
		Connection conn = openConnections.get(connectionElementId);

		// Cache miss: look up the element and build the connection from it and from the current
		// value of its bound variable.
		if (conn == null)
		{
			final ConnectionElement<Data> ce = connectionElements.get(connectionElementId);
			if (ce == null)
			{
				throw new IllegalDataException(Text.safeValueOf("connection '" + connectionElementId + "' not found!"));
			}

			final FieldValueElement connectionVar = ce.getConnectionElement();
			final Data connectionVarValue;

			// With no bound variable, the element receives the NIL value of the data type it
			// requires.
			if (connectionVar == null)
			{
				connectionVarValue = ce.getNecessaryDataType().NIL();
			}
			else
			{
				connectionVarValue = dataProvider.getValue(connectionVar.getElementID());
			}

			// create the connection
			try
			{
				conn = ce.createConnection(executionContext.getExecutionPropertiesMap(), connectionVarValue);
			}
			catch (final InvalidConnectionConfigException e)
			{
				throw new IllegalDataException(e.getMessageData(), e);
			}

			// Cached before open() is called, so if opening fails the same unopened object is
			// reused and opened again on the next call.
			openConnections.put(connectionElementId, conn);
		}

		// Runs for new connections and for cached ones that are no longer open; a connection that
		// is already open is returned without logging.
		if (!conn.isOpened())
		{
			conn.open();

			final ConnectionElement<Data> connectionElement = connectionElements.get(connectionElementId);
			try
			{
				// Auto-commit is switched off only for a Postgres JDBC connection whose element is
				// a read-only JDBC element; an SQLException here is logged and does not stop the
				// open.
				if ((conn instanceof JDBCConnection) && PostgresJDBCConnection.isPostgresConnection((JDBCConnection)conn)
					&& (connectionElement instanceof AbstractJDBCConnectionElement)
					&& ((AbstractJDBCConnectionElement)connectionElement).isReadOnly())
				{
					try
					{
						((JDBCConnection)conn).setAutoCommit(false);
					}
					catch (final SQLException e)
					{
						logger.logError(e);
					}
				}
			}
			catch (final RuntimeException e)
			{
				throw passThrough(e);
			}
			final ConnectionInfo connectionInfo = conn.getConnectionInfo();
			// Multi-line driver and product summary, placed as the parameter of the localized
			// "opened" message; the element's toString goes into the debug details.
			final String connectionParamsStr = "driverName:     " + connectionInfo.getDriverName() + "\n"
				+ "driverVersion:  " + connectionInfo.getDriverVersion() + "\n" + "productName:    "
				+ connectionInfo.getProductName() + "\n" + "productVersion: " + connectionInfo.getProductVersion() + "\n"
				+ "url:            " + connectionInfo.getURL();
			logger.logInfoWithDebugDetails(UITextBlock.textGlobal("%1 ").param(
				"%1",
				UITextBlock.textDE("Verbindung '%1' geöffnet").param("%1", TextBlock.safeValueOf(connectionParamsStr)).build())
				.build(), TextBlock.safeValueOf(connectionElements.get(connectionElementId).toString()));
		}

		return conn;
	}

	@SneakyThrows
	public void closeConnection (final ProcessLogger logger, final UUID elemID) throws ScriptExecutionException
	{
		// Removing before closing makes a call for an unknown or already closed id return quietly,
		// so a second call is a no-op.
		final Connection conn = openConnections.remove(elemID);
		if (conn == null)
		{
			return;
		}

		// close connection
		conn.close();

		try
		{
			logger.logInfo(UIText.textGlobal("%1 ")
					.param("%1",
						UIText.textDE("Verbindung '%1' geschlossen").param("%1", Text.safeValueOf(connectionElements.get(elemID).toString())).build())
					.build());
		}
		catch (UserAbortedException e)
		{
			// The connection is already closed at this point; only the logging abort is turned
			// into a script abort.
			throw new ScriptExecutionAbortedException(e);
		}
	}

	public ConnectionElement<Data> getConnectionElement (final UUID id) 
	{
		return connectionElements.get(id);
	}

	/**
	 * Connections that do not report themselves open are skipped. The "close connections" log
	 * entry is created only for the first open one, so if none are open the method returns 0 and
	 * logs nothing.
	 */
	@SneakyThrows
	public long close (final ProcessLogger logger, boolean abort)
	{
		ProcessLogger processLogger = null;
		for (Map.Entry<UUID, Connection> entry: openConnections.entrySet()) 
		{
			UUID elemId = entry.getKey();
			Connection conection = entry.getValue();
			if (conection.isOpened())
			{
				// A UserAbortedException from logging is swallowed so the loop still closes the
				// remaining connections.
				try
				{
					try
					{
						if (processLogger == null)
						{
							processLogger = logger.logProcess(UIText.DE("Verbindungen schließen"));
						}
					}
					finally
					{
						// Inside finally, so the connection is aborted or closed even if creating
						// the log entry throws.
						if (abort)
						{
							conection.abort();
						}
						else
						{
							conection.close();
						}
					}
					UIText text = UIText.textDE("Verbindung '%1' geschlossen").param("%1", Text.safeValueOf(connectionElements.get(elemId).toString())).build();
					// Appends the milliseconds elapsed since the process entry started, e.g. a
					// start of 1000 and a current time of 1250 give 250.
					processLogger.logInfo(UIText.textGlobal("%1 %2").param("%1", text).param("%2",  System.currentTimeMillis()-processLogger.getProcessLogElement().getStartTime()).build());
				}
				catch (UserAbortedException ex)
				{}
			}
		}
		if (processLogger != null)
		{
			// Stops the entry's timer at the current time; the duration returned is measured from
			// the entry's start.
			processLogger.getProcessLogElement().stopThis(System.currentTimeMillis());
			return processLogger.getProcessLogElement().getDuration();
		}
		else
		{
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	public Collection<ConnectionElement<Data>> getConnectionElements ()
	{
		// Read-only view backed by the registry map; callers cannot add or remove elements through
		// it.
		return Collections.unmodifiableCollection(connectionElements.values());
	}

	/**
	 * Descends recursively into folder elements, registers connection elements by element id, and
	 * ignores every other kind of child.
	 */
	@SuppressWarnings("unchecked")
	private void registerElements (final AbstractDOMNode node)
	{
		for (final AbstractDOMNode child : node.getChildren())
		{
			if (child instanceof ConnectionFolderElement)
			{
				registerElements(child);
			}
			else if (child instanceof ConnectionElement)
			{
				final ConnectionElement<Data> element = (ConnectionElement<Data>)child;
				connectionElements.put(element.getElementID(), element);
			}
		}
	}

	// returns the given exception unchanged so that it can be rethrown
	private static Exception passThrough (final Exception e)
	{
		return e;
	}
}
