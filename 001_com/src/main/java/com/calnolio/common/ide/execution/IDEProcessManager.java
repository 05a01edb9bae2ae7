package com.calnolio.common.ide.execution;

import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.debug.DebugUtils;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.DebugDataCarryingIDENode;
import com.calnolio.common.ide.nodes.interfaces.DebugTableDataCarryingIDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.perspective.console.IDEConsolePerspective;
import com.calnolio.lisa.report.SimpleTableReport;
import com.calnolio.lisa.widgets.combobox.DefaultLNComboBoxModel;
import com.calnolio.lisa.widgets.combobox.LNComboBoxModel;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableRow;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_log.Logger;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts and tracks the program processes the consoles of the IDE run and debug. Each console has one entry, keyed by
 * the console's ID, which is also the ID the started program reports back with: the program connects to the IDE's
 * port on this machine, sends its ID and then debug packets, which {@link DebugSocketListener} interprets; orders go
 * back over the same connection. The entries are the debug sources of the detail panels; the debug data of the
 * chosen one is what the nodes show.
 */
public class IDEProcessManager {

	private final IDEContext context;
	/**
	 * A concurrent map, so entries can be looked up without the manager's lock.
	 */
	private final Map<UUID, OutputProcessDataEntry> entries = new ConcurrentHashMap<>();
	private final DefaultLNComboBoxModel<ConsoleEntry> debugSources = new DefaultLNComboBoxModel<>();
	/**
	 * Its source is null, so changes to it never notify nodes; it stands for a console without an
	 * entry.
	 */
	private final DebugData emptyDebugData = new DebugData(null);
	private ServerSocket serverSocket;

	public IDEProcessManager(@NotNull IDEContext context) {
		this.context = context;
	}

	/**
	 * Starts the execution configuration in the console's process: the process is prepared and started in the
	 * background and registered here once it runs.
	 *
	 * @param consoleId the console, also the ID the program reports with.
	 * @param consoleAppender where the output of the process goes.
	 * @param executionConfiguration what to run.
	 * @param onFinished run on the event thread when the start failed or the process ended.
	 * @param debugPort the port the process is debugged on, 0 for a run without debugging.
	 * @param consolePerspective the console.
	 */
	public void startNewProcess(@NotNull UUID consoleId, @NotNull IDEConsolePerspective.ConsoleAppender consoleAppender,
			@NotNull IDEExecutionConfiguration executionConfiguration, @NotNull Runnable onFinished, int debugPort,
			@NotNull IDEConsolePerspective consolePerspective) {
		// A console keeps its entry across restarts. prepare drops the debug data of the previous
		// run.
		OutputProcessDataEntry entry = entries.computeIfAbsent(consoleId, id -> new OutputProcessDataEntry(id));
		entry.prepare(executionConfiguration.getName(), consoleAppender);
		// The model's item list is replaced as a whole. The earlier selection is kept, and the new
		// entry is selected only when nothing was selected.
		if (!debugSources.getItemList().contains(entry)) {
			List<Object> sources = new ArrayList<>(debugSources.getItemList());
			sources.add(entry);
			Object selected = debugSources.getSelectedItem();
			debugSources.setItemList(sources);
			debugSources.setSelectedItem(selected != null ? selected : entry);
		}
		// The entry and its debug source exist before the worker starts.
		new ExecutionWorker(context, consoleAppender, consoleId, executionConfiguration, onFinished, debugPort,
				consolePerspective).execute();
	}

	/**
	 * Registers a started process with its console.
	 */
	public void registerProcess(@NotNull UUID processId, @NotNull Process process, @NotNull Name name, UUID configurationId,
			@Nullable DebugUtils.VirtualMachineWrapper vmWrapper, @NotNull W_ObservableBoolean vmIsSuspended,
			@NotNull IDEConsolePerspective.ConsoleAppender consoleAppender) {
		// Re-creates an entry for a console that was unregistered, but that entry is not added to
		// the debug sources.
		OutputProcessDataEntry entry = entries.computeIfAbsent(processId, id -> new OutputProcessDataEntry(id));
		entry.register(process, name, vmWrapper, vmIsSuspended, consoleAppender);
	}

	/**
	 * Called when the program of the entry connected to the IDE: orders can be sent to it from now on.
	 */
	public void socketOpened(@NotNull UUID processId, @NotNull Socket socket) throws IOException {
		OutputProcessDataEntry entry = entries.get(processId);
		// A program whose ID has no entry has its connection closed at once.
		if (entry == null) {
			Logger.debug(Text.safeValueOf("Connection of unknown process " + processId + " closed."));
			socket.close();
			return;
		}
		// Connecting again replaces the entry's earlier connection.
		entry.connect(socket);
	}

	/**
	 * Called when the process of the entry ended (or reported its end).
	 */
	public void processStopped(@NotNull UUID processId) {
		OutputProcessDataEntry entry = entries.get(processId);
		if (entry != null) {
			entry.close();
		}
	}

	public boolean isProcessRunning(@NotNull UUID consoleId) {
		OutputProcessDataEntry entry = entries.get(consoleId);
		return entry != null && entry.isRunning();
	}

	/**
	 * Ends the process of the console and the model session it holds.
	 */
	public void stopProcess(@NotNull UUID consoleId) {
		OutputProcessDataEntry entry = entries.get(consoleId);
		if (entry != null) {
			entry.stop();
		}
	}

	/**
	 * Ends the process of the console and forgets the console.
	 */
	public void unregisterConsoleAndStopProcess(@NotNull UUID consoleId) {
		// Stops before removing, because stopProcess looks the entry up in the map.
		stopProcess(consoleId);
		OutputProcessDataEntry entry = entries.remove(consoleId);
		if (entry != null) {
			List<Object> sources = new ArrayList<>(debugSources.getItemList());
			sources.remove(entry);
			Object selected = debugSources.getSelectedItem();
			debugSources.setItemList(sources);
			// Keeps the selection if it is still listed; otherwise selects the first remaining
			// source, or none when the list is empty.
			debugSources.setSelectedItem(sources.contains(selected) ? selected : sources.isEmpty() ? null : sources.get(0));
		}
	}

	/**
	 * @return the entry of the console, <code>null</code> if the console never started a process.
	 */
	public OutputProcessDataEntry getProcessEntry(@NotNull UUID consoleId) {
		return entries.get(consoleId);
	}

	/**
	 * @return the virtual machine debugged in the console's process.
	 */
	public DebugUtils.VirtualMachineWrapper getVmToDebug(@NotNull UUID consoleId) {
		OutputProcessDataEntry entry = entries.get(consoleId);
		return entry == null ? null : entry.vmWrapper;
	}

	/**
	 * @return the virtual machines of all processes debugged now.
	 */
	@NotNull
	public Collection<DebugUtils.VirtualMachineWrapper> getAllVMsToDebug() {
		// Only entries whose process is alive are included, and those without a virtual machine
		// are left out.
		return entries.values().stream().filter(OutputProcessDataEntry::isRunning).map(entry -> entry.vmWrapper)
				.filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * @return the console whose process the virtual machine runs in.
	 */
	@Nullable
	public UUID getUUIDForVMWrapper(@NotNull DebugUtils.VirtualMachineWrapper vmWrapper) {
		// Compares by identity; the first matching entry wins.
		return entries.values().stream().filter(entry -> entry.vmWrapper == vmWrapper).map(ConsoleEntry::getConsoleID)
				.findFirst().orElse(null);
	}

	/**
	 * @return whether the debugged virtual machine of the console is suspended (settable when it is resumed).
	 */
	public W_ObservableBoolean getVmIsSuspended(@NotNull UUID consoleId) {
		OutputProcessDataEntry entry = entries.get(consoleId);
		// For an unknown console a new false value is returned. Nothing else holds it, so setting
		// it has no effect.
		return entry == null ? W_ObservableBoolean.of(false) : entry.vmIsSuspended;
	}

	/**
	 * @return the port on this machine programs started by the IDE connect to.
	 */
	public synchronized int getIDEPort() {
		if (serverSocket == null) {
			try {
				// Port 0 lets the system pick a free port. The backlog is 50. Binding to loopback
				// accepts only connections from this machine. The method is synchronized, so only
				// one server socket is opened.
				serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			} catch (IOException e) {
				throw new IllegalStateException("The IDE can't listen for its programs.", e);
			}
			// A daemon thread, so accepting connections does not keep the IDE's JVM alive.
			Thread acceptor = new Thread(() -> acceptConnections(serverSocket), "IDEProcessManager port " + serverSocket.getLocalPort());
			acceptor.setDaemon(true);
			acceptor.start();
		}
		return serverSocket.getLocalPort();
	}

	/**
	 * @return the consoles whose debug data can be shown; the selection is the current debug source.
	 */
	@NotNull
	public LNComboBoxModel getAvailableDebugSources() {
		return debugSources;
	}

	public void setDebugSource(@Nullable ConsoleEntry source) {
		debugSources.setSelectedItem(source);
	}

	/**
	 * @return the debug data of the console.
	 */
	@NotNull
	public DebugData getDebugData(@NotNull UUID consoleId) {
		OutputProcessDataEntry entry = entries.get(consoleId);
		return entry == null ? emptyDebugData : entry.debugData;
	}

	/**
	 * @return the debug data of the current debug source, empty if there is none.
	 */
	@NotNull
	public DebugData getCurrentDebugData() {
		Object source = debugSources.getSelectedItem();
		return source instanceof OutputProcessDataEntry ? ((OutputProcessDataEntry) source).debugData : emptyDebugData;
	}

	/**
	 * Stops every process still running and closes the IDE's port; called when the IDE shuts down.
	 */
	public void shutdown() {
		// Iterates over a copy of the keys. Entries and their debug data stay, and processes are
		// stopped before the port is closed.
		new ArrayList<>(entries.keySet()).forEach(this::stopProcess);
		synchronized (this) {
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e) {
					Logger.fatal(e);
				}
				// Cleared, so a later getIDEPort opens a new port.
				serverSocket = null;
			}
		}
	}

	private void acceptConnections(ServerSocket server) {
		// Closing the server makes accept throw; the loop then sees the socket closed and ends.
		// Other accept failures just try again.
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				// Each connection is read on its own daemon thread, so one program cannot hold up
				// the others.
				Thread listener = new Thread(() -> {
					try {
						new DebugSocketListener(context, socket).run();
					} catch (IOException e) {
						Logger.fatal(e);
					}
				}, "IDE program connection");
				listener.setDaemon(true);
				listener.start();
			} catch (IOException e) {
				// the port was closed
			}
		}
	}

	private boolean isCurrentDebugSource(ConsoleEntry entry) {
		return Objects.equals(debugSources.getSelectedItem(), entry);
	}

	/**
	 * A console that can be chosen as source of debug data.
	 */
	public static class ConsoleEntry {
		private final UUID consoleID;
		/**
		 * Volatile, because the combo box reads the name through toString without the entry's
		 * lock.
		 */
		private volatile Name name = Name.NIL;

		ConsoleEntry(@NotNull UUID consoleID) {
			this.consoleID = consoleID;
		}

		@NotNull
		public UUID getConsoleID() {
			return consoleID;
		}

		@Override
		public String toString() {
			return name.stringValue();
		}
	}

	/**
	 * The process of a console, its connection and its debug data.
	 */
	public class OutputProcessDataEntry extends ConsoleEntry {
		private final DebugData debugData = new DebugData(this);
		private IDEConsolePerspective.ConsoleAppender consoleAppender;
		private Process process;
		private DebugUtils.VirtualMachineWrapper vmWrapper;
		private W_ObservableBoolean vmIsSuspended = W_ObservableBoolean.of(false);
		private Socket socket;
		private ObjectOutputStream output;
		private IDEModelSessionKey modelSessionKey;

		OutputProcessDataEntry(@NotNull UUID consoleID) {
			super(consoleID);
		}

		/**
		 * @return whether no program is connected that could take an order.
		 */
		public synchronized boolean isClosed() {
			// Tells whether a program is connected: the output stream exists exactly as long as
			// the connection does.
			return output == null;
		}

		/**
		 * Sends the order to the program of the entry.
		 *
		 * @throws IllegalStateException if no program is connected.
		 */
		public synchronized void sendOrder(@NotNull OrderPacket order) {
			// Synchronized, so orders from different threads are not interleaved in the stream. A
			// failed write throws, but the connection is not closed.
			if (output == null) {
				throw new IllegalStateException("No program is connected to the console.");
			}
			try {
				output.writeObject(order);
				output.flush();
			} catch (IOException e) {
				throw new IllegalStateException("The order could not be sent to the program.", e);
			}
		}

		/**
		 * Remembers the session the program holds on the model, to end it with the process.
		 */
		public synchronized void setIDEModelSessionKey(@NotNull IDEModelSessionKey modelSessionKey) {
			this.modelSessionKey = modelSessionKey;
		}

		/**
		 * Shows a message of the program in the console.
		 */
		public void appendMessage(@NotNull Data message) {
			// Reads the appender once without the lock, so a concurrent change cannot make it null
			// between the check and the call.
			IDEConsolePerspective.ConsoleAppender appender = consoleAppender;
			if (appender != null) {
				appender.append(message);
			}
		}

		private synchronized void prepare(Name configurationName, IDEConsolePerspective.ConsoleAppender appender) {
			super.name = configurationName;
			consoleAppender = appender;
			// A new run starts with empty debug data in the same DebugData object, so holders of
			// that object see the change.
			debugData.clear();
		}

		private synchronized void register(Process process, Name configurationName, DebugUtils.VirtualMachineWrapper vmWrapper,
				W_ObservableBoolean vmIsSuspended, IDEConsolePerspective.ConsoleAppender appender) {
			this.process = process;
			super.name = configurationName;
			this.vmWrapper = vmWrapper;
			this.vmIsSuspended = vmIsSuspended;
			this.consoleAppender = appender;
		}

		private void connect(Socket socket) throws IOException {
			synchronized (this) {
				// The old connection is closed first. ObjectOutputStream writes its stream header
				// when it is created, and the flush sends that header, because the program's
				// ObjectInputStream blocks until it has read it.
				closeConnection();
				this.socket = socket;
				this.output = new ObjectOutputStream(socket.getOutputStream());
				this.output.flush();
			}
			// Outside the lock; the console is updated later on the event thread.
			setBidirectionalCommunication(true);
		}

		private synchronized boolean isRunning() {
			return process != null && process.isAlive();
		}

		/**
		 * Ends the model session and the process.
		 */
		private void stop() {
			IDEModelSessionKey sessionKey;
			Process toStop;
			// Fields are read under the lock, but the session and the process are ended outside
			// it, so slow calls do not block the entry. A failed kill is logged and the process is
			// still destroyed.
			synchronized (this) {
				sessionKey = modelSessionKey;
				toStop = process;
			}
			if (sessionKey != null) {
				try {
					context.getExternalAccessManager().killSession(sessionKey);
				} catch (RuntimeException e) {
					Logger.fatal(e);
				}
			}
			if (toStop != null && toStop.isAlive()) {
				// Descendants are destroyed first, because destroying a process does not end its
				// children, and they can only be found while the parent is alive.
				toStop.descendants().forEach(ProcessHandle::destroy);
				toStop.destroy();
			}
			// Runs even when the process had already ended, so the connection and session key are
			// always cleared.
			close();
		}

		/**
		 * The process ended: the connection is closed; the debug data stay to be looked at.
		 */
		private void close() {
			synchronized (this) {
				closeConnection();
				vmWrapper = null;
				modelSessionKey = null;
				// A process that is still alive is kept, because destroy need not end it at once;
				// isRunning therefore stays true until it exits.
				if (process != null && !process.isAlive()) {
					process = null;
				}
			}
			// Outside the lock, because setting the value notifies its observers.
			vmIsSuspended.set(false);
			setBidirectionalCommunication(false);
		}

		/**
		 * Called with the entry's lock held. The fields are cleared even when closing the socket
		 * fails.
		 */
		private void closeConnection() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				Logger.fatal(e);
			}
			socket = null;
			output = null;
		}

		private void setBidirectionalCommunication(boolean established) {
			IDEConsolePerspective.ConsoleAppender appender = consoleAppender;
			if (appender != null) {
				LNSwingUtilities.invokeLater(() -> appender.setBidirectionalCommunicationEstablished(established));
			}
		}
	}

	/**
	 * The values a program sent of its debugged nodes: a value per field, rows per table, collection or pipeline
	 * entry. Changes are shown by the nodes while the data belong to the current debug source.
	 */
	public class DebugData {
		/**
		 * Null for the empty debug data; such data never notify nodes.
		 */
		private final ConsoleEntry source;
		private final Map<DashboardDataKey, Data> values = new HashMap<>();
		private final Map<DashboardDataKey, List<ReadableRow>> rows = new HashMap<>();

		private DebugData(@Nullable ConsoleEntry source) {
			this.source = source;
		}

		/**
		 * @return the value the program sent for the field, <code>null</code> if it sent none.
		 */
		@Nullable
		public synchronized Data getDataForNode(@NotNull IDEFieldNode node) {
			// Null is returned both for a field without a value and for a field whose value was
			// set to null.
			return values.get(node.createDashboardDataKey());
		}

		/**
		 * @return the rows the program sent for the node (else the node's default rows) as a table.
		 */
		@NotNull
		public SimpleTableReport getDataForNode(@NotNull IDEContext ideContext, @NotNull DebugTableDataCarryingIDENode node) {
			NodeResolver resolver = ideContext.getExternalAccessManager().getNodeResolver();
			List<ReadableRow> nodeRows;
			synchronized (this) {
				List<ReadableRow> sent = rows.get(node.createDashboardDataKey());
				// The rows are copied under the lock, so the table is built without holding it.
				nodeRows = sent != null ? new ArrayList<>(sent) : null;
			}
			if (nodeRows == null) {
				// When the program sent no rows, or they were reset, the node's default rows are
				// shown.
				nodeRows = node.getDefaultData(resolver);
			}
			return SimpleTableReport.createFromMetaData(ideContext, node.getDebugMetaData(resolver), false, type -> Text.NIL,
					nodeRows.iterator());
		}

		public void setDebugValue(@NotNull IDEContext ideContext, @NotNull DashboardDataKey key, @Nullable Data value) {
			synchronized (this) {
				values.put(key, value);
			}
			changed(ideContext, key);
		}

		public void setDebugValues(@NotNull IDEContext ideContext, @NotNull DashboardDataKey key, @NotNull List<ReadableRow> newRows) {
			synchronized (this) {
				// A copy, so later changes to the caller's list do not reach these data.
				rows.put(key, new ArrayList<>(newRows));
			}
			changed(ideContext, key);
		}

		public void setCollectionDebugValues(@NotNull IDEContext ideContext, @NotNull DashboardDataKey key,
				@NotNull List<ReadableRow> newRows) {
			// Collection entries are stored like table rows.
			setDebugValues(ideContext, key, newRows);
		}

		public void addDebugRow(@NotNull IDEContext ideContext, @NotNull DashboardDataKey key, @NotNull ReadableRow row) {
			synchronized (this) {
				rows.computeIfAbsent(key, k -> new ArrayList<>()).add(row);
			}
			changed(ideContext, key);
		}

		public void resetDebugRows(@NotNull IDEContext ideContext, @NotNull DashboardDataKey key) {
			synchronized (this) {
				// Removing the rows makes the node fall back to its default rows.
				rows.remove(key);
			}
			changed(ideContext, key);
		}

		private synchronized void clear() {
			values.clear();
			rows.clear();
		}

		/**
		 * Tells the node of the key that its debug data changed, if these are the data shown.
		 */
		private void changed(IDEContext ideContext, DashboardDataKey key) {
			// Only the current debug source notifies nodes; the data of other consoles are stored
			// silently.
			if (source == null || !isCurrentDebugSource(source)) {
				return;
			}
			// On the event thread the node is looked up in the project open at that moment; a key
			// without a node there is ignored.
			LNSwingUtilities.invokeLater(() -> {
				ProjectNode project = (ProjectNode) ideContext.getIDEPanel().propRootNode().get();
				IDENode node = ideContext.getExternalAccessManager().getNodeResolver().findNode(project, key);
				if (node instanceof AbstractIDENode && node instanceof DebugDataCarryingIDENode) {
					// Fields and table-like nodes have different properties for their debug data;
					// the event carries no values, only the notice.
					String property = node instanceof IDEFieldNode ? IDEFieldNode.TRANSIENT_PROPERTY_DEBUG_FIELD_VALUE
							: DebugTableDataCarryingIDENode.TRANSIENT_PROPERTY_DEBUG_DATA;
					((AbstractIDENode) node).firePropertyChangeEvent(ideContext, property, null, null);
				}
			});
		}
	}

	/**
	 * An order the IDE sends to a running program.
	 */
	public interface OrderPacket extends Serializable {

		/**
		 * Carries the order out in the program.
		 */
		void execute(RequestExecutor executor);
	}

	/**
	 * What a program does with the orders of the IDE.
	 */
	public interface RequestExecutor {

		void handleDebugRequest(DebugOrderPacket<? extends Data> packet);

		void handlePushAppRequest(String url);
	}

	/**
	 * Orders the program to replace its app by the one in the file.
	 */
	public static class PushAppPacket implements OrderPacket {
		/**
		 * Part of the serialized order sent to the program; keep it in step when the fields
		 * change.
		 */
		private static final long serialVersionUID = 1L;

		private final String url;

		public PushAppPacket(@NotNull String url) {
			this.url = url;
		}

		@Override
		public void execute(RequestExecutor executor) {
			// The URL is handed to the program's executor as it is.
			executor.handlePushAppRequest(url);
		}
	}

	/**
	 * Asks the program for the debug data of a node; the program sends them back as a collection.
	 *
	 * @param <T> the rows (each a list of values) the order gives.
	 */
	public abstract static class DebugOrderPacket<T extends ReadableDataList<?>> implements OrderPacket {
		/**
		 * Subclasses are serialized as orders; keep this ID in step when the class's fields
		 * change.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * @return the key of the node asked for.
		 */
		public abstract DashboardDataKey getDashboardDataKey();

		/**
		 * Gives the rows of the node in the program.
		 */
		public abstract T handleOrder(ProjectNode projectNode, NodeResolver resolver, DataProvider dataProvider);

		/**
		 * @return the names of the columns of the rows.
		 */
		public abstract RList<UIText> getColumnNames();

		@Override
		public void execute(RequestExecutor executor) {
			executor.handleDebugRequest(this);
		}
	}
}
